/*
 * Acts as one handler type whose role is picked by kind and by the object stored in target. Its
 * roles include item-layout geometry callbacks and a span counter, XML manifest parsing, loader
 * and asset-fetcher factories, a stream listener, a latch-releasing completion listener, builders
 * of analytics people updates, and a method-call handler for several platform channels. The
 * constructors choose or build target for each kind, and most methods cast target to the one type
 * their role needs, so an instance only works for its own role's methods. The analytics updates
 * all follow the same path: skip if opted out, wrap the change with buildPayload, then pass it to
 * AnalyticsClient.recordPeopleMessage. onMethodCall branches first on kind and then on the method
 * name, answering through ReplyResult with success, error or notImplemented.
 */
package app.channel;

import analytics.AnalyticsClient;
import analytics.IdentityStore;
import analytics.IdentityUpdate;
import analytics.MessageQueue;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import caching.ModelCacheLoader;

import channel.CallHandler;
import channel.CallResult;
import channel.Channel;
import channel.ChannelCall;
import channel.JsonCallCodec;
import channel.JsonCodec;
import channel.Messenger;
import channel.StandardCodec;
import channel.StreamListener;
import channel.StreamSink;

import com.bumptech.glide.load.data.e_2;
import com.bumptech.glide.load.data.k_2;

import common.SimpleHandler;

import contract.Component;

import datasource.SourceInputStream;

import engine.EngineMessenger;

import factory.InstanceFactory;

import handlers.ChannelCallHandler;

import holder.TargetHolder;

import inject.Dependency;

import io.flutter.plugin.editing.g_2;
import io.flutter.plugin.editing.h_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import loader.AssetFetcherFactory;
import loader.AssetLoader;
import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderRegistry;
import loader.SizedCache;

import manifest.XmlManifestParser;

import media.ParseError;

import messaging.BasicChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import platform.PlatformViewHandler;
import platform.ChannelTarget;
import platform.ResizeCallback;
import platform.ViewCreationRequest;
import platform.ViewResizeRequest;
import platform.ViewTouch;

import reply.ReplyResult;
import reply.SinkHolder;

import sensitive.SensitivityHandler;

import startup.Initializer;

import support.ProviderBundle;

import tasks.CompletionListener;
import tasks.PendingTask;

import text.TextProcessor;

import transport.DeliveryRuntime;
import transport.Job;

import upstream.Parser;

import widget.ChildBoundsCallback;
import widget.HandlerHolder;
import widget.ItemLayout;
import widget.ItemLayoutParams;

/**
 * The interfaces cover unrelated roles; which of them works on an instance depends on the type of
 * target.
 */
public final class ChannelHandler implements ChildBoundsCallback, InstanceFactory, CompletionListener, Parser, StreamListener, LoaderFactory, AssetFetcherFactory, Component, CallHandler {
    public volatile static ChannelHandler instance;
    // Selects which of the roles below this instance serves.
    public final int kind;
    /**
     * Holds the role's backing object, such as an AnalyticsClient, ItemLayout, CountDownLatch,
     * SinkHolder, XmlPullParserFactory or holder. Calling a method meant for another role fails
     * with a ClassCastException on this field.
     */
    public Object target;

    /**
     * Stores an object that was built elsewhere; the other constructors build target from kind
     * themselves.
     */
    public ChannelHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Updates the distinct id in two steps: first it persists the id, then it queues a worker
     * message so the change is sent. The identity must be loaded before the write, or the save
     * could overwrite stored fields with ones never read.
     */
    public static void identify(ChannelHandler handler, String id){
        IdentityStore identity = ((AnalyticsClient) handler.target).identity;
        // The identity store is the lock, and buildPayload locks it too, so a payload built at the
        // same time sees either the old id or the new one.
        synchronized (identity) {
            if (!identity.loaded) {
                identity.load();
            }
            identity.distinctId = id;
            identity.save();
        }
        AnalyticsClient client = (AnalyticsClient) handler.target;
        MessageQueue messages = client.messages;
        // The update pairs the new id with the client's token, which is read after the identity
        // lock has been released.
        IdentityUpdate update = new IdentityUpdate(id, client.token);
        // Message type 4 carries an identity update to the worker.
        Message message = Message.obtain();
        message.what = 4;
        message.obj = update;
        messages.worker.runMessage(message);
    }

