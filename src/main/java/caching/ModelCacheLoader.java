package caching;

import app.channel.ChannelHandler;

import com.bumptech.glide.load.data.e_2;

import java.net.MalformedURLException;
import java.net.URL;

import loader.Loader;
import loader.SizedCache;

/**
 * Loads a URL model. Each model's parsed URL is kept in the kind 13 handler's cache, so a model
 * seen before is not parsed again.
 */
public class ModelCacheLoader implements Loader {
    private final ChannelHandler cache;

    public ModelCacheLoader(ChannelHandler cache) {
        this.cache = cache;
    }

    @Override
    public e_2 load(Object model) {
        SizedCache urls = (SizedCache) cache.target;
        URL url = (URL) urls.get(model);
        if (url == null) {
            try {
                url = new URL((String) model);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
            urls.put(model, url);
        }
        URL source = url;
        return () -> source.openStream();
    }
}
