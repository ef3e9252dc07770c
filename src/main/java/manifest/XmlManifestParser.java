package manifest;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a stream manifest: the root element's attributes, and each child element of the root as
 * one stream's attributes.
 */
public class XmlManifestParser {
    private final String baseUri;

    public XmlManifestParser(String baseUri) {
        this.baseUri = baseUri;
    }

    public StreamManifest parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.nextTag();
        StreamManifest manifest = new StreamManifest(baseUri, attributes(parser));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Depth 2 holds the root's children; deeper elements belong to a stream.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                manifest.streams.add(attributes(parser));
            }
        }
        return manifest;
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }
}
