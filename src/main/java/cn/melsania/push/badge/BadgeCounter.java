/*
 * Process-wide singleton that tracks the app's badge number and pushes it to the launcher through
 * BadgeCompat. In DefaultModel the count is badgeCounter, the last number accepted by showBadge,
 * which is also saved in default SharedPreferences. In DoNotClearModel the count is the sum of
 * per-tag values from setTagBadge, and the listener registered in the constructor shows 0 when the
 * app comes to the foreground and that sum when it goes to the background. The chosen model is
 * saved in preferences too.
 */
package cn.melsania.push.badge;

import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import cn.melsania.framework.ProcessDelegate;
import cn.melsania.framework.TrihedronService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.logging.XlogLogger;

public final class BadgeCounter {
    final static String TAG = "Badge";
    private static final String KEY_BADGE_COUNT = "key_badge_count";
    private static final String KEY_BADGE_MODEL = "key_badge_model";

    /**
     * Eager creation runs the constructor at class load, so TrihedronService.provideContext() must
     * already return a context when anything first touches BadgeCounter.
     */
    private static BadgeCounter counter = new BadgeCounter();
    /**
     * Maps a notification id to the last number shown under it; updated only when BadgeCompat
     * reports success.
     */
    private ConcurrentHashMap<Integer, Integer> badgeMap = new ConcurrentHashMap<>();

    public final static String TAG_MESSAGE = "message";
    public final static String TAG_PROFILE = "profile";
    public static final String TAG_CHAT = "chat";
    public static final String TAG_EMOTION = "emotion";
    public static final String TAG_NOTIFICATION = "notification";
    public static final String TAG_ZUIYOU = "zuiyou";
    /**
     * Per-tag counts read only in DoNotClearModel; they are not saved, so they start empty in each
     * process.
     */
    private ConcurrentHashMap<String, Integer> tagBadge = new ConcurrentHashMap<>();
    private AtomicInteger badgeCounter = new AtomicInteger();


    private SharedPreferences preferences;

    private BadgeCounter() {

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(TrihedronService.provideContext());
        }
        if (preferences != null) {
            badgeCounter.set(preferences.getInt(KEY_BADGE_COUNT, 0));
            badgeModel = preferences.getInt(KEY_BADGE_MODEL,0);
        }
        // Instance field initializers run before the constructor body, so listener is already
        // assigned here even though it is declared further down.
        ProcessDelegate.getInstance().registerListener(listener);
    }

    public static BadgeCounter getInstance() {
        return counter;
    }


    /**
     * Resets the counter, the id map, the launcher badge and the saved count, but not tagBadge or
     * the model, so in DoNotClearModel getBadgeCount still returns the tag sum afterwards.
     */
    public void clearBadge() {
        XlogLogger.debug(TAG, "clearBadge");
        badgeCounter.set(0);
        badgeMap.clear();
        BadgeCompat.clear();
        if (preferences != null) {
            preferences.edit()
                    .putInt(KEY_BADGE_COUNT, 0)
                    .apply();
        }
    }

    public int getBadgeCount() {

        int count;
        if (DoNotClearModel == getBadgeModel()) {
            Set<Map.Entry<String, Integer>> entries = tagBadge.entrySet();
            count = 0;
            for (Map.Entry<String, Integer> entry : entries) {
                XlogLogger.debug(TAG, "entry key:" + entry.getKey() + " count:" + entry.getValue());
                // For example, message 3 and chat 2 give a count of 5.
                count = count + entry.getValue();
            }
        } else {
            count = badgeCounter.get();
        }

        XlogLogger.debug(TAG, "getBadgeCount():" + count);
        return count;
    }

    public int getDefaultId() {
        return BadgeCompat.BADGE;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DefaultModel, DoNotClearModel})
    public @interface Model {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Tag {

    }

    public static final int DefaultModel = 0;
    /**
     * 所有角标点亮后,不会自动清除
     */
    public static final int DoNotClearModel = 1;
    private int badgeModel;

    /**
     * Any stored value other than 1 is reported as DefaultModel; for example a saved 7 reads as 0.
     */
    public int getBadgeModel() {
        if (badgeModel != DoNotClearModel)
            return DefaultModel;
        else
            return DoNotClearModel;
    }

    public int getCountById(int id) {
        Integer badge = badgeMap.get(id);
        if (badge == null) {
            return 0;
        } else {
            return badge;
        }
    }

    public void setBadgeModel(@Model int badgeModel) {
        // The model is saved before the field changes; a later process restores it in the
        // constructor.
        BadgeCounter.getInstance().preferences.edit()
                .putInt(KEY_BADGE_MODEL,badgeModel)
                .apply();
        this.badgeModel = badgeModel;
    }

    public void setTagBadge(String tag,int number) {
        XlogLogger.debug(TAG, "tag:" + tag + "  count:" + number);
        // Negative numbers are stored as 0; for example -4 becomes 0.
        tagBadge.put(tag, Math.max(0, number));
    }

    public void showBadge(int id, String channelId, @Nullable Notification notification, int number) {
        XlogLogger.debug(TAG, "showBadge total:" + getBadgeCount() + " number:" + number
                + " with " + (notification == null ? "null" : "notification"));
        // Only the launcher sees the clamped value: 150 shows 99 and -3 shows 0, while the
        // unclamped number is what gets counted, saved and mapped below.
        int count = Math.max(0, Math.min(number, 99));
        if (BadgeCompat.setBadgeCount(TrihedronService.provideContext(), channelId, notification, count)) {
            badgeCounter.set(number);
            if (preferences != null) {
                preferences.edit()
                        .putInt(KEY_BADGE_COUNT, number)
                        .apply();
            }
            badgeMap.put(id, number);
        }
    }

    private ProcessDelegate.OnAppForegroundChangeListener listener = new ProcessDelegate.OnAppForegroundChangeListener() {
        @Override
        public void onForeground(@Nullable Activity host, long beforeCreate, long afterCreate, long afterFirstFrame) {

            // Compares the raw field, which gives the same result as getBadgeModel because only
            // the value 1 means DoNotClearModel.
            if (DoNotClearModel == badgeModel) {
                // Both callbacks use the default BADGE id and a fixed channel id, with no caller
                // notification, so BadgeCompat's default path builds its own notification.
                showBadge(getDefaultId(), "com.dranoro.xingjing.badge", null, 0);
            }
        }

        @Override
        public void onBackground(@Nullable Activity host, long beforeCreate, long afterCreate, long afterPause) {
            if (DoNotClearModel == badgeModel) {
                showBadge(getDefaultId(), "com.dranoro.xingjing.badge", null, getBadgeCount());
            }
        }
    };

}
