// Stand-in for the UI engine, a host that can't be had: it keeps one message handler per channel
// name and hands each message sent on a channel to that handler. Tests and the README example play
// the engine's side through it.
package engine;

import channel.Messenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class EngineMessenger implements Messenger {
    private final Map<String, Handler> handlers = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, Reply reply) {
        Handler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply);
        } else if (reply != null) {
            // Nobody listens on the channel.
            reply.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, Handler handler) {
        handlers.put(channel, handler);
    }
}
