package analytics;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session id for the client, and a sequence number counted apart for events and for people
 * records.
 */
public class SessionMetadata {
    private final String sessionId = UUID.randomUUID().toString();
    private long eventSequence;
    private long peopleSequence;

    public synchronized JSONObject getMetadata(boolean isEvent) throws JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("$session_id", sessionId);
        metadata.put("$sequence", isEvent ? eventSequence++ : peopleSequence++);
        return metadata;
    }
}
