/*
 * Keeps one Paladin per process in a static field, created on first need and shared by starts and
 * token resets. The static lock guards that field for paladin(), resetToken and onDestroy.
 */
package com.dranoro.xingjing.imbase.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive service of the long connection. Each start (the first one and the keep-alive
 * scheduler's restarts) makes sure the process's Paladin client is connected, unless the service
 * was told to stop.
 */
public class PaladinService extends Service {
    private static volatile boolean sShouldStopService;
    private static Paladin sPaladin;

    public static void setShouldStopService(boolean shouldStop) {
        sShouldStopService = shouldStop;
    }

    /** The account's token changed: the connection syncs again with the new one. */
    public static synchronized void resetToken() {
        if (sPaladin != null) {
            sPaladin.reconnect();
        }
    }

    static synchronized Paladin paladin() {
        if (sPaladin == null) {
            sPaladin = new Paladin();
        }
        return sPaladin;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the stop flag set, the service ends, and NOT_STICKY keeps the system from
        // recreating it after a kill.
        if (sShouldStopService) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated starts do not reconnect, since Paladin.start returns early while a connection
        // or retry exists; STICKY has the system restart the service after a kill.
        paladin().start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sShouldStopService) {
            synchronized (PaladinService.class) {
                if (sPaladin != null) {
                    sPaladin.stop();
                    sPaladin = null;
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
