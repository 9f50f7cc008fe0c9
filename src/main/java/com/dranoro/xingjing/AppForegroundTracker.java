/*
 * Turns activity start and stop callbacks into app foreground and background changes by counting
 * started activities. When the user moves from one activity to the next, the new one starts before
 * the old one stops. The count therefore goes 1, 2, 1, and no change fires.
 */
package com.dranoro.xingjing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import cn.melsania.framework.ProcessDelegate;

/**
 * Counts started activities: the first one started brings the app to the front, the last one
 * stopped sends it to the back. Each change is set on ProcessDelegate and dispatched to its
 * listeners with the time, the time of the previous change and the time spent in the previous
 * state.
 */
final class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private int started;
    /**
     * Set at construction, so the first change's duration counts from when the tracker was made:
     * created at 1000 ms with a first start at 1500 ms gives 500.
     */
    private long changedAt = SystemClock.elapsedRealtime();

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            change(activity, true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard keeps a stop without a matching start from driving the count
        // negative.
        if (started > 0 && --started == 0) {
            change(activity, false);
        }
    }

    private void change(Activity activity, boolean foreground) {
        long now = SystemClock.elapsedRealtime();
        long previous = changedAt;
        changedAt = now;
        ProcessDelegate.getInstance().setAppInBackground(!foreground);
        ProcessDelegate.getInstance().dispatchAppStatChange(activity, foreground, now, previous, now - previous);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