    /**
     * Counts only complete rows of spanCount children; a final partial row is not counted.
     * Example: 7 children and spanCount 3 go 1,2,3→row 1, 4,5,6→row 2, then 7 leaves the index at
     * 1, so the result is 2.
     */
    public static int countSpans(int childCount, int spanCount) {
        int spanCountLine = 0, spanCountIndex = 0;
        for (int i = 0; i < childCount; i++) {
            spanCountIndex++;
            if (spanCountIndex == spanCount) {
                spanCountLine++;
                spanCountIndex = 0;
            } else if (spanCountIndex > spanCount) {
                spanCountLine++;
                spanCountIndex = 1;
            }
        }
        // For a positive spanCount the index left after the loop is below spanCount, so this adds
        // nothing; it adds only when spanCount is zero or less.
        if (spanCountIndex + 1 > spanCount) {
            spanCountLine++;
        }
        return spanCountLine;
    }

    @Override
    public int getStartOffset(View view) {
        // Returns the outer start of the item, including its decoration and margin. For example,
        // left 100, inset 8 and margin 4 give 88. The params must be ItemLayoutParams, or the cast
        // throws.
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        return view.getLeft() - layoutParams.decorInsets.left - layoutParams.leftMargin;
    }

    @Override
    public int getItemCount() {
        // Returns the target layout's start padding; target must be an ItemLayout.
        return ((ItemLayout) target).getPaddingStart();
    }

    @Override
    public Object parseXml(Uri uri, SourceInputStream input) throws IOException {
        try {
            XmlPullParser pullParser = ((XmlPullParserFactory) target).newPullParser();
            // A null encoding lets the pull parser detect the stream's encoding on its own.
            pullParser.setInput(input, null);
            return new XmlManifestParser(uri.toString()).parse(pullParser);
        } catch (XmlPullParserException e) {
            // A wrapped I/O failure is rethrown as the IOException itself, so callers can tell a
            // read error from bad XML; every other parser error becomes a malformed ParseError.
            if (e.getDetail() instanceof IOException) {
                throw (IOException) e.getDetail();
            }
            throw ParseError.malformed(null, e);
        }
    }

    @Override
    public int getRemainingExtent() {
        // Gives the usable end position, which is width minus end padding. For example, width 1080
        // and end padding 16 give 1064.
        return ((ItemLayout) target).width - ((ItemLayout) target).getPaddingEnd();
    }

    /**
     * Sends a people update whose "$append" object maps name to value. Nothing happens when the
     * client has opted out.
     */
    public void appendProperty(Object value, String name){
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        try {
            final JSONObject properties = new JSONObject();
            properties.put(name, value);
            AnalyticsClient.recordPeopleMessage(client, buildPayload(properties, "$append"));
        } catch (JSONException e) {
            // A JSON failure is logged and the update is dropped; nothing is thrown to the caller.
            Log.e("MixpanelAPI.API", "Exception appending a property", e);
        }
    }

    @Override
    public Object createState() {
        // Pulls seven slots out of the bundle in a fixed order, the first four as Dependency, the
        // next two as Job and the last as Initializer; a slot holding the wrong type fails the
        // cast.
        ProviderBundle bundle = (ProviderBundle) target;
        return new DeliveryRuntime((Dependency) bundle.first,
                (Dependency) bundle.second,
                (Dependency) bundle.third,
                (Dependency) bundle.fourth,
                (Job) bundle.fifth,
                (Job) bundle.sixth,
                (Initializer) bundle.seventh);
    }

    @Override
    public e_2 createAssetFetcher(AssetManager assets, String assetPath) {
        // Needs no state from this instance; each call builds a new fetcher for the given asset
        // path.
        return new k_2(assets, assetPath, 1);
    }

