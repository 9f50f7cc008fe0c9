/*
 * Receives HMS push callbacks and turns them into PushMessage objects for the shared Push
 * singleton. Notification taps arrive in onEvent with the message as a JSON array string; the
 * tapped notification is cancelled, then the payload of the first element is parsed and posted
 * with code 3. Pass-through messages arrive in onPushMsg as UTF-8 JSON bytes whose content field
 * holds the message JSON, and are posted with code 1. Only the two-argument token callback
 * forwards the token to Push. Parse failures are caught and logged, not thrown.
 */
package com.solvevio.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.logging.XlogLogger;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;
import cn.melsania.push.PushMessage;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * android接入第三方push推送
 */
public class HuaweiMessageReceiver extends PushReceiver {

    /**
     * 通知栏消息点击事件从 onEvent 方法回调
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            try {
                // -1 means the extras carried no notify id, so nothing is cancelled; any other id
                // dismisses that notification.
                int notifyId = extras.getInt("pushNotifyId", -1);
                if (-1 != notifyId) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(notifyId);
                    }
                }

                String pushMsg = extras.getString("pushMsg");
                XlogLogger.debug("Huawei",pushMsg);

                // A string that is not a JSON array throws here and is logged in the catch below,
                // so nothing is posted.
                JSONArray array = new JSONArray(pushMsg);
                if(array.length()>0) {
                    JSONObject object = array.getJSONObject(0);
                    // Only the first element is read; its payload is itself a JSON string, so it
                    // is parsed a second time.
                    String payload = object.getString("payload");
                    PushMessage message = PushMessage.commonParser(new JSONObject(payload), PushChannel.Huawei);
                    Push.getInstance().post(3, PushChannel.Huawei, message);
                } else{
                    Push.getInstance().livingLog("payloads is empty");
                }

            } catch (Exception e) {
                e.printStackTrace();
                XlogLogger.error("Huawei",e);
            }
        }
    }

    /**
     * 透传消息是从 onPushMsg 方法回调
     */
    @Override
    public void onPushMsg(Context context, byte[] msg, String extras) {
        try {
            String pushMsg = new String(msg, "UTF-8");
            JSONObject content = new JSONObject(pushMsg);

            // getString throws when content is missing, which skips posting; an empty content
            // string is skipped by the check below.
            String contentStr = content.getString("content");
            if(!TextUtils.isEmpty(contentStr)){
                JSONObject object = new JSONObject(contentStr);
                PushMessage message = PushMessage.commonParser(object, PushChannel.Huawei);
                if(message!=null){
                    Push.getInstance().post(1, PushChannel.Huawei, message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after parsing on every path, because the catch above swallows parse errors.
        super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        XlogLogger.debug("Huawei","onToken:"+token);
        XlogLogger.debug("Huawei","onToken:"+extras);
    }

    /**
     * Unlike the Bundle overload above, which only logs, this overload hands the token to Push.
     */
    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Push.getInstance().token(PushChannel.Huawei, token);
    }
}
