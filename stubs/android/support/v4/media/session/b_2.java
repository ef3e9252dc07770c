// Stand-in for an outside logging helper that can't be had: logs errors through android.util.Log.
package android.support.v4.media.session;

import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    public static void u(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void t(String tag, String message) {
        Log.e(tag, message);
    }
}
