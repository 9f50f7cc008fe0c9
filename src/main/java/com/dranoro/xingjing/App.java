package com.dranoro.xingjing;

import android.app.ContextProvider;

import androidx.multidex.MultiDexApplication;

import java.io.File;

import app.logging.XlogLogger;

/**
 * MultiDexApplication lets classes beyond the first dex file load at startup.
 */
public final class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ContextProvider.set(this);
        // foreground tracking: ProcessDelegate learns when the app comes to the front or goes back
        registerActivityLifecycleCallbacks(new AppForegroundTracker());
        XlogLogger.initXlog(this, new File(getFilesDir(), "xlog"), getExternalFilesDir("xlog"), "app");
    }
}
