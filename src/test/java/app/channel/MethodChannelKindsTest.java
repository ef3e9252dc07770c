/*
 * Calls ChannelHandler's onMethodCall directly in several method-channel roles: mouse cursor,
 * platform views, text processing, scribe, sensitive content and spell check. A Reply records the
 * single answer each call gets. Fake targets record the values that reach them, so each test
 * checks both what the handler passed on and what it answered. A handler with no usable target
 * leaves the Reply untouched.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.PointerIcon;
import android.view.View;

import channel.ChannelCall;

import holder.TargetHolder;

import io.flutter.plugin.editing.g_2;
import io.flutter.plugin.editing.h_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.ChannelTarget;
import platform.PlatformViewHandler;
import platform.ResizeCallback;
import platform.ViewCreationRequest;
import platform.ViewResizeRequest;
import platform.ViewTouch;

import reply.ReplyResult;

import sensitive.SensitivityHandler;

import text.TextProcessor;

import widget.HandlerHolder;

@RunWith(RobolectricTestRunner.class)
public class MethodChannelKindsTest {
    /** Records the one reply a call gets, as a channel would send it back. */
    static class Reply implements ReplyResult {
        /**
         * kind stays null until an answer comes, which lets a test detect a call that got no reply
         * at all.
         */
        String kind;
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            kind = "error";
            // Only the message is kept; the error code and details are dropped.
            value = message;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    /** A platform-view controller as the host would give it, recording what reaches it. */
    static class Views implements PlatformViewHandler {
        final List<Object> calls = new ArrayList<>();
        long createdId;
        /**
         * When set, every recorded call throws it instead, which simulates a failing controller.
         */
        RuntimeException failure;

        private void record(Object... call) {
            if (failure != null) {
                throw failure;
            }
            // Each call is kept as one list in call order, so a whole sequence can be compared
            // with a single assertEquals.
            calls.add(Arrays.asList(call));
        }

        @Override
        public void createHybridView(ViewCreationRequest request) {
            // The hybrid path records only id, type, direction and mode, which tells its entry
            // apart from createView's longer one.
            record(request.viewId, request.viewType, request.direction, request.mode);
        }

        @Override
        public long createView(ViewCreationRequest request) {
            record(request.viewId, request.viewType, request.top, request.left, request.width, request.height,
                    request.direction, request.mode, request.params.get(0));
            // The id returned here becomes the reply to a create call.
            return createdId;
        }

        @Override
        public void offset(int viewId, double top, double left) {
            record("offset", viewId, top, left);
        }

        @Override
        public void resize(ViewResizeRequest request, ResizeCallback callback) {
            record("resize", request.viewId, request.width, request.height);
            // The callback runs with the requested size, and the handler turns it into the
            // width-and-height map of the reply.
            callback.run(request.width, request.height);
        }

        @Override
        public void clearFocus(int viewId) {
            record("clearFocus", viewId);
        }

        @Override
        public void synchronizeToNativeViewHierarchy(boolean synchronize) {
            record("synchronize", synchronize);
        }

        @Override
        public void onTouch(ViewTouch touch) {
            record("touch", touch.viewId, touch.downTime, touch.action, touch.pointerCount, touch.xPrecision,
                    touch.yPrecision, touch.flags, touch.motionEventId);
        }

        @Override
        public void setDirection(int viewId, int direction) {
            record("setDirection", viewId, direction);
        }

        @Override
        public void dispose(int viewId) {
            record("dispose", viewId);
        }
    }

    /**
     * The Reply is read as soon as onMethodCall returns, so these tests only see answers given
     * before it returns.
     */
    private static Reply call(ChannelHandler handler, String method, Object arguments) {
        Reply reply = new Reply();
        handler.onMethodCall(new ChannelCall(method, arguments), reply);
        return reply;
    }

    /**
     * Takes alternating keys and values. It builds a HashMap, not an immutable map, so a test can
     * remove a key later. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void assertReply(String kind, Object value, Reply reply) {
        assertEquals(kind, reply.kind);
        assertEquals(value, reply.value);
    }

    @Test
    public void mouseCursorSetsTheViewsPointerIcon() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        ChannelHandler cursor = new ChannelHandler(new TargetHolder(new ChannelTarget(view)), 21);

        assertReply("success", true, call(cursor, "activateSystemCursor", map("kind", "click")));
        // "click" maps to the hand icon, and an unknown kind falls back to the arrow.
        assertEquals(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND), view.getPointerIcon());
        call(cursor, "activateSystemCursor", map("kind", "unknown"));
        assertEquals(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ARROW), view.getPointerIcon());

        // A target that is not a View makes the call answer with an error whose message starts
        // with this prefix, rather than throw.
        ChannelHandler broken = new ChannelHandler(new TargetHolder(new ChannelTarget("not a view")), 21);
        Reply failed = call(broken, "activateSystemCursor", map("kind", "click"));
        assertEquals("error", failed.kind);
        assertTrue(((String) failed.value).startsWith("Error when setting cursors: "));
    }

    @Test
    public void platformViewCallsReachTheHandlerWithTheirValues() {
        Views views = new Views();
        ChannelHandler platform = new ChannelHandler(new HandlerHolder(views), 23);
        views.createdId = 2;

        // createView's id comes back boxed as the Long 2L, while a hybrid create answers null.
        assertReply("success", 2L, call(platform, "create", map("id", 2, "viewType", "map", "top", 10.0, "left", 20.0,
                "width", 300.0, "height", 200.0, "direction", 1, "params", new byte[] {7})));
        assertReply("success", null, call(platform, "create", map("id", 3, "viewType", "web", "direction", 0, "hybrid", true)));
        assertReply("success", null, call(platform, "offset", map("id", 2, "top", 1.0, "left", 2.0)));
        // resize answers with a map of the size the controller passed to its callback.
        assertReply("success", map("width", 40.0, "height", 30.0), call(platform, "resize", map("id", 2, "width", 40.0, "height", 30.0)));
        // clearFocus and synchronizeToNativeViewHierarchy take a bare int and a bare boolean as
        // arguments, not a map.
        assertReply("success", null, call(platform, "clearFocus", 2));
        assertReply("success", null, call(platform, "synchronizeToNativeViewHierarchy", false));
        // The touch arguments are a positional list. The recorded values come from positions 0, 1,
        // 3 and 4 (view id, down time, action, pointer count), from 9 and 10 (the precisions,
        // recorded as floats) and from the last one (the event id, recorded as a long).
        assertReply("success", null, call(platform, "touch", new ArrayList<>(Arrays.asList(2, 100, 101, 0, 1,
                new ArrayList<>(), new ArrayList<>(), 0, 0, 1.5, 2.5, 0, 0, 4098, 0, 9))));
        assertReply("success", null, call(platform, "setDirection", map("id", 2, "direction", 1)));
        assertReply("success", null, call(platform, "dispose", map("id", 2)));
        assertEquals(Arrays.asList(
                Arrays.asList(2, "map", 10.0, 20.0, 300.0, 200.0, 1, 1, (byte) 7),
                Arrays.asList(3, "web", 0, 3),
                Arrays.asList("offset", 2, 1.0, 2.0),
                Arrays.asList("resize", 2, 40.0, 30.0),
                Arrays.asList("clearFocus", 2),
                Arrays.asList("synchronize", false),
                Arrays.asList("touch", 2, 100, 0, 1, 1.5f, 2.5f, 0, 9L),
                Arrays.asList("setDirection", 2, 1),
                Arrays.asList("dispose", 2)), views.calls);
        assertReply("notImplemented", null, call(platform, "unknown", null));
    }

    @Test
    public void platformViewFallbackAndFailures() {
        Views views = new Views();
        ChannelHandler platform = new ChannelHandler(new HandlerHolder(views), 23);
        // With hybridFallback true the request reaches createView with mode 2 (position 7 of the
        // entry), and the negative id it returns is answered with success and no value.
        views.createdId = -2;
        HashMap<String, Object> create = map("id", 4, "viewType", "map", "width", 1.0, "height", 1.0, "direction", 0,
                "params", new byte[] {0}, "hybridFallback", true);
        assertReply("success", null, call(platform, "create", create));
        assertEquals(2, ((List<?>) views.calls.get(0)).get(7));

        create.remove("hybridFallback");
        try {
            call(platform, "create", create);
            fail();
        } catch (AssertionError expected) {
            assertEquals("Platform view attempted to fall back to hybrid mode when not requested.", expected.getMessage());
        }

        views.failure = new IllegalStateException("no view 4");
        Reply failed = call(platform, "dispose", map("id", 4));
        assertEquals("error", failed.kind);
        // The error reply's message holds the exception's full stack trace text, starting with its
        // toString and then the first frame.
        assertTrue(((String) failed.value).startsWith("java.lang.IllegalStateException: no view 4\n\tat "));
    }

    @Test
    public void processTextQueriesAndRunsActions() {
        List<Object> processed = new ArrayList<>();
        HashMap<String, String> actions = new HashMap<>(Map.of("translate", "Translate"));
        ChannelHandler text = new ChannelHandler(new HandlerHolder(new TextProcessor() {
            @Override
            public HashMap queryTextActions() {
                // The same map is returned, so the reply must equal it.
                return actions;
            }

            @Override
            public void processTextAction(String id, String input, boolean readOnly, ReplyResult result) {
                processed.addAll(Arrays.asList(id, input, readOnly));
                result.success("done");
            }
        }), 24);

        assertReply("success", actions, call(text, "ProcessText.queryTextActions", null));
        // The argument list is passed on by position as id, input and read-only flag, and the
        // result given to the processor becomes the call's reply.
        assertReply("success", "done", call(text, "ProcessText.processTextAction",
                new ArrayList<>(Arrays.asList("translate", "hola", true))));
        assertEquals(Arrays.asList("translate", "hola", true), processed);
        assertReply("notImplemented", null, call(text, "ProcessText.other", null));
        // With no TextProcessor the call gets no reply at all, so kind and value both stay null.
        assertReply(null, null, call(new ChannelHandler(new HandlerHolder(null), 24), "ProcessText.queryTextActions", null));
    }

    @Test
    public void scribeCallsReachTheControllerAndAnswerItsValues() {
        List<String> started = new ArrayList<>();
        ChannelHandler scribe = new ChannelHandler(new TargetHolder(new g_2() {
            @Override
            public Boolean a() {
                return true;
            }

            @Override
            public Boolean b() {
                return false;
            }

            @Override
            public void c() {
                started.add("handwriting");
            }
        }), 25);

        // Each controller method returns or records something different, so each reply shows which
        // method the call reached.
        assertReply("success", true, call(scribe, "Scribe.isFeatureAvailable", null));
        assertReply("success", false, call(scribe, "Scribe.isStylusHandwritingAvailable", null));
        assertReply("success", null, call(scribe, "Scribe.startStylusHandwriting", null));
        assertEquals(List.of("handwriting"), started);
    }

    @Test
    public void sensitiveContentMapsItsValuesAndReplies() {
        // A one-element array lets the anonymous handler change the captured value, since captured
        // locals must be effectively final.
        int[] sensitivity = {0};
        ChannelHandler sensitive = new ChannelHandler(new TargetHolder(new SensitivityHandler() {
            @Override
            public int getContentSensitivity() {
                return sensitivity[0];
            }

            @Override
            public void setContentSensitivity(int value) {
                sensitivity[0] = value;
            }
        }), 26);

        for (int value : new int[] {0, 1, 2}) {
            assertReply("success", null, call(sensitive, "SensitiveContent.setContentSensitivity", value));
            assertEquals(value, sensitivity[0]);
            assertReply("success", value, call(sensitive, "SensitiveContent.getContentSensitivity", null));
        }
        sensitivity[0] = 7;
        // A stored 7 is answered as 3.
        assertReply("success", 3, call(sensitive, "SensitiveContent.getContentSensitivity", null));
        assertReply("error", "contentSensitivityIndex 5 not known to the SensitiveContentChannel.",
                call(sensitive, "SensitiveContent.setContentSensitivity", 5));
        assertEquals(7, sensitivity[0]);
        assertReply("success", true, call(sensitive, "SensitiveContent.isSupported", null));
    }

    @Test
    public void spellCheckReachesTheCheckerAndOtherCallsAreIgnored() {
        List<String> checked = new ArrayList<>();
        h_2 checker = (locale, text, result) -> {
            checked.add(locale + ":" + text);
            // The list the checker passes to its result becomes the call's reply.
            result.success(new ArrayList<>());
        };
        ChannelHandler spellCheck = new ChannelHandler(new ChannelTarget(checker), 0);

        assertReply("success", new ArrayList<>(), call(spellCheck, "SpellCheck.initiateSpellCheck",
                new ArrayList<>(Arrays.asList("en-US", "helo"))));
        assertEquals(List.of("en-US:helo"), checked);
        assertReply("notImplemented", null, call(spellCheck, "SpellCheck.other", null));

        // A handler built from the int 19 alone gives this call no reply.
        assertReply(null, null, call(new ChannelHandler(19), "anything", null));
    }
}
