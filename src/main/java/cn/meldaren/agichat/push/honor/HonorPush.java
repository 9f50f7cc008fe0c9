/*
 * Implements PushProvider for Honor devices on top of the Honor push SDK. Each instance() call
 * builds a new provider whose constructor takes the context from Push and initialises
 * HonorPushClient. The static isPushSupport combines a manufacturer check with the SDK's own
 * support check. Notification cancelling goes through the system NotificationManager, while the
 * account-level calls only log or do nothing.
 */
package cn.meldaren.agichat.push.honor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.logging.LogHelper;
import app.logging.XlogLogger;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;
import cn.melsania.push.PushProvider;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPush implements PushProvider {
    public static final String TAG = "HonorPush";
    private Context context;

    public static PushProvider instance() {
        return new HonorPush();
    }

    private HonorPush() {
        context = Push.getInstance().getContext();
        HonorPushClient.getInstance().init(context, true);
    }

    /**
     * Returns true only when Build.MANUFACTURER equals "honor" ignoring case and the SDK then
     * reports support. Any throwable from either check is logged with its stack trace and treated
     * as unsupported.
     */
    public static boolean isPushSupport(Context context) {
        try {
            if (TextUtils.equals("HONOR".toLowerCase(), Build.MANUFACTURER.toLowerCase())) {
                return HonorPushClient.getInstance().checkSupportHonorPush(context);
            }

            return false;
        } catch (Throwable throwable) {
            XlogLogger.error(HonorPush.TAG, "e = " + LogHelper.getStackTraceText(throwable));
        }

        return false;
    }


    /**
     * Requests the push token asynchronously. A non-empty token is forwarded to Push for the Honor
     * channel, while a null or empty token and any failure are only logged.
     */
    private void registerToHonor() {
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                XlogLogger.debug(TAG, "token : " + (token == null ? "null" : token));
                if (!TextUtils.isEmpty(token)) {
                    Push.getInstance().token(PushChannel.Honor, token);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc) {
                XlogLogger.error(TAG,"error code = " + errorCode  + " msg = " + errorDesc);
            }
        });
    }

    @Override
    public void cancel(int notificationID) {
        // Both cancel methods do nothing when no context was obtained or the system returns no
        // NotificationManager.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationID);
        }
    }

    @Override
    public void cancelAll() {
        if (context == null) {
            return;
        }

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    @Override
    public void register(String account) {
        XlogLogger.debug(HonorPush.TAG, "Push register account");
    }

    @Override
    public void unregister(String account) {
        XlogLogger.debug(HonorPush.TAG, "Push unregister account");
    }

    @Override
    public void pause(String account) {
    }

    @Override
    public void resume(String account) {
    }

    @Override
    public boolean intentFilter(Intent intent) {
        // Returning false leaves every intent to other handlers.
        return false;
    }
}
