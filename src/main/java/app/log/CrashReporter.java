/*
 * Forwards each throwable to XlogLogger.logException and does nothing else.
 */
package app.log;

import app.logging.XlogLogger;

/**
 * Records exceptions that were caught and not rethrown.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void log(Throwable t) {
        XlogLogger.logException(t);
    }
}
