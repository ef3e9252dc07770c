/*
 * Holds a manifest's base URI and root attributes. The streams list starts empty, and the parser
 * adds one attribute map to it per stream.
 */
package manifest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StreamManifest {
    public final String baseUri;
    public final Map<String, String> attributes;
    public final List<Map<String, String>> streams = new ArrayList<>();

    public StreamManifest(String baseUri, Map<String, String> attributes) {
        this.baseUri = baseUri;
        this.attributes = attributes;
    }
}
