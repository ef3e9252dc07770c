/*
 * Receives the finished task in onComplete.
 */
package tasks;

public interface CompletionListener {
    void onComplete(PendingTask task);
}
