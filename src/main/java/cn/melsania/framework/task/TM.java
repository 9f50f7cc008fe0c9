/*
 * crashIf does nothing when condition is false. When it is true, it reads TaskManager's flag at
 * that moment, so the result follows the current setting: either a throw or an error-log line
 * under tag "TM".
 */
package cn.melsania.framework.task;

import cn.melsania.framework.task.other.TMLog;

public class TM {
    private static final String TAG = "TM";

    /**
     * Misuse: throws when debug crashes are enabled, otherwise logs.
     */
    public static void crashIf(boolean condition, String msg) {
        if (condition) {
            if (TaskManager.isDebugCrashEnabled()) {
                throw new IllegalStateException(msg);
            }
            TMLog.e(TAG, msg);
        }
    }
}
