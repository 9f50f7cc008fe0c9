/*
 * Holds one process-wide switch that TM.crashIf reads on each call; it is volatile, so a change
 * made on any thread is seen by the next check.
 */
package cn.melsania.framework.task;

/**
 * Settings of the task framework.
 */
public class TaskManager {
    private static volatile boolean debugCrashEnabled;

    /**
     * When on, misuse found by the debug checks throws instead of being logged.
     */
    public static boolean isDebugCrashEnabled() {
        return debugCrashEnabled;
    }

    public static void setDebugCrashEnabled(boolean enabled) {
        debugCrashEnabled = enabled;
    }
}
