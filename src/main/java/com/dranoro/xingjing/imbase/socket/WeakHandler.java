/*
 * Forwards each call to one Handler on the given looper. removeCallbacks matches by instance, so a
 * caller must keep the Runnable it posted; post returns false when the looper is quitting.
 */
package com.dranoro.xingjing.imbase.socket;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to a looper, as badoo's android-weak-handler WeakHandler does (that library is
 * not served): post, postDelayed and removeCallbacks of one exact runnable.
 */
public class WeakHandler {
    private final Handler handler;

    public WeakHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
