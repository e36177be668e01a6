/*
 * Marker interface in the settings package with no declared methods.
 */
package pellevan.settings;

public interface Reporter {
}
