/*
 * Marker interface in the settings package; it declares no methods.
 */
package pellevan.settings;

public interface Loader {
}
