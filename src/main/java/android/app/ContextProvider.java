/*
 * Keeps one process-wide context: set stores the argument's application context rather than the
 * argument itself, and get returns null until set runs.
 */
package android.app;

import android.content.Context;

/**
 * Holds the application context, which App.onCreate sets before any part reads it.
 */
public final class ContextProvider {
    private static volatile Context context;

    private ContextProvider() {
    }

    public static void set(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
