/*
 * Acts as the app's PushProcessor and foreground listener: it routes push events by state, shows
 * notifications with optional images and handles token registration. The single instance registers
 * with ProcessDelegate when it is constructed. It clears all notifications and the badge 500 ms
 * after construction and on every foreground event. Image download, delayed clearing and token
 * reporting run on the shared PHT thread. Token reporting removes and reposts one stored Runnable,
 * so a burst of calls collapses into one registerToken on PushTraceManager.
 */
package com.dranoro.xingjing.imbase.socket;

import android.app.Activity;
import android.app.ContextProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.melsania.framework.ProcessDelegate;
import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;
import cn.melsania.push.PushProcessor;
import cn.melsania.push.badge.BadgeCounter;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.logging.XlogLogger;

import app.account.AppInfo;

import androidx.core.app.NotificationManagerCompat;

public final class PushManager implements PushProcessor, ProcessDelegate.OnAppForegroundChangeListener {
    public static final int MAX_PUSH_SIFT_COUNT = 1000;
    public static final int MAX_SIFT_COUNT = 500;
    private static final int IMG_BG_LOAD_SERVICE_BY_JUMP = 1;
    private static final int IMG_BG_LOAD_SERVICE = 2;
    private static final int MAX_MEM_SIFT_COUNT = 20;

    @NotNull
    public static final String TAG = "PushManager";

    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    private static final PushManager instance = new PushManager();

    /**
     * Records the ids of shown pass-through messages. Once it holds more than 20, the oldest is
     * dropped before each add, so it holds at most 21, below its capacity of 40, and add never
     * throws.
     */
    @NotNull
    private static final ArrayBlockingQueue<String> memSift = new ArrayBlockingQueue<>(MAX_MEM_SIFT_COUNT * 2);

    /**
     * Guards cleanup so the listener is removed from ProcessDelegate at most once.
     */
    private boolean isListenerRegistered;

    /**
     * Kept as a single field so remove() can cancel a pending post by reference before it is
     * posted again.
     */
    @NotNull
    private final Runnable register;

    @NotNull
    public static PushManager getInstance() {
        return instance;
    }

    public PushManager() {
        this.register = () -> registerTraceToken();
        
        ProcessDelegate.getInstance().registerListener(this);
        isListenerRegistered = true;

        // Clearing waits 500 ms and runs on the PHT thread rather than inside the constructor.
        PushHandlerThread.INSTANCE.getInstance().postDelayed(() -> {
            clearAllNotificationsAndBadge();
        }, 500);
    }

