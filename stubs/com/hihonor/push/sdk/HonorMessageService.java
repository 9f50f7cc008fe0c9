package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Honor push SDK's HonorMessageService (not served by any registry). The Honor
 * push service starts it with a new token (extra "push_token") or a data message (extras "msg_id",
 * "data"); it hands them to onNewToken and onMessageReceived.
 */
public abstract class HonorMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("push_token")) {
                onNewToken(intent.getStringExtra("push_token"));
            } else if (intent.hasExtra("data")) {
                onMessageReceived(new HonorPushDataMsg(intent.getLongExtra("msg_id", 0), intent.getStringExtra("data")));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
