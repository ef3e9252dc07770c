// Stand-in for the UI engine's spell checker, which the caller implements.
package io.flutter.plugin.editing;

import reply.ReplyResult;

public interface h_2 {
    // Checks text in locale and answers through result.
    void a(String locale, String text, ReplyResult result);
}
