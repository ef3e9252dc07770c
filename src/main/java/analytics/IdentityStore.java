package analytics;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the distinct id, the opt-out flag and the anonymous device id in SharedPreferences.
 */
public class IdentityStore {
    private final SharedPreferences preferences;
    public boolean loaded;
    public String distinctId;
    public boolean hadPersistedDistinctId;
    public boolean optedOut;
    public String deviceId;

    public IdentityStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void load() {
        distinctId = preferences.getString("distinct_id", null);
        hadPersistedDistinctId = distinctId != null;
        optedOut = preferences.getBoolean("opted_out", false);
        deviceId = preferences.getString("device_id", null);
        // The device id is made once and kept from then on.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            save();
        }
        loaded = true;
    }

    public void save() {
        preferences.edit()
                .putString("distinct_id", distinctId)
                .putBoolean("opted_out", optedOut)
                .putString("device_id", deviceId)
                .apply();
    }
}
