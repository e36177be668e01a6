/*
 * Marker interface in the settings package that declares no methods.
 */
package pellevan.settings;

public interface Monitor {
}
