/*
 * Loading reads nothing itself: it takes the asset path out of the model's Uri and asks the
 * factory for a fetcher over that path and the AssetManager.
 */
package loader;

import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.load.data.e_2;

/**
 * Loads an asset Uri, file:///android_asset/path, through the factory's fetcher for that path.
 */
public class AssetLoader implements Loader {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final AssetManager assets;
    private final AssetFetcherFactory factory;

    public AssetLoader(AssetManager assets, AssetFetcherFactory factory, int kind) {
        this.assets = assets;
        this.factory = factory;
    }

    @Override
    public e_2 load(Object model) {
        String path = ((Uri) model).getPath().substring(ASSET_PREFIX.length());
        return factory.createAssetFetcher(assets, path);
    }
}
