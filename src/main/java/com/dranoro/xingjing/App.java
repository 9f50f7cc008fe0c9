package com.dranoro.xingjing;

import android.app.ContextProvider;

import androidx.multidex.MultiDexApplication;

import java.io.File;

import app.log.LogCollector;
import app.logging.XlogLogger;
import upload.LogUploader;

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
        File logDir = getExternalFilesDir("xlog");
        XlogLogger.initXlog(this, new File(getFilesDir(), "xlog"), logDir, "app");
        // uploads the last finished daily log
        new LogCollector(logDir.getAbsolutePath(), new LogUploader()).start(this);
    }
}
