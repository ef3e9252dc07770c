package loader;

/**
 * The registry a LoaderFactory is given when its loader is made.
 */
public class LoaderRegistry {
}
