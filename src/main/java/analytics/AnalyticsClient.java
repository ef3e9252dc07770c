/*
 * Builds a client for one token, opens the SharedPreferences file named after that token as its
 * identity store, and records OS version, manufacturer and model in deviceInfo. The opt-out flag
 * and device id are read lazily on first use. People records reach the queue only through
 * recordPeopleMessage, which wraps a payload in a message and hands it to the queue's worker.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A people analytics client. Nothing is sent over a network: each record waits in the queue.
 */
public class AnalyticsClient {
    public final IdentityStore identity;
    public final MessageQueue messages = new MessageQueue();
    public final String token;
    public final Map<String, String> deviceInfo = new HashMap<>();
    public final SessionMetadata sessionMetadata = new SessionMetadata();

    public AnalyticsClient(Context context, String token) {
        this.token = token;
        // Each token gets its own preferences file, so clients for different tokens keep separate
        // identities.
        this.identity = new IdentityStore(context.getSharedPreferences("analytics." + token, Context.MODE_PRIVATE));
        deviceInfo.put("$os_version", Build.VERSION.RELEASE);
        deviceInfo.put("$manufacturer", Build.MANUFACTURER);
        deviceInfo.put("$model", Build.MODEL);
    }

    /**
     * Both getters lock the same store, so two threads cannot run load at the same time through
     * them.
     */
    public boolean hasOptedOut() {
        synchronized (identity) {
            if (!identity.loaded) {
                identity.load();
            }
            return identity.optedOut;
        }
    }

    public String getDeviceId() {
        synchronized (identity) {
            if (!identity.loaded) {
                identity.load();
            }
            return identity.deviceId;
        }
    }

    public static void recordPeopleMessage(AnalyticsClient client, JSONObject payload) {
        // Message type 2 carries a people record; type 4 stays the identity update.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = payload;
        client.messages.worker.runMessage(message);
    }
}
