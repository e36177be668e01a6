/*
 * Writes debug-level log lines under the fixed tag pellevan.
 */
package pellevan;

import android.util.Log;

public class DebugLog {
    public static void log(String msg) {
        Log.d("pellevan", msg);
    }
}
