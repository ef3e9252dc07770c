package analytics;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the messages handed to its worker, in arrival order.
 */
public class MessageQueue {
    public final List<Message> queue = new ArrayList<>();
    public final Worker worker = new Worker();

    public class Worker {
        public void runMessage(Message message) {
            // A copy keeps what and obj even after the sender recycles its message.
            queue.add(Message.obtain(message));
        }
    }
}
