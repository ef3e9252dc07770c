// Stand-in for an outside image loader's asset fetcher that can't be had: opens an app asset.
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class k_2 implements e_2 {
    private final AssetManager assets;
    private final String path;

    // Kind 1, the only one used, opens the asset as a stream.
    public k_2(AssetManager assets, String path, int kind) {
        this.assets = assets;
        this.path = path;
    }

    @Override
    public InputStream a() throws IOException {
        return assets.open(path);
    }
}
