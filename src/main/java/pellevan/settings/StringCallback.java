/*
 * One-method callback interface that receives a single string value.
 */
package pellevan.settings;

public interface StringCallback {
    void invoke(String value);
}
