package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

/**
 * Stand-in for the Honor push SDK's HonorPushClient (not served by any registry). Push is
 * supported on Honor devices; the token is made once per install and kept in the app's
 * preferences; the notification center status is the app's notification permission.
 */
public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
        this.context = context.getApplicationContext();
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(-1, "not initialized");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // The Honor SDK gets the token from its push service; this stub makes a random one
            // locally and calls back before returning.
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        if (context == null) {
            callback.onFailure(-1, "not initialized");
            return;
        }
        callback.onSuccess(NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        if (context == null) {
            callback.onFailure(-1, "not initialized");
            return;
        }
        callback.onSuccess(null);
    }
}
