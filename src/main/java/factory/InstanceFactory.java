/*
 * Creates and returns a state object.
 */
package factory;

public interface InstanceFactory {
    Object createState();
}
