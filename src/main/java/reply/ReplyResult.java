/*
 * The three ways to answer a call: with a value, with an error, or as not implemented.
 */
package reply;

import channel.CallResult;

public interface ReplyResult extends CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
