/*
 * Writes values through a DataOutputStream into an in-memory array and reads them back from a
 * ByteBuffer, recursing into list items and map entries. A call is read as two values in a row, so
 * its bytes must hold the method name value first. A reply is one envelope byte followed by one
 * value for success or three values for an error.
 */
package channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A binary codec. Each value is a type byte and its body, big-endian: 0 null, 1 Boolean, 2
 * Integer, 3 Long, 4 Double, 5 String (UTF-8), 6 byte[], 7 List, 8 Map. Strings, byte arrays,
 * lists and maps start with their int size. A call is the method name, then the arguments; a
 * success is byte 0 then the value, an error byte 1 then code, message and details.
 */
public final class StandardCodec implements CallCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();

    @Override
    public ChannelCall decodeCall(ByteBuffer message) {
        // The first value is cast to String, so a call whose first value is not a string fails
        // with ClassCastException; Java's left-to-right evaluation reads the name before the
        // arguments.
        return new ChannelCall((String) readValue(message), readValue(message));
    }

    @Override
    public ByteBuffer encodeSuccess(Object result) {
        return encode(0, result);
    }

    @Override
    public ByteBuffer encodeError(String code, String message, Object details) {
        return encode(1, code, message, details);
    }

    private static ByteBuffer encode(int envelope, Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // write keeps only the low eight bits, so the envelope takes exactly one byte, 0 or 1.
            out.write(envelope);
            for (Object value : values) {
                writeValue(out, value);
            }
        } catch (IOException e) {
            // A ByteArrayOutputStream never fails to write.
            throw new AssertionError(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write(1);
            // writeBoolean writes 1 or 0; reading treats any nonzero byte as true.
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            // Example: Integer 5 becomes the five bytes 02 00 00 00 05.
            out.write(2);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.write(3);
            out.writeLong((Long) value);
        } else if (value instanceof Double) {
            out.write(4);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.write(5);
            // The size written is the UTF-8 byte count, not the char count: "é" is one char but is
            // written as size 2 followed by two bytes.
            writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.write(6);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof List) {
            out.write(7);
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            out.write(8);
            out.writeInt(((Map<?, ?>) value).size());
            // Entries are written in the map's own iteration order; reading puts them into a
            // HashMap, so that order is not kept and a repeated key keeps its last value.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // Any other type, such as Float or Short, is refused here instead of being written.
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static Object readValue(ByteBuffer in) {
        byte type = in.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return in.get() != 0;
            case 2:
                // Multi-byte reads use the buffer's byte order, which is big-endian unless it was
                // changed, matching DataOutputStream.
                return in.getInt();
            case 3:
                return in.getLong();
            case 4:
                return in.getDouble();
            case 5:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case 6:
                return readBytes(in);
            case 7: {
                int size = in.getInt();
                // The size only sets the initial capacity; a negative size makes the ArrayList
                // constructor throw IllegalArgumentException.
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case 8: {
                int size = in.getInt();
                HashMap<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Unknown value type " + type);
        }
    }

    private static byte[] readBytes(ByteBuffer in) {
        // A negative length makes the allocation throw NegativeArraySizeException; a length beyond
        // the remaining bytes makes get throw BufferUnderflowException.
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }
}
