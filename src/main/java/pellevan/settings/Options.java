/*
 * Holds one int fixed at construction, private and without an accessor.
 */
package pellevan.settings;

public class Options {
    private final int value;

    public Options(int value) {
        this.value = value;
    }
}
