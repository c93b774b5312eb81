/*
 * Thin wrappers over android.util.Log that build each message with String.format in
 * Locale.ENGLISH, so numbers are formatted the same whatever the device language. log writes at
 * info level and print at debug level.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * Formatted logging to logcat. A format that does not match its arguments logs the raw format.
 */
public class LogUtil {
    private static String format(String fmt, Object... args) {
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void log(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    public static void print(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }
}
