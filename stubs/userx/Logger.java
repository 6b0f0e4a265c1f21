/*
 * Stand-in for the analytics SDK's logger (not served): writes to android.util.Log.
 */
package userx;

import android.util.Log;

public final class Logger {
    private static final String TAG = "UserX";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void exception(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
