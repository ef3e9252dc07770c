package messaging;

import channel.JsonCodec;
import channel.Messenger;

/**
 * A message channel that sends JSON messages and asks for no reply.
 */
public class BasicChannel {
    private final Messenger messenger;
    private final String name;
    private final JsonCodec codec;

    public BasicChannel(Messenger messenger, String name, JsonCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message) {
        messenger.send(name, codec.encodeMessage(message), null);
    }
}
