package channel;

import reply.ReplyResult;

/**
 * A method channel: calls that arrive on name are decoded and handed to a CallHandler, and its
 * reply is encoded and sent back.
 */
public class Channel {
    private final Messenger messenger;
    private final String name;
    private final CallCodec codec;

    public Channel(Messenger messenger, String name, CallCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setHandler(CallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) -> handler.onMethodCall(codec.decodeCall(message), new ReplyResult() {
            @Override
            public void success(Object result) {
                reply.reply(codec.encodeSuccess(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.reply(codec.encodeError(code, message, details));
            }

            @Override
            public void notImplemented() {
                reply.reply(null);
            }
        }));
    }
}
