/*
 * Thin wrappers over android.util.Log; isDebug is false unless the level of the "TM" tag was
 * lowered to DEBUG or below, since the default level is INFO.
 */
package cn.melsania.framework.task.other;

import android.util.Log;

/**
 * Logging of the task framework; the debug checks are on while the "TM" log tag is loggable at
 * DEBUG.
 */
public class TMLog {

    public static boolean isDebug() {
        return Log.isLoggable("TM", Log.DEBUG);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
