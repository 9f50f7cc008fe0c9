package com.dranoro.xingjing;

import androidx.multidex.MultiDexApplication;

/**
 * MultiDexApplication lets classes beyond the first dex file load at startup.
 */
public final class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
