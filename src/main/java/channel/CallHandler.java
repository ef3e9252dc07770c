/*
 * Receives each decoded channel call together with the result used to answer it.
 */
package channel;

public interface CallHandler {
    void onMethodCall(ChannelCall call, CallResult result);
}
