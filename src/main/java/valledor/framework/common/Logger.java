/*
 * Thin wrapper over android.util.Log that binds one tag to each instance; create builds the logger
 * and info writes at info level.
 */
package valledor.framework.common;

import android.util.Log;

/**
 * Writes info lines to the Android log under a fixed tag.
 */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public void info(String message) {
        Log.i(tag, message);
    }
}