    /**
     * Cancels every notification of this app and resets the badge count. Without a context it does
     * nothing, and any exception is logged, not thrown.
     */
    private final void clearAllNotificationsAndBadge() {
        try {
            Context context = getContext();
            if (context != null) {
                NotificationManagerCompat.from(context).cancelAll();
                XlogLogger.debug(TAG, "clearAllNotificationsAndBadge: All notifications cleared");
                BadgeCounter.getInstance().clearBadge();
                XlogLogger.debug(TAG, "clearAllNotificationsAndBadge: Badge cleared");
            }
        } catch (Exception e) {
            XlogLogger.error(TAG, "clearAllNotificationsAndBadge error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The prefix comes from the state (1 receive through, 2 receive, 3 click, 4 delete) unless
     * action is non-empty. Any other state without an action appends the word null.
     */
    private final void recordLog(int state, String action, String result) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(action) ? state == 1 ? "receive through:" : state == 2 ? "receive:" : state == 3 ? "click:" : state == 4 ? "delete:" : null : action).append(" ");
        sb.append(result);
        XlogLogger.debug(TAG, sb.toString());
    }

    private static final void registerTraceToken() {
        PushTraceManager.INSTANCE.registerToken();
    }

    /**
     * Cancels a pending register run and schedules a new one 5000 ms later. Tokens arriving at 0 s
     * and 3 s therefore cause a single registration at 8 s.
     */
    private final void reportToken() {
        PushHandlerThread.INSTANCE.getInstance().remove(this.register);
        PushHandlerThread.INSTANCE.getInstance().postDelayed(this.register, 5000);
    }

    public final void cleanup() {
        if (this.isListenerRegistered) {
            ProcessDelegate.getInstance().removeListener(this);
            this.isListenerRegistered = false;
        }
    }

    @Override
    @Nullable
    public Context getContext() {
        return ContextProvider.get();
    }

    /**
     * Reports 1 for background and -1 for foreground, not 0 and 1.
     */
    @Override
    public int isInBackground() {
        return ProcessDelegate.getInstance().isAppInBackgroundInternal() ? 1 : -1;
    }

    /**
     * Without an image URL the notification is shown at once, on the calling thread, with no
     * bitmap and image state 0. Otherwise the download and decoding happen on the PHT thread.
     */
    public final void loadPushImg(@NotNull PushMessage message, @Nullable OnPushImgLoadListener listener) {
        Intrinsics.checkNotNullParameter(message, "message");
        String imageUrl = message.imageUrl;
        if (imageUrl == null || imageUrl.length() == 0) {
            XlogLogger.debug(TAG, "no img " + message.id);
            CustomPushNotification.INSTANCE.show(message, null, 0);
            return;
        }
        XlogLogger.debug(TAG, "have img " + message.id + " >>> " + message.imageUrl);
        // The image is fetched on the push thread; a failed load still shows the notification,
        // without the image.
        PushHandlerThread.INSTANCE.getInstance().post(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(imageUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                message.imgError = e.getMessage();
                XlogLogger.error(TAG, "img load failed " + message.id + " " + e.getMessage());
            }
            // decodeStream returns null for data it cannot decode without throwing, so that case
            // is IMG_FAIL with imgError left unset.
            int imgState = bitmap != null ? CustomPushNotification.IMG_SUCCESS : CustomPushNotification.IMG_FAIL;
            // The listener gets the result before the notification is shown.
            if (listener != null) {
                listener.onLoaded(message, bitmap, imgState);
            }
            CustomPushNotification.INSTANCE.show(message, bitmap, imgState);
        });
    }

    @Override
    public int notificationIcon() {
        return com.dranoro.xingjing.R.drawable.notification_icon;
    }

    @Override
    public int notificationSmallIcon() {
        return com.dranoro.xingjing.R.drawable.notification_icon;
    }

    @Override
    public void onBackground(@Nullable Activity activity, long timestamp, long previousTimestamp, long duration) {
    }

    @Override
    public void onForeground(@Nullable Activity activity, long timestamp, long previousTimestamp, long duration) {
        XlogLogger.debug(TAG, "onForeground: App entered foreground, clearing notifications and badge");
        clearAllNotificationsAndBadge();
    }

    /**
     * Type 999 messages only go to PushTraceManager as received and skip all state handling. State
     * 1 shows a pass-through notification if the message allows one, 3 marks the message read and
     * dispatches it, 4 marks it read, and any other state is only logged.
     */
    @Override
    public void post(int state, @Nullable String source, @NotNull PushMessage message) {
        Intrinsics.checkNotNullParameter(message, "message");
        recordLog(state, null, message);
        if (message.type == 999) {
            PushTraceManager.INSTANCE.reportMsgReceive(message);
            return;
        }
        if (state != 1) {
            if (state != 3) {
                if (state == 4)
                    onReadNotify(message);
                return;
            } else {
                onReadNotify(message);
                PushMessageDispatch.INSTANCE.dispatchArrivedMessage(source, message);
            }
        } else {
            if (!message.showPassThroughNotify) {
                return;
            }
            // display is reset to 0 before pre-show tracking and image loading.
            message.display = 0;
            ArrayBlockingQueue<String> queue = memSift;
            if (queue.size() > MAX_MEM_SIFT_COUNT) {
                queue.poll();
            }
            queue.add(message.id);
            PushTraceManager.INSTANCE.recordPushPreShow(message);
            loadPushImg(message, null);
            if (!TextUtils.isEmpty(message.id)) return;
        }
    }

