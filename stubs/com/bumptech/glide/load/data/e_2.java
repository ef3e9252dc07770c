// Stand-in for an outside image loader's data fetcher that can't be had: opens a model's data.
package com.bumptech.glide.load.data;

import java.io.IOException;
import java.io.InputStream;

public interface e_2 {
    InputStream a() throws IOException;
}
