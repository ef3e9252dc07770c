package loader;

import com.bumptech.glide.load.data.e_2;

/**
 * Gives the fetcher for a model's data.
 */
public interface Loader {
    e_2 load(Object model);
}
