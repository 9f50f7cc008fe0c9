/*
 * Sets the app icon badge count. setBadgeCount dispatches on Build.BRAND: two brand groups get
 * launcher-specific broadcast or content-provider calls keyed by the app's launcher activity, and
 * every other brand goes through setDefaultNotificationBadge. That path posts or cancels a
 * notification with the fixed BADGE id and, when ROM.isMIUI() is true, writes the count into the
 * notification by reflection. Each launcher call catches its exceptions, logs them with XlogLogger
 * and reports false instead of throwing; clear() reaches the same dispatch with count 0.
 */
package cn.melsania.push.badge;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.melsania.framework.TrihedronService;
import cn.melsania.push.Push;
import cn.melsania.push.PushNotification;
import cn.melsania.push.ROM;
import cn.melsania.push.receiver.MessageReceiver;

import java.util.ArrayList;
import java.util.List;

import app.logging.XlogLogger;

/**
 * 角标设置的原理与兼容
 */
class BadgeCompat {
    /**
     * Log tag for the error paths.
     */
    private static final String tag = "BadgeCompat";
    /**角标通知使用的通知ID*/
    static final int BADGE = 2449;

    public BadgeCompat() {
    }

    public static void clear() {
        // With a null channel and notification, the default path only cancels the BADGE
        // notification; the two brand-specific paths instead send a count of 0 to the launcher.
        setBadgeCount(TrihedronService.provideContext(), null, null, 0);
    }

    /**
     * 获取应用入口的类名
     * @param context
     * @return 没有入口时返回空字符串
     */
    private static String getLauncherClassName(Context context) {
        // Returns "" rather than null so callers can test the result with TextUtils.isEmpty.
        ComponentName componentName = getLauncherComponentName(context);
        if (componentName == null)
            return "";
        else
            return componentName.getClassName();
    }

    /**
     * 获取应用入口的组件名
     * @param context
     * @return
     */
    private static ComponentName getLauncherComponentName(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, which
        // leaves componentName null.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = null;
        if (intent != null)
            componentName = intent.getComponent();
        return componentName;
    }

    /**
     * 设置应用角标
     *
     * @param context 上下文
     * @param channelId 通知渠道ID
     * @param notification 通知
     * @param count 角标数
     * @return true 角标设置成功
     */
    public static boolean setBadgeCount(Context context,
                                        String channelId,
                                        @Nullable Notification notification,
                                        int count) {
        boolean flag;
        // Negative counts and a null context return false without touching any launcher.
        if (count < 0 || context == null) {
            flag = false;
        } else {
            String brand = Build.BRAND;
            XlogLogger.debug("Badge", "Badge in " + brand+" in channelId:"+channelId);
            // BRAND is lowercased, so any casing of the case labels matches.
            switch (brand.toLowerCase()) {
                case "samsung":
                    flag = setSamsungBadge(context, count);
                    break;
                case "huawei":
                case "honor":
                    flag = setHuaweiBadge(context, count);
                    break;
                default:
                    flag = setDefaultNotificationBadge(context,channelId, notification, count);
                    break;
            }
        }
        return flag;
    }

