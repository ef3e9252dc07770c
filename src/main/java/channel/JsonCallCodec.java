/*
 * Decodes the buffer's remaining bytes as one UTF-8 JSON object. A missing method or bad JSON
 * becomes an IllegalArgumentException, and args that are absent or JSON null become null
 * arguments. Replies are built as JSON arrays from wrapped values and turned back into UTF-8
 * bytes.
 */
package channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call is UTF-8 JSON {"method": name, "args": arguments}; a success is [result] and an error is
 * [code, message, details].
 */
public final class JsonCallCodec implements CallCodec {
    public static final JsonCallCodec INSTANCE = new JsonCallCodec();

    @Override
    public ChannelCall decodeCall(ByteBuffer message) {
        try {
            JSONObject call = new JSONObject(StandardCharsets.UTF_8.decode(message).toString());
            return new ChannelCall(call.getString("method"), call.isNull("args") ? null : call.get("args"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON method call", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccess(Object result) {
        // Wrapping turns maps and collections into JSON objects and arrays; a null result becomes
        // JSON null, giving [null].
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeError(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    private static ByteBuffer encode(JSONArray envelope) {
        return StandardCharsets.UTF_8.encode(envelope.toString());
    }
}
