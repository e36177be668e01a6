/*
 * Interface with no methods; Registry.setHandler stores an instance of it.
 */
package pellevan.settings;

public interface Handler {
}
