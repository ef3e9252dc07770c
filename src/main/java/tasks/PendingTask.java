package tasks;

/**
 * A task that a CompletionListener is told of once it completes.
 */
public class PendingTask {
}
