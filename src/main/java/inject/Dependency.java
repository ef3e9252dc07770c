/*
 * Has no members; DeliveryRuntime keeps four of these as dependencies.
 */
package inject;

public class Dependency {
}
