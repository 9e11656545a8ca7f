/*
 * Writes error-level messages to the Android log, with the caller's tag, through one shared
 * instance.
 */
package unnamed;

import android.util.Log;

public final class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() { return INSTANCE; }
    public void logError(String tag, String message) { Log.e(tag, message); }
}
