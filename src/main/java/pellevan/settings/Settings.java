/*
 * Empty class whose one shared instance is the DEFAULT constant.
 */
package pellevan.settings;

public class Settings {
    public static final Settings DEFAULT = new Settings();
}