    /**
     * 设置默认的通知角标
     * @param context
     * @param notification
     * @param count
     * @return
     */
    private static boolean setDefaultNotificationBadge(Context context,String channelId, @Nullable Notification notification, int count) {
        //清除角标
        if (count < 1) {
            // Clearing always cancels the app's own badge notification, whether or not a caller
            // notification was given.
            PushNotification.getInstance().cleanNotification(BADGE);
            // The reflective count reset is applied only to a notification supplied by the caller;
            // nothing is posted here.
            if (notification != null && ROM.isMIUI()) {
                setXiaomiBadge(0, notification);
            }
        } else if (notification != null) {
            // A caller notification is not posted by this method: on MIUI its count is set by
            // reflection for the caller to post, and on other systems only channel permission is
            // checked.
            if (ROM.isMIUI()) {
                setXiaomiBadge(count, notification);
            } else {
                // This is the only place this method can return false: it returns whether the
                // channel may show a badge.
                return PushNotification.getInstance().canPostChannelShowBadge(channelId);
            }
        } else {
            // Without a caller notification, the method builds and posts its own summary
            // notification, but only when the channel allows badges or the system is MIUI.
            if (PushNotification.getInstance().canPostChannelShowBadge(channelId) || ROM.isMIUI()) {
                Intent messageIntent = new Intent(context, MessageReceiver.class);
                messageIntent.setAction("cn.melsania.push.action.2front");
                // Both PendingIntents use request code 0 but have different actions, so they stay
                // distinct. FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE is
                // required when targeting Android 12 and later.
                PendingIntent messagePendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        messageIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


                Intent badgeDeleteIntent = new Intent(context, MessageReceiver.class);
                badgeDeleteIntent.setAction("cn.melsania.push.badge.delete");
                PendingIntent badgeDeletePendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        badgeDeleteIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // The count appears in the content text and through setNumber, which launchers
                // that read notification numbers display as the badge.
                Notification badgeNotification = new NotificationCompat.Builder(context,channelId)
                        .setContentText("您有" + count + "条未读提醒")
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Push.getInstance().getProcessor().notificationIcon()))
                        .setSmallIcon(Push.getInstance().getProcessor().notificationSmallIcon())
                        .setAutoCancel(true)
                        .setContentIntent(messagePendingIntent)
                        .setDeleteIntent(badgeDeletePendingIntent)
                        .setNumber(count)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .build();

                // The reflective count is set before posting so the launcher sees it with the
                // notification.
                if (ROM.isMIUI()) {
                    setXiaomiBadge(count, badgeNotification);
                }

                // Posting under the fixed BADGE id replaces the previous badge notification
                // instead of adding another.
                PushNotification.getInstance().showNotification(BADGE, badgeNotification);
            }
        }

        // Also returns true when neither condition held and nothing was posted.
        return true;
    }

    /**
     * Sends two broadcasts carrying the count, one keyed by the flattened launcher component and
     * one by package name; returns false only when there is no launch component or sending throws.
     */
    private static boolean setHTCBadge(Context context, int count) {
        try {
            ComponentName componentName = getLauncherComponentName(context);

            if (componentName == null) {
                return false;
            }

            {
                Intent intent1 = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                intent1.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
                intent1.putExtra("com.htc.launcher.extra.COUNT", count);
                context.sendBroadcast(intent1);
            }

            {
                Intent intent2 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                intent2.putExtra("packagename", componentName.getPackageName());
                intent2.putExtra("count", count);
                context.sendBroadcast(intent2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
            return false;
        }
        return true;
    }

    /**
     * 设置华为角标
     *
     * @param context Context
     * @param count   角标数
     * @return true为设置成功
     */
    private static boolean setHuaweiBadge(Context context, int count) {
        try {
            String launcherClassName = getLauncherClassName(context);

            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }

            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", count);

            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
        }
        return false;
    }

    /**
     * Android老的点亮角标方式.
     */
    @Deprecated
    private static boolean setOPPOBadge(Context context, int count) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", count);
            context.getContentResolver().call(
                    Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount",
                    String.valueOf(count), extras);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
        }

        return false;
    }



    @Deprecated
    private static boolean setOPPOBadgeByBroadcast(Context context, int count) {
        try {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryBroadcastReceivers(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                context.sendBroadcast(intent);
            } else {
                Bundle extras = new Bundle();
                extras.putInt("app_badge_count", count);
                context.getContentResolver().call(
                        Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount",
                        null, extras);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
        }

        return false;
    }

    /**
     * 设置三星角标
     *
     * @param context Context
     * @param count   角标数
     * @return true为设置成功
     */
    private static boolean setSamsungBadge(Context context, int count) {
        try {
            String launcherClassName = getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
            return false;
        }
    }

    /**
     * The launcher class lookup is outside the try, so an exception there is not caught here.
     */
    private static boolean setSonyBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (TextUtils.isEmpty(launcherClassName)) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_count", count);
            contentValues.put("package_name", context.getPackageName());
            contentValues.put("activity_name", launcherClassName);
            // startInsert is asynchronous, so true means only that the insert was queued; the
            // fallback broadcast runs only if queuing threw.
            new SonyAsyncQueryHandler(context.getContentResolver())
                    .startInsert(0, null,
                            Uri.parse("content://com.sonymobile.home.resourceprovider/badge"),
                            contentValues);
            return true;
        } catch (Exception e1) {
            XlogLogger.error(tag,e1);
            try {
                Intent localIntent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                // SHOW_MESSAGE is false for a count of 0, which asks the launcher to hide the
                // badge.
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                        launcherClassName);
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                        context.getPackageName());
                context.sendBroadcast(localIntent);
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                XlogLogger.error(tag,e2);
                return false;
            }
        }
    }

    @Deprecated
    private static boolean setVivoBadge(Context context, int count) {
        try {
            String launcherClassName = getLauncherClassName(context);

            if (TextUtils.isEmpty(launcherClassName)) {
                    return false;
            }

            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", launcherClassName);
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
            return false;
        }

    }

    /**
     * 设置小米角标
     *
     * @param count        角标数
     * @param notification 消息栏通知
     */
    private static void setXiaomiBadge(int count, Notification notification) {
        try {
            // getDeclaredField finds only fields declared on the exact runtime class, not
            // inherited ones.
            Object extraNotify = notification.getClass().getDeclaredField("extraNotification").get(notification);
            extraNotify.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotify, count);
        } catch (Exception e) {
            XlogLogger.error(tag,e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, success requires the provider to return a non-null Bundle, not
     * just a call that does not throw.
     */
    private static boolean setZukBadge(Context context, int count) {
        boolean result = false;
        try {
            Bundle extra = new Bundle();
            extra.putStringArrayList("app_shortcut_custom_id", new ArrayList<String>());
            extra.putInt("app_badge_count", count);
            Bundle b = context.getContentResolver()
                    .call(Uri.parse("content://com.android.badge/badge"),
                            "setAppBadgeCount", null, extra);
            if (b != null) result = true;
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(tag,e);
        }
        return result;
    }


    /**
     * No callbacks are overridden, so completion of the queued insert is ignored.
     */
    public static class SonyAsyncQueryHandler extends AsyncQueryHandler {
        public SonyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
