/*
 * Parses the XML read from a source stream, given that stream's Uri.
 */
package upstream;

import android.net.Uri;

import datasource.SourceInputStream;

import java.io.IOException;

public interface Parser {
    Object parseXml(Uri uri, SourceInputStream input) throws IOException;
}
