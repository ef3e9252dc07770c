/*
 * Takes one stream event for each success call.
 */
package channel;

public interface StreamSink {
    void success(Object event);
}
