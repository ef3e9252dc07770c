/*
 * Makes a loader from the registry it is handed.
 */
package loader;

public interface LoaderFactory {
    Loader createDecoder(LoaderRegistry registry);
}
