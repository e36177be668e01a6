/*
 * Single-method interface whose one argument is a path string.
 */
package pellevan.bridge.unity;

/** Implemented by the game engine: told where the settings file is. */
public interface SayKitBridgeCallback {
    void onRemoteConfigUpdated(String configPath);
}
