package widget;

import app.channel.ChannelHandler;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;

import java.util.HashMap;

import reply.ReplyResult;

/**
 * Holds a handler for a channel role. Around the kind 20 ChannelHandler it is the keyboard
 * channel's handler, and answers with that handler's pressed-keys map.
 */
public class HandlerHolder implements CallHandler {
    public Object handler;

    public HandlerHolder(Object handler) {
        this.handler = handler;
    }

    @Override
    public void onMethodCall(ChannelCall call, CallResult result) {
        if (call.method.equals("getKeyboardState")) {
            Object pressedKeys = ((ChannelHandler) handler).target;
            // No key has been pressed while the map is not set.
            ((ReplyResult) result).success(pressedKeys != null ? pressedKeys : new HashMap<>());
        } else {
            ((ReplyResult) result).notImplemented();
        }
    }
}
