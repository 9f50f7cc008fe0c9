/*
 * Lazily created singleton that posts push messages as system notifications through
 * NotificationManagerCompat and reports notification and badge settings. show builds a
 * notification on POST_CHANNEL_ID whose click and delete actions broadcast back to MessageReceiver
 * with the message attached. In the background it counts the notification into the badge; in the
 * foreground it clears the badge instead. It reads icons from the processor registered with Push,
 * so Push.init must have run first.
 */
package cn.melsania.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.melsania.framework.ProcessDelegate;
import cn.melsania.framework.TrihedronService;
import cn.melsania.push.badge.BadgeCounter;
import cn.melsania.push.receiver.MessageReceiver;

import com.dranoro.xingjing.R;

/**
 * 通知栏管理器
 */
public final class PushNotification {

    @SuppressLint("StaticFieldLeak")
    private static PushNotification INSTANCE;
    private NotificationManagerCompat mManager;

    private PushNotification(Context context) {
        // Uses the application context so the static singleton keeps no Activity reference.
        mManager = NotificationManagerCompat.from(context.getApplicationContext());
    }

    public static synchronized PushNotification getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PushNotification(TrihedronService.provideContext());
        }
        return INSTANCE;
    }

    public boolean areNotificationsEnabled() {
        return mManager != null && mManager.areNotificationsEnabled();
    }

    /**
     * Returns false for an empty id, below Android O, or when the channel does not exist;
     * otherwise returns the channel's own badge setting.
     */
    public boolean canPostChannelShowBadge(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mManager != null) {
                NotificationChannel channel = mManager.getNotificationChannel(channelId);
                if (channel != null) {
                    return channel.canShowBadge();
                }
            }
        }
        return false;
    }

    public void cleanNotification(int notifyId) {
        if (mManager != null) {
            mManager.cancel(notifyId);
        }
    }

    public void show(PushMessage pushMessage, Bitmap bitmap) {
        if (pushMessage == null) {
            return;
        }
        int notifyId = pushMessage.notifyId;
        Context context = TrihedronService.provideContext();
        // Falls back to a default title resource when the message has no title; description may
        // stay null.
        String title = TextUtils.isEmpty(pushMessage.title) ? context.getString(R.string.default_notification_title) : pushMessage.title;
        String description = pushMessage.description;
        Intent clickIntent = new Intent(context, MessageReceiver.class);
        clickIntent.setAction("com.example.push.action.clicked");
        clickIntent.putExtra("p_m_extra_data", pushMessage);
        // Both PendingIntents use notifyId as request code but differ in action, so they stay
        // separate; FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id,
        // so a click or delete carries the latest message for that notifyId.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, notifyId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent deleteIntent = new Intent(context, MessageReceiver.class);
        deleteIntent.setAction("com.example.push.action.delete");
        deleteIntent.putExtra("p_m_extra_data", pushMessage);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notifyId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The large icon falls back to the processor's notificationIcon resource when no bitmap is
        // given.
        NotificationCompat.Builder build = new NotificationCompat.Builder(context, Push.POST_CHANNEL_ID)
                .setSmallIcon(Push.getInstance().getProcessor().notificationSmallIcon())
                .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(context.getResources(), Push.getInstance().getProcessor().notificationIcon()) : bitmap)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(deletePendingIntent);
        boolean background = ProcessDelegate.getInstance().isAppInBackgroundInternal();
        if (background) {
            // DEFAULT_ALL (sound, vibration, lights) in the background; 0 keeps the app silent in
            // the foreground.
            build.setDefaults(Notification.DEFAULT_ALL);
        } else {
            build.setDefaults(0);
        }
        if (background) {
            // Example: if the counter holds 2 for this id, the notification number is 3 and
            // showBadge is given 3.
            int count = BadgeCounter.getInstance().getCountById(notifyId);
            build.setNumber(count + 1);
            build.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            Notification notification = build.build();
            BadgeCounter.getInstance().showBadge(notifyId, Push.POST_CHANNEL_ID, notification, count + 1);
            // Posts only when notifications are enabled for the app.
            showNotification(notifyId, notification);
        } else {
            Notification notification = build.build();
            // In the foreground the badge is cleared unless the badge model is DoNotClearModel.
            if (BadgeCounter.DoNotClearModel != BadgeCounter.getInstance().getBadgeModel()) {
                BadgeCounter.getInstance().clearBadge();
            }
            // The manager is called directly here, without the enabled check that showNotification
            // applies.
            mManager.notify(notifyId, notification);
        }
    }

    public void showNotification(int notificationId, Notification notification) {
        if (mManager != null && mManager.areNotificationsEnabled()) {
            mManager.notify(notificationId, notification);
        }
    }
}