    @Override
    public View getViewAt(int position) {
        // Looks up the child by index directly on the target layout.
        return ((ItemLayout) target).getChildAt(position);
    }

    @Override
    public int getEndOffset(View view) {
        // The mirror of getStartOffset: the outer end includes the right decoration and the
        // margin. For example, right 200, inset 8 and margin 4 give 212.
        ItemLayoutParams layoutParams = (ItemLayoutParams) view.getLayoutParams();
        return view.getRight() + layoutParams.decorInsets.right + layoutParams.rightMargin;
    }


    @Override
    public Loader createDecoder(LoaderRegistry registry) {
        // Kind 12 uses target as an AssetManager and passes this instance as the loader's factory.
        // Every other kind expects target to be a ChannelHandler, such as the kind-13 instance
        // that the kind-18 constructor creates.
        switch (kind) {
            case 12: {
                return new AssetLoader((AssetManager) target, this, 0);
            }
            default: {
                return new ModelCacheLoader((ChannelHandler) target);
            }
        }
    }

    @Override
    public void onComplete(PendingTask task) {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void setHandler(StreamSink eventSink) {
        ((SinkHolder) target).sink = eventSink;
    }

    /**
     * Sends the map under "$add". The JSONObject is built before the try block because building it
     * from a Map throws no checked JSONException.
     */
    public void incrementProperties(Map properties) {
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        final JSONObject jsonProperties = new JSONObject(properties);
        try {
            AnalyticsClient.recordPeopleMessage(client, buildPayload(jsonProperties, "$add"));
        } catch (JSONException e) {
            Log.e("MixpanelAPI.API", "Exception incrementing properties", e);
        }
    }

    @Override
    public void onCancel() {
        ((SinkHolder) target).sink = null;
    }

    @Override
    public void onMethodCall(ChannelCall call, CallResult result) {
        switch (kind) {
            case 19:
                // Calls on this channel are ignored.
                return;
            // Cursor channel: only activateSystemCursor is handled, and any other method name gets
            // no reply.
            case 21: {
                ChannelTarget cursor = (ChannelTarget) ((TargetHolder) target).target;
                if (cursor != null) {
                    String method = call.method;
                    try {
                        if (method.equals("activateSystemCursor")) {
                            // Arguments must be a HashMap with a "kind" string; a different
                            // argument type is caught by the outer handler and answered as
                            // "Unhandled error".
                            String cursorKind = (String) ((HashMap) call.arguments).get("kind");
                            try {
                                cursor.activateSystemCursor(cursorKind);
                            } catch (Exception e) {
                                String message = "Error when setting cursors: " + e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                return;
                            }
                            ((ReplyResult) result).success(Boolean.TRUE);
                        }
                    } catch (Exception e) {
                        String message = "Unhandled error: " + e.getMessage();
                        ((ReplyResult) result).error("error", message, null);
                    }
                }
                return;
            }
            // Platform-view channel. Every branch answers through ReplyResult, but only
            // IllegalStateException is turned into an error reply; a bad cast or a missing key
            // throws out of this method.
            case 23: {
                HandlerHolder holder = (HandlerHolder) target;
                PlatformViewHandler views = (PlatformViewHandler) holder.handler;
                if (views != null) {
                    String method = call.method;
                    Object arguments = call.arguments;
                    switch (method) {
                        case "create": {
                            Map map = (Map) arguments;
                            // When hybrid is absent it counts as false. A missing params entry
                            // gives null rather than an empty buffer.
                            boolean hybrid = map.containsKey("hybrid") && ((Boolean) map.get("hybrid")).booleanValue();
                            ByteBuffer params;
                            if (map.containsKey("params")) {
                                params = ByteBuffer.wrap((byte[]) map.get("params"));
                            } else {
                                params = null;
                            }
                            try {
                                // A hybrid view is created with zero position and size and mode 3,
                                // and its id is not sent back.
                                if (hybrid) {
                                    int viewId = (Integer) map.get("id");
                                    String viewType = (String) map.get("viewType");
                                    int direction = (Integer) map.get("direction");
                                    ViewCreationRequest request = new ViewCreationRequest(viewId, viewType, 0.0, 0.0, 0.0, 0.0, direction, 3,
                                            params);
                                    views.createHybridView(request);
                                    ((ReplyResult) result).success(null);
                                    break;
                                }
                                // Here width, height, id and direction are required, because
                                // unboxing a missing value throws, while top and left fall back to
                                // 0.0. The mode is 2 when a hybrid fallback is allowed and 1 when
                                // it is not.
                                boolean hybridFallback = map.containsKey("hybridFallback") && (Boolean) map.get("hybridFallback");
                                int viewId = (Integer) map.get("id");
                                String viewType = (String) map.get("viewType");
                                double top = map.containsKey("top") ? ((Double) map.get("top")).doubleValue() : 0.0;
                                double left = map.containsKey("left") ? ((Double) map.get("left")).doubleValue() : 0.0;
                                double width = (Double) map.get("width");
                                double height = (Double) map.get("height");
                                int direction = (Integer) map.get("direction");
                                ViewCreationRequest request = new ViewCreationRequest(viewId, viewType, top, left, width, height, direction,
                                        hybridFallback ? 2 : 1, params);
                                long createdId = views.createView(request);
                                // -2 means the view fell back to hybrid composition.
                                if (createdId == -2L) {
                                    // A fallback that was not requested raises an AssertionError,
                                    // which this catch does not handle, so it propagates to the
                                    // caller.
                                    if (!hybridFallback) {
                                        throw new AssertionError("Platform view attempted to fall back to hybrid mode when not requested.");
                                    }
                                    ((ReplyResult) result).success(null);
                                    break;
                                }
                                ((ReplyResult) result).success(createdId);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "offset": {
                            Map map = (Map) arguments;
                            try {
                                views.offset((Integer) map.get("id"), (Double) map.get("top"), (Double) map.get("left"));
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "resize": {
                            Map map = (Map) arguments;
                            // Width and height are unboxed into the request before the try block,
                            // so a missing key throws rather than becoming an error reply.
                            ViewResizeRequest request = new ViewResizeRequest((Integer) map.get("id"), (Double) map.get("width"),
                                    (Double) map.get("height"));
                            try {
                                // The reply is sent by the ResizeCallback when the resize
                                // finishes, so no success is sent here.
                                views.resize(request, new ResizeCallback((ReplyResult) result, 0));
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "clearFocus": {
                            // Unlike most methods here, clearFocus takes a bare Integer view id
                            // instead of a map.
                            int viewId = (Integer) arguments;
                            try {
                                views.clearFocus(viewId);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "synchronizeToNativeViewHierarchy": {
                            // The argument is a bare Boolean; a null value fails on unboxing.
                            boolean synchronize = (Boolean) arguments;
                            try {
                                views.synchronizeToNativeViewHierarchy(synchronize);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "touch": {
                            // Reads a positional list of 16 entries. Entries 5 and 6 are passed
                            // through untyped, entries 9 and 10 are narrowed from double to float,
                            // and entry 15 becomes a long; a shorter list throws an
                            // IndexOutOfBoundsException.
                            List list = (List) arguments;
                            ViewTouch touch = new ViewTouch((Integer) list.get(0), (Number) list.get(1),
                                    (Number) list.get(2), (Integer) list.get(3), (Integer) list.get(4),
                                    list.get(5), list.get(6), (Integer) list.get(7), (Integer) list.get(8),
                                    (float) ((Double) list.get(9)).doubleValue(),
                                    (float) ((Double) list.get(10)).doubleValue(), (Integer) list.get(11),
                                    (Integer) list.get(12), (Integer) list.get(13), (Integer) list.get(14),
                                    ((Number) list.get(15)).longValue());
                            try {
                                views.onTouch(touch);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "setDirection": {
                            Map map = (Map) arguments;
                            int viewId = (Integer) map.get("id");
                            int direction = (Integer) map.get("direction");
                            try {
                                views.setDirection(viewId, direction);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        case "dispose": {
                            // Unlike clearFocus, dispose reads the id from a map.
                            int viewId = (Integer) ((Map) arguments).get("id");
                            try {
                                views.dispose(viewId);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String stackTrace = Log.getStackTraceString(e);
                                ((ReplyResult) result).error("error", stackTrace, null);
                                break;
                            }
                        }
                        default:
                            ((ReplyResult) result).notImplemented();
                            break;
                    }
                }
                return;
            }
            // Text-processing channel: queryTextActions replies with the processor's result, and
            // processTextAction hands the result to the processor so it can reply later.
            case 24: {
                HandlerHolder holder = (HandlerHolder) target;
                TextProcessor processor = (TextProcessor) holder.handler;
                if (processor != null) {
                    String method = call.method;
                    Object arguments = call.arguments;
                    if (!method.equals("ProcessText.processTextAction")) {
                        if (!method.equals("ProcessText.queryTextActions")) {
                            ((ReplyResult) result).notImplemented();
                        } else {
                            try {
                                ((ReplyResult) result).success(processor.queryTextActions());
                            } catch (IllegalStateException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                            }
                        }
                    } else {
                        try {
                            // The expected arguments are a list of [action id, input text,
                            // read-only flag].
                            ArrayList list = (ArrayList) arguments;
                            String actionId = (String) list.get(0);
                            String inputText = (String) list.get(1);
                            boolean readOnly = (Boolean) list.get(2);
                            processor.processTextAction(actionId, inputText, readOnly, (ReplyResult) result);
                        } catch (IllegalStateException e) {
                            String message = e.getMessage();
                            ((ReplyResult) result).error("error", message, null);
                        }
                    }
                }
                return;
            }
            case 25: {
                // Handwriting channel. Each method replies either with the holder's result or with
                // the exception message.
                g_2 scribe = (g_2) ((TargetHolder) target).target;
                if (scribe != null) {
                    switch (call.method) {
                        case "Scribe.isFeatureAvailable":
                            try {
                                ((ReplyResult) result).success(scribe.a());
                                break;
                            } catch (IllegalStateException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                break;
                            }
                        case "Scribe.startStylusHandwriting":
                            // Starting handwriting is refused before API level 33, and the
                            // availability check below is refused before API level 34;
                            // isFeatureAvailable has no version gate.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                ((ReplyResult) result).error("error", "Requires API level 33 or higher.", null);
                                break;
                            }
                            try {
                                scribe.c();
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                break;
                            }
                        case "Scribe.isStylusHandwritingAvailable":
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                ((ReplyResult) result).error("error", "Requires API level 34 or higher.", null);
                                break;
                            }
                            try {
                                ((ReplyResult) result).success(scribe.b());
                                break;
                            } catch (IllegalStateException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                break;
                            }
                        default:
                            ((ReplyResult) result).notImplemented();
                            break;
                    }
                }
                return;
            }
            // Content-sensitivity channel. The getter and setter map between platform values and
            // channel indexes 0 to 2 in both directions.
            case 26: {
                SensitivityHandler sensitivity = (SensitivityHandler) ((TargetHolder) target).target;
                if (sensitivity != null) {
                    switch (call.method) {
                        case "SensitiveContent.getContentSensitivity":
                            try {
                                int value = sensitivity.getContentSensitivity();
                                // Values other than 0, 1 and 2 are reported as 3.
                                int index = 3;
                                if (value != 0) {
                                    if (value != 1) {
                                        if (value == 2) {
                                            index = 2;
                                        }
                                    } else {
                                        index = 1;
                                    }
                                } else {
                                    index = 0;
                                }
                                ((ReplyResult) result).success(index);
                                break;
                            } catch (IllegalStateException | IllegalArgumentException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                break;
                            }
                        case "SensitiveContent.setContentSensitivity": {
                            // The index is unboxed before the try block, so a non-integer argument
                            // throws instead of producing an error reply.
                            int index = (Integer) call.arguments;
                            try {
                                // 0 and 1 map to themselves and 2 stays as the default. Any other
                                // index throws, and the catch below turns that into an error
                                // reply; for example, 5 gives "contentSensitivityIndex 5 not known
                                // to the SensitiveContentChannel.".
                                int value = 2;
                                if (index != 0) {
                                    if (index != 1) {
                                        if (index != 2) {
                                            throw new IllegalArgumentException("contentSensitivityIndex " + index
                                                    + " not known to the SensitiveContentChannel.");
                                        }
                                    } else {
                                        value = 1;
                                    }
                                } else {
                                    value = 0;
                                }
                                sensitivity.setContentSensitivity(value);
                                ((ReplyResult) result).success(null);
                                break;
                            } catch (IllegalStateException | IllegalArgumentException e) {
                                String message = e.getMessage();
                                ((ReplyResult) result).error("error", message, null);
                                break;
                            }
                        }
                        case "SensitiveContent.isSupported": {
                            ((ReplyResult) result).success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM);
                            break;
                        }
                        default:
                            ((ReplyResult) result).notImplemented();
                            break;
                    }
                }
                return;
            }
            default: {
                // Every kind not listed above is treated as the spell-check channel, with target
                // being a ChannelTarget whose handler is cast to h_2.
                h_2 spellCheck = (h_2) ((ChannelTarget) target).handler;
                if (spellCheck != null) {
                    String method = call.method;
                    Object arguments = call.arguments;
                    if (!method.equals("SpellCheck.initiateSpellCheck")) {
                        ((ReplyResult) result).notImplemented();
                    } else {
                        try {
                            // The expected arguments are [locale, input text]; the result goes to
                            // spellCheck.a, which sends the reply.
                            ArrayList list = (ArrayList) arguments;
                            String locale = (String) list.get(0);
                            String inputText = (String) list.get(1);
                            spellCheck.a(locale, inputText, (ReplyResult) result);
                        } catch (IllegalStateException e) {
                            String message = e.getMessage();
                            ((ReplyResult) result).error("error", message, null);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Sends a people update whose "$remove" object maps name to value, and it is skipped when the
     * client has opted out.
     */
    public void removeProperty(Object value, String name){
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        try {
            final JSONObject properties = new JSONObject();
            properties.put(name, value);
            AnalyticsClient.recordPeopleMessage(client, buildPayload(properties, "$remove"));
        } catch (JSONException e) {
            Log.e("MixpanelAPI.API", "Exception appending a property", e);
        }
    }

    /**
     * Starts from the client's device info and then copies every caller key over it, so a caller
     * value wins when the same key appears in both. The merged object is sent under "$set".
     */
    public void setProperties(JSONObject properties) {
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        try {
            final JSONObject sendProperties = new JSONObject(client.deviceInfo);
            final Iterator<String> iter = properties.keys();
            while (iter.hasNext()) {
                final String key = iter.next();
                final Object value = properties.get(key);
                sendProperties.put(key, value);
            }
            AnalyticsClient.recordPeopleMessage(client, buildPayload(sendProperties, "$set"));
        } catch (JSONException e) {
            Log.e("MixpanelAPI.API", "Exception setting people properties", e);
        }
    }


    /**
     * Wraps a people operation in one envelope: the operation key mapped to message, the token,
     * the current time in milliseconds, whether a persisted distinct id existed, the device and
     * distinct ids when they are present, and session metadata. For example, ("$set", {plan})
     * produces {"$set": {plan}, "$token": ..., "$time": ...} along with those fields.
     */
    public JSONObject buildPayload(Object message, String property) throws JSONException {
        final JSONObject dataObj = new JSONObject();
        final String distinctId;

        // The identity is read under its lock and loaded on first use, so the distinct id comes
        // from stored state even if nothing has loaded it yet.
        final IdentityStore identity = ((AnalyticsClient) target).identity;
        synchronized(identity) {
            if (!identity.loaded) {
                identity.load();
            }
            distinctId = identity.distinctId;
        }

        final AnalyticsClient client = (AnalyticsClient) target;
        final String deviceId = client.getDeviceId();

        dataObj.put(property, message);
        dataObj.put("$token", client.token);
        final long timeEvent = System.currentTimeMillis();
        dataObj.put("$time", timeEvent);
        final IdentityStore store = client.identity;
        final boolean hadPersistedDistinctId;
        // This second block locks the same store, so the flag is read separately from the distinct
        // id above.
        synchronized(store) {
            if (!store.loaded) {
                store.load();
            }
            hadPersistedDistinctId = store.hadPersistedDistinctId;
        }
        dataObj.put("$had_persisted_distinct_id", hadPersistedDistinctId);
        if (null != deviceId) {
            dataObj.put("$device_id", deviceId);
        }
        // With no distinct id, neither "$distinct_id" nor "$user_id" is written; when one exists,
        // both keys carry the same value.
        if (null != distinctId) {
            dataObj.put("$distinct_id", distinctId);
            dataObj.put("$user_id", distinctId);
        }
        dataObj.put("$mp_metadata", client.sessionMetadata.getMetadata(false));

        return dataObj;
    }

    /**
     * Sends the name and the given array under "$union", and it is skipped when the client has
     * opted out.
     */
    public void unionProperty(String name, JSONArray values) {
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        try {
            final JSONObject properties = new JSONObject();
            properties.put(name, values);
            AnalyticsClient.recordPeopleMessage(client, buildPayload(properties, "$union"));
        } catch (JSONException e) {
            Log.e("MixpanelAPI.API", "Exception unioning a property");
        }
    }

    public void unsetProperty(String name) {
        AnalyticsClient client = (AnalyticsClient) target;
        if (client.hasOptedOut()) return;

        try {
            final JSONArray names = new JSONArray();
            names.put(name);
            // The "$unset" payload is an array of names rather than a name-to-value object.
            AnalyticsClient.recordPeopleMessage(client, buildPayload(names, "$unset"));
        } catch (JSONException e) {
            Log.e("MixpanelAPI.API", "Exception unsetting a property", e);
        }
    }

    /**
     * Builds target from kind: 1 gives a SparseIntArray, 7 the parser factory used by parseXml, 9
     * no target at all, 16 a SimpleHandler, 13 a SizedCache sized 500, 18 a nested kind-13
     * instance, and any other kind a HashMap.
     */
    public ChannelHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                target = new SparseIntArray();
                break;
            case 7:{
                try {
                    this.target = XmlPullParserFactory.newInstance();
                } catch (XmlPullParserException e) {
                    // A failure to create the factory is rethrown as an unchecked exception, so
                    // construction fails instead of leaving target null.
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
                }
                break;
            }
            case 9:
                break;
            case 16:
                target = new SimpleHandler(27);
                break;
            case 13:
                target = new SizedCache(500L);
                break;
            case 18:
                // createDecoder's default branch needs this nested handler, whose own target is
                // the size-500 cache.
                target = new ChannelHandler(13);
                break;
            default:
                target = new HashMap<>();
                break;
        }
    }

    public ChannelHandler(EngineMessenger messenger, int kind) {
        this.kind = kind;
        switch (kind) {
            // Kind 28 opens a basic message channel on the system channel using the JSON message
            // codec; every other kind opens the navigation method channel using the JSON
            // method-call codec.
            case 28:
                target = new BasicChannel(messenger, "flutter/system", JsonCodec.INSTANCE, null);
                break;
            default:
                target = new Channel(messenger, "flutter/navigation", JsonCallCodec.INSTANCE, null);
                ((Channel) target).setHandler(new ChannelCallHandler(18));
                break;
        }
    }

    /**
     * Always uses kind 20 and registers a keyboard method channel whose handler wraps this
     * instance. The channel is not kept in a field, and target stays null.
     */
    public ChannelHandler(Messenger messenger) {
        this.kind = 20;
        new Channel(messenger, "flutter/keyboard", StandardCodec.INSTANCE, null).setHandler(new HandlerHolder(this));

    }

}
