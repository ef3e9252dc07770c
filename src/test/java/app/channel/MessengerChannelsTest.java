package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import channel.Channel;
import channel.StandardCodec;

import engine.EngineMessenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.BasicChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widget.HandlerHolder;

@RunWith(RobolectricTestRunner.class)
public class MessengerChannelsTest {
    private final EngineMessenger engine = new EngineMessenger();
    private final List<ByteBuffer> replies = new ArrayList<>();

    private static byte[] bytes(ByteBuffer buffer) {
        // Copies only the bytes between position and limit, and moves the buffer's position past
        // them.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /** A StandardCodec call as the engine sends it: the method name as a String (5), then the arguments. */
    private static ByteBuffer standardCall(String method, Object arguments) {
        byte[] name = method.getBytes(StandardCharsets.UTF_8);
        ByteBuffer encoded = StandardCodec.INSTANCE.encodeSuccess(arguments);
        encoded.get(); // the success byte
        // One type byte and a four-byte length come before the name, hence 5 + name.length + the
        // encoded arguments; flip resets the position to 0 so the receiver reads from the start.
        return (ByteBuffer) ByteBuffer.allocate(5 + name.length + encoded.remaining())
                .put((byte) 5).putInt(name.length).put(name).put(encoded).flip();
    }

    @Test
    public void navigationAnswersAJsonCallWithNull() {
        // Constructing the handler registers it on the navigation channel; without a handler the
        // messenger would answer null and decoding the reply would fail.
        new ChannelHandler(engine, 0);
        engine.send("flutter/navigation", StandardCharsets.UTF_8.encode("{\"method\":\"popRoute\",\"args\":null}"), replies::add);
        // The null result comes back as a JSON array holding a single null.
        assertEquals("[null]", StandardCharsets.UTF_8.decode(replies.get(0)).toString());
    }

    @Test
    public void systemChannelSendsItsMessageAsJson() throws Exception {
        List<String> received = new ArrayList<>();
        engine.setMessageHandler("flutter/system", (message, reply) -> received.add(StandardCharsets.UTF_8.decode(message).toString()));
        ChannelHandler system = new ChannelHandler(engine, 28);

        ((BasicChannel) system.target).send(Map.of("type", "memoryPressure", "levels", List.of(1, 2)));
        JSONObject message = new JSONObject(received.get(0));
        assertEquals("memoryPressure", message.get("type"));
        // The map is encoded as a JSON object, with the levels list as a JSON array.
        assertEquals("[1,2]", message.getJSONArray("levels").toString());
    }

    @Test
    public void keyboardAnswersThePressedKeysInStandardCodecBytes() {
        ChannelHandler keyboard = new ChannelHandler(engine);
        engine.send("flutter/keyboard", standardCall("getKeyboardState", null), replies::add);
        // Success (0), then a Map (8) of size 0.
        assertArrayEquals(new byte[] {0, 8, 0, 0, 0, 0}, bytes(replies.get(0)));

        HashMap<Long, Long> pressed = new HashMap<>();
        pressed.put(7L, 9L);
        // The target is swapped after construction and the next reply reflects it, so the
        // pressed-key map is read on each call.
        keyboard.target = pressed;
        engine.send("flutter/keyboard", standardCall("getKeyboardState", null), replies::add);
        // That makes 24 bytes: the 6-byte header, now with size 1, then key 7 and value 9, each
        // written as a Long tag 3 plus 8 bytes.
        ByteBuffer expected = ByteBuffer.allocate(24).put(new byte[] {0, 8, 0, 0, 0, 1}).put((byte) 3).putLong(7).put((byte) 3).putLong(9);
        assertArrayEquals(expected.array(), bytes(replies.get(1)));

        engine.send("flutter/keyboard", standardCall("other", null), replies::add);
        // A handler is registered, so this null reply to an unknown method comes from the handler
        // itself, not from the messenger.
        assertNull(replies.get(2));
    }

    @Test
    public void aPlatformViewCallArrivesInTheTypesTheHandlerCasts() {
        MethodChannelKindsTest.Views views = new MethodChannelKindsTest.Views();
        views.createdId = 2;
        new Channel(engine, "flutter/platform_views", StandardCodec.INSTANCE, null)
                .setHandler(new ChannelHandler(new HandlerHolder(views), 23));
        Map<String, Object> create = Map.of("id", 2, "viewType", "map", "width", 3.0, "height", 4.0, "direction", 0,
                "params", new byte[] {7}, "hybridFallback", false);

        engine.send("flutter/platform_views", standardCall("create", create), replies::add);
        // The absent top and left arrive as 0.0, the mode comes out as 1, and only the first
        // params byte is recorded.
        assertEquals(List.of(Arrays.asList(2, "map", 0.0, 0.0, 3.0, 4.0, 0, 1, (byte) 7)), views.calls);
        // Success (0), then the view id as a Long (3).
        assertArrayEquals(ByteBuffer.allocate(10).put(new byte[] {0, 3}).putLong(2).array(), bytes(replies.get(0)));
    }
}
