/*
 * Exercises the people side of the analytics client under Robolectric. Each test calls the kind 0
 * ChannelHandler built around a fresh client, then checks the messages in the client's queue and
 * the SharedPreferences file analytics.token-1. The tests expect identify to save the id and queue
 * a type 4 identity update. Each people operation should queue one type 2 payload under its
 * operator key. The envelope should carry $distinct_id and $user_id only after identify, and
 * nothing should be queued once the client has opted out.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsClient;
import analytics.IdentityStore;
import analytics.IdentityUpdate;

import android.content.Context;
import android.os.Message;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The token names the preferences file, analytics.token-1, which the tests open directly.
     */
    private final AnalyticsClient client = new AnalyticsClient(context, "token-1");
    private final ChannelHandler people = new ChannelHandler(client, 0);

    private JSONObject lastPayload() {
        // Reads the newest message; an empty queue makes get(-1) throw IndexOutOfBoundsException,
        // which fails the test.
        Message message = client.messages.queue.get(client.messages.queue.size() - 1);
        assertEquals(2, message.what);
        return (JSONObject) message.obj;
    }

    @Test
    public void identifyStoresTheIdAndQueuesAnIdentityUpdate() {
        ChannelHandler.identify(people, "user-7");

        // A separate store over the same file shows the id was saved to preferences and not only
        // held in memory.
        IdentityStore reloaded = new IdentityStore(context.getSharedPreferences("analytics.token-1", Context.MODE_PRIVATE));
        reloaded.load();
        assertEquals("user-7", reloaded.distinctId);
        assertTrue(reloaded.hadPersistedDistinctId);
        // Index 0: identify is expected to queue the identity update as the first message.
        Message message = client.messages.queue.get(0);
        assertEquals(4, message.what);
        IdentityUpdate update = (IdentityUpdate) message.obj;
        assertEquals("user-7", update.distinctId);
        assertEquals("token-1", update.token);
    }

    @Test
    public void eachPeopleOperationQueuesItsPayloadUnderItsKey() throws Exception {
        people.setProperties(new JSONObject().put("plan", "pro"));
        assertEquals("pro", lastPayload().getJSONObject("$set").get("plan"));
        people.appendProperty("a", "list");
        assertEquals("a", lastPayload().getJSONObject("$append").get("list"));
        people.removeProperty("b", "list");
        assertEquals("b", lastPayload().getJSONObject("$remove").get("list"));
        people.incrementProperties(Collections.singletonMap("visits", 2));
        assertEquals(2, lastPayload().getJSONObject("$add").get("visits"));
        people.unionProperty("tags", new JSONArray().put("x"));
        assertEquals("x", lastPayload().getJSONObject("$union").getJSONArray("tags").get(0));
        people.unsetProperty("plan");
        assertEquals("plan", lastPayload().getJSONArray("$unset").get(0));
        // Six operations each queue one message, so the count is 6.
        assertEquals(6, client.messages.queue.size());
    }

    @Test
    public void theEnvelopeCarriesTheIdentityOnlyOnceIdentified() throws Exception {
        people.unsetProperty("plan");
        JSONObject anonymous = lastPayload();
        assertEquals("token-1", anonymous.get("$token"));
        assertTrue(anonymous.getLong("$time") > 0);
        assertFalse(anonymous.getBoolean("$had_persisted_distinct_id"));
        assertEquals(client.getDeviceId(), anonymous.get("$device_id"));
        assertTrue(anonymous.has("$mp_metadata"));
        assertFalse(anonymous.has("$distinct_id"));
        assertFalse(anonymous.has("$user_id"));

        ChannelHandler.identify(people, "user-7");
        people.unsetProperty("plan");
        JSONObject identified = lastPayload();
        assertEquals("user-7", identified.get("$distinct_id"));
        assertEquals("user-7", identified.get("$user_id"));
    }

    @Test
    public void setStartsFromDeviceInfoAndTheCallersKeyWins() throws Exception {
        // These entries are added after construction, which shows set reads deviceInfo at call
        // time: the caller's $model replaces the stored value, while the added $brand is kept.
        client.deviceInfo.put("$model", "device");
        client.deviceInfo.put("$brand", "maker");
        people.setProperties(new JSONObject().put("$model", "mine"));

        JSONObject set = lastPayload().getJSONObject("$set");
        assertEquals("mine", set.get("$model"));
        assertEquals("maker", set.get("$brand"));
    }

    @Test
    public void anOptedOutClientQueuesNothing() throws Exception {
        // Saved before any people call; the test relies on the client's store loading after this
        // save, because hasOptedOut loads lazily.
        IdentityStore stored = new IdentityStore(context.getSharedPreferences("analytics.token-1", Context.MODE_PRIVATE));
        stored.load();
        stored.optedOut = true;
        stored.save();

        people.setProperties(new JSONObject().put("plan", "pro"));
        people.appendProperty("a", "list");
        people.removeProperty("b", "list");
        people.incrementProperties(Collections.singletonMap("visits", 2));
        people.unionProperty("tags", new JSONArray());
        people.unsetProperty("plan");
        assertTrue(client.messages.queue.isEmpty());
    }
}