    /**
     * Registers with the push library under the member id, and a member id of 0 or less registers
     * nothing. Any Throwable is logged and swallowed.
     */
    public final void register() {
        try {
            long memId = AppInfo.INSTANCE.getMemId();
            if (memId > 0) {
                Push.getInstance().register(String.valueOf(memId));
            }
        } catch (Throwable th) {
            th.printStackTrace();
            XlogLogger.error(TAG, "pipeline register exception:" + th.getMessage());
        }
    }

    /**
     * With no push token yet, the library is asked to register. Once a token exists, trace
     * registration runs right away on the PHT thread and replaces any pending delayed run.
     */
    public final void registerToken() {
        if (Push.getPushToken().isEmpty()) {
            register();
            return;
        }
        PushHandlerThread.INSTANCE.getInstance().remove(this.register);
        PushHandlerThread.INSTANCE.getInstance().post(this.register);
    }

    /**
     * Both arguments are ignored: the log reads the token back from Push, and reporting goes
     * through the 5000 ms delay in reportToken.
     */
    @Override
    public void token(@Nullable String pushToken, @Nullable String deviceId) {
        recordLog(-1, "register:", "mid:" + AppInfo.INSTANCE.getMemId() + " with " + Push.getPushToken());
        reportToken();
    }

    @Override
    public void trace(@NotNull String channel, @NotNull String trace, @NotNull JSONObject json) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(trace, "trace");
        Intrinsics.checkNotNullParameter(json, "json");
        try {
            switch (channel.hashCode()) {
                case 3309:
                    if (channel.equals("gt")) break;
                    break;
                case 3343:
                    if (channel.equals("hw")) break;
                    break;
                case 3476:
                    if (channel.equals("ma")) break;
                    break;
                case 3484:
                    if (channel.equals("mi")) break;
                    break;
                case 3501:
                    if (channel.equals("mz")) break;
                    break;
                case 3553:
                    if (channel.equals("op")) break;
                    break;
                case 3620012:
                    if (channel.equals("vivo")) break;
                    break;
                case 101200:
                    if (channel.equals("fcm")) break;
                    break;
                case 1090413235:
                    if (channel.equals("work_pull")) break;
                    break;
                case 3903:
                    if (channel.equals("zy")) break;
                    break;
            }

            if (Intrinsics.areEqual("arrived", trace)) {
                JSONObject recvCallback = json.optJSONObject("recv_cb");
            }
            else if (Intrinsics.areEqual("token_error", trace)) {
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Trace registration is cleared before the library unregistration, and the library call is
     * skipped for a member id of 0 or less.
     */
    public final void unregister() {
        PushTraceManager.INSTANCE.clearRegistration();
        long memId = AppInfo.INSTANCE.getMemId();
        if (memId > 0) {
            Push.getInstance().unregister(String.valueOf(memId));
        }
    }

    private final void onReadNotify(PushMessage message) {
    }

    /**
     * A null message or null content logs an empty msg and type -1.
     */
    private final void recordLog(int state, String action, PushMessage message) {
        String prefix;
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(action)) {
            prefix = state == 1 ? "receive through:" : state == 2 ? "receive:" : state == 3 ? "click:" : state == 4 ? "delete:" : null;
        } else {
            prefix = action;
        }
        sb.append(prefix).append(" ");
        String contentText = "";
        int type = -1;
        if (message != null) {
            JSONObject content = message.content;
            if (content != null) {
                String text = content.toString();
                if (text != null) {
                    contentText = text;
                }
            }
            type = message.type;
        }
        sb.append("msg:" + contentText).append(" ");
        sb.append("type:" + type);
        XlogLogger.debug(TAG, sb.toString());
    }

    /**
     * Its getInstance returns the same object as the static getInstance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final PushManager getInstance() {
            return PushManager.instance;
        }
    }

}
