package channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A message as UTF-8 JSON: maps become objects and lists become arrays.
 */
public final class JsonCodec {
    public static final JsonCodec INSTANCE = new JsonCodec();

    public ByteBuffer encodeMessage(Object message) {
        return StandardCharsets.UTF_8.encode(String.valueOf(JSONObject.wrap(message)));
    }
}
