package channel;

/**
 * The result a CallHandler is given; reply.ReplyResult is the one that answers.
 */
public interface CallResult {
}
