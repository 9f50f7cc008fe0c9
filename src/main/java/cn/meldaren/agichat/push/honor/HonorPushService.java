/*
 * Handles Honor SDK service callbacks: incoming data messages are left to the base class, and a
 * new non-empty token is reported to Push for the Honor channel. After reporting a token, it asks
 * the SDK for the notification center status and asks it to turn the notification center on. Both
 * requests are asynchronous, and their outcomes are only logged.
 */
package cn.meldaren.agichat.push.honor;

import android.text.TextUtils;

import app.logging.XlogLogger;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;

import com.hihonor.push.sdk.HonorMessageService;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class HonorPushService extends HonorMessageService {
    private static final String TAG = "HonorPushService";

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // A null or empty token is ignored, so Push receives only non-empty tokens from this path.
        if (!TextUtils.isEmpty(newToken)) {
            refreshedTokenToServer(newToken);
        }
    }

    private void refreshedTokenToServer(String token) {
        Push.getInstance().token(PushChannel.Honor, token);

        // The status query does not gate the turn-on request below. Both are issued back to back,
        // their callbacks may arrive in either order, and every result is logged at error level.
        HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                XlogLogger.error(TAG, "getNotificationCenterStatus rs = " + status);
            }

            @Override
            public void onFailure(int code, String message) {
                XlogLogger.error(TAG, "getNotificationCenterStatus onFailure code = " + code + ", msg = " + message);
            }
        });

        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                XlogLogger.error(TAG, "turnOnNotificationCenter onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                XlogLogger.error(TAG, "turnOnNotificationCenter onFailure code = " + code + ", msg = " + message);
            }
        });
    }
}
