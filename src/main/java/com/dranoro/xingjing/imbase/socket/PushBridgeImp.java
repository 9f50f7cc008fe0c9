/*
 * Implements the PushBridge callbacks for the push library by answering two state queries and
 * assembling event fields. Background state comes from ProcessDelegate and notification permission
 * from NotificationManagerCompat, and both are read again on each call. The two action methods
 * gather keyed fields about a push into a local map. actionReportFcmPush also derives a display
 * code from the report type, the background state and the permission.
 */
package com.dranoro.xingjing.imbase.socket;

import android.app.ContextProvider;
import android.text.TextUtils;

import cn.melsania.framework.ProcessDelegate;
import cn.melsania.push.PushBridge;
import cn.melsania.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.logging.LogHelper;

import androidx.core.app.NotificationManagerCompat;

public final class PushBridgeImp implements PushBridge {
    @Override
    public void onFcmServiceReceived(@Nullable String appId, @Nullable Long appType, @Nullable String clientOp) {
    }

    @Override
    public boolean isInBackground() {
        return ProcessDelegate.getInstance().isAppInBackgroundInternal();
    }

    /**
     * Reads the app-level notification switch through the context from ContextProvider, so a
     * change by the user shows up on the next call.
     */
    @Override
    public boolean hasPushPermission() {
        return NotificationManagerCompat.from(ContextProvider.get()).areNotificationsEnabled();
    }

    /**
     * The three non-null checks throw before any work, so an empty string is accepted but a null
     * is not.
     */
    @Override
    public void actionAboutWorkManager(@NotNull String fromFlagInData, @NotNull String receiveType, boolean manualInvoke, @NotNull String msgId) {
        Intrinsics.checkNotNullParameter(fromFlagInData, "fromFlagInData");
        Intrinsics.checkNotNullParameter(receiveType, "receiveType");
        Intrinsics.checkNotNullParameter(msgId, "msgId");
        try {
            Map<String, Object> map = new HashMap<>();
            // An empty receiveType leaves the wm_pull_push_flag key out instead of storing an
            // empty value.
            if (!TextUtils.isEmpty(receiveType)) {
                map.put("wm_pull_push_flag", receiveType);
            }
            map.put("wm_from_channel", fromFlagInData);
            map.put("is_background", ProcessDelegate.getInstance().isAppInBackgroundInternal());
            // The message id is recorded only when the call was not manual, and an empty id is
            // stored as an empty string.
            if (!manualInvoke) {
                map.put("push_msg_id", TextUtils.isEmpty(msgId) ? "" : msgId);
            }
        } catch (Exception e) {
            LogHelper.error(e);
        }
    }

    /**
     * Nothing is gathered unless both the message and its JSON content are present, and the
     * display fields further depend on a recv_cb object inside that content.
     */
    @Override
    public void actionReportFcmPush(@Nullable PushMessage pushMessage, int reportType, int displayResult, @Nullable String extraTag) {
        // Starts true and turns false only in the real-show branch, when the app is in the
        // background without notification permission.
        boolean hasPermission = true;
        if ((pushMessage != null ? pushMessage.content : null) != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("push_post_id", pushMessage.id);
            map.put("push_real_channel", pushMessage.reportRealChannel);
            if (extraTag != null) {
                map.put("push_extra_tag", extraTag);
            }
            CharSequence fcmMsgIdClient = PushMessage.getFcmMsgIdClient(pushMessage.content);
            if (fcmMsgIdClient != null && fcmMsgIdClient.length() > 0) {
                map.put("fcm_msg_id_from_client", fcmMsgIdClient);
            }
            JSONObject recvCallback = pushMessage.content.optJSONObject("recv_cb");
            // Background state is read once, so every field below uses the same value.
            boolean isAppInBackgroundInternal = ProcessDelegate.getInstance().isAppInBackgroundInternal();
            if (recvCallback != null) {
                JSONObject callbackData = recvCallback.optJSONObject("data");
                if (callbackData != null) {
                    map.put("cbdata", callbackData);
                    map.put("recv_ts", System.currentTimeMillis());
                    if (isAppInBackgroundInternal) {
                        map.put("background", 1);
                    }
                }
                // Pre-show display code: -2 in the foreground, otherwise 1 with notification
                // permission and -1 without. For example, an app in the background with
                // notifications disabled gets -1.
                if (reportType == PushBridge.TYPE_PRE_SHOW) {
                    if (!isAppInBackgroundInternal) {
                        map.put("display", -2);
                    } else {
                        int display = -1;
                        if (hasPushPermission()) {
                            display = 1;
                        }
                        map.put("display", display);
                    }
                } else if (reportType == PushBridge.TYPE_REAL_SHOW) {
                    // Real-show uses the same display codes as pre-show and also stores
                    // displayResult as img_status.
                    if (isAppInBackgroundInternal) {
                        if (!hasPushPermission()) {
                            hasPermission = false;
                        }
                        map.put("display", hasPermission ? 1 : -1);
                    } else {
                        map.put("display", -2);
                    }
                    map.put("img_status", displayResult);
                }
            }
        }
    }
}
