/*
 * Told of the sink that receives a stream's events, and of cancellation.
 */
package channel;

public interface StreamListener {
    void setHandler(StreamSink eventSink);

    void onCancel();
}
