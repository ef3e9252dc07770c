package text;

import java.util.HashMap;

import reply.ReplyResult;

/**
 * The host's text processing actions, implemented by the caller.
 */
public interface TextProcessor {
    HashMap queryTextActions();

    void processTextAction(String id, String text, boolean readOnly, ReplyResult result);
}
