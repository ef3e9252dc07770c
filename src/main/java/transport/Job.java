/*
 * Has no members; DeliveryRuntime keeps two in its jobs array.
 */
package transport;

public class Job {
}
