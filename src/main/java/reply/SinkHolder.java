package reply;

import channel.StreamSink;

/**
 * Keeps the sink of a listened event stream; an event source sends to it while it is set.
 */
public class SinkHolder {
    public StreamSink sink;
}
