package handlers;

import channel.CallHandler;
import channel.CallResult;
import channel.ChannelCall;

import reply.ReplyResult;

public class ChannelCallHandler implements CallHandler {
    public final int kind;

    public ChannelCallHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMethodCall(ChannelCall call, CallResult result) {
        switch (kind) {
            case 18:
                // The navigation channel needs no work on this side, so every call succeeds.
                ((ReplyResult) result).success(null);
                break;
            default:
                ((ReplyResult) result).notImplemented();
                break;
        }
    }
}
