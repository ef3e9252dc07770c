package contract;

/**
 * Marks a component.
 */
public interface Component {
}
