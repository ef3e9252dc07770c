package channel;

import java.nio.ByteBuffer;

/**
 * Turns method calls and their replies into bytes and back.
 */
public interface CallCodec {
    ChannelCall decodeCall(ByteBuffer message);

    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String code, String message, Object details);
}
