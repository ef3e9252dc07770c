package datasource;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The data of a source, read from the stream it wraps.
 */
public class SourceInputStream extends FilterInputStream {
    public SourceInputStream(InputStream in) {
        super(in);
    }
}
