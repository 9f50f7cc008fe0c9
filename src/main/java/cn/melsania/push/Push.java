/*
 * Singleton hub that fans push operations out to named PushProvider hooks and forwards tokens,
 * trace events and message actions to one PushProcessor. Callers run init with a processor first,
 * which empties the provider and token maps, and then add providers through registerHooks, since
 * providers added before init are lost. Register, unregister, cancel and cancelAll go to every
 * provider, while pause and resume go only to the provider stored under the given channel name.
 * Incoming messages enter through post, which traces them, filters some clicks and then hands them
 * to the processor along with the background state.
 */
package cn.melsania.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.melsania.framework.TrihedronService;

import app.logging.XlogLogger;

import com.dranoro.xingjing.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Push implements PushProvider {

    private static final String TAG = "Push";

    public static final String ANONYMOUS_CHANNEL = "树洞消息";
    public static final String CHAT_CHANNEL_ID = "com.example.app.chat";
    public static final String CHAT_CHANNEL = "chat";
    public static final String BADGE_CHANNEL_ID = "com.example.app.badge";
    public static final String BADGE_CHANNEL = "notify";
    /**
     * Resolved once when the class loads, so TrihedronService must already provide a Context by
     * the first use of Push.
     */
    public static final String POST_CHANNEL = TrihedronService.provideContext().getString(R.string.post_channel_name);
    public static final String POST_CHANNEL_ID = "com.example.app.post";
    public static final String EXCELLENT_CHANNEL = "push_oplus_category_content";
    public static final String EXCELLENT_CHANNEL_ID = "com.example.app.excellent";
    public static final String DOWNLOAD_CHANNEL_ID = "com.example.app.download";
    public static final String DOWNLOAD_CHANNEL = "download";

    /**
     * Holds the last non-empty token per channel name; token fills it and init empties it.
     */
    private static final ConcurrentHashMap<String, String> PUSH_TOKEN = new ConcurrentHashMap<>();
    /**
     * Providers keyed by the name given to registerHooks; pause and resume reach a provider only
     * when this key equals the channel passed in, and contains checks the same key.
     */
    private static final HashMap<String, PushProvider> PUSH = new HashMap<>();
    private static final HashMap<String, Long> HUAWEI_CLICK_TIMES = new HashMap<>();//message id - last click time

    @SuppressWarnings("StaticFieldLeak")
    private PushProcessor processor = null;
    private PushBridge bridge = null;

    /**
     * Set by bindZYPushToken; it is static and init does not reset it, so it survives
     * re-initialisation.
     */
    private static String CLIENT_ID;

    @Override
    public boolean intentFilter(Intent intent) {
        // Returns true as soon as any provider claims the intent; HashMap iteration order decides
        // which provider is asked first, and the rest are then skipped.
        for (Map.Entry<String, PushProvider> entry : PUSH.entrySet()) {
            if (entry.getValue().intentFilter(intent)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String channel) {
        return PUSH.containsKey(channel);
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public PushBridge getBridge() {
        return bridge;
    }

    @Override
    public void unregister(String channel) {
        for (PushProvider push : PUSH.values()) {
            push.unregister(channel);
        }
    }

    @Override
    public void register(String channel) {
        for (PushProvider push : PUSH.values()) {
            push.register(channel);
        }
    }

    public void setBridge(PushBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Needs init to have run, because it reads from the processor.
     */
    public Context getContext() {
        return processor.getContext();
    }

    public PushProcessor getProcessor() {
        return processor;
    }

    /**
     * A second call with the same name replaces the provider stored under it.
     */
    public void registerHooks(String name, PushProvider provider) {
        PUSH.put(name, provider);
    }

    public static Push getInstance() {
        return PushLoader.getInstance();
    }

    public static HashMap<String, String> getPushToken() {
        // Returns a snapshot copy, so callers cannot change the stored tokens.
        return new HashMap<>(PUSH_TOKEN);
    }

    @Override
    public void cancel(int notifyId) {
        for (PushProvider push : PUSH.values()) {
            push.cancel(notifyId);
        }
    }

    @Override
    public void pause(String channel) {
        PushProvider push = PUSH.get(channel);
        if (push != null) {
            push.pause(channel);
        }
    }

    @Override
    public void resume(String channel) {
        PushProvider push = PUSH.get(channel);
        if (push != null) {
            push.resume(channel);
        }
    }

    @Override
    public void cancelAll() {
        for (PushProvider push : PUSH.values()) {
            push.cancelAll();
        }
    }

    public void livingLog(String log) {
        if (processor != null) {
            processor.livingLog(log);
        }
    }

    /**
     * Both maps are cleared here, so registerHooks and token calls made before init are dropped.
     */
    public void init(PushProcessor processor) {
        this.processor = processor;
        PUSH.clear();
        PUSH_TOKEN.clear();
    }

    /**
     * The token becomes the client id even when no ZY provider is registered; it is forwarded
     * through token only when one is.
     */
    public void bindZYPushToken(String token) {
        CLIENT_ID = token;
        if (contains(PushChannel.ZY)) {
            getInstance().token(PushChannel.ZY, CLIENT_ID);
        }
    }

    /**
     * Synchronized so token updates from different channels reach the processor one at a time;
     * null or empty tokens are logged and ignored, and any earlier token for the channel is kept.
     */
    public synchronized void token(String channel, @Nullable String token) {

        if (TextUtils.isEmpty(token)) {
            XlogLogger.error(TAG, "pipeline push token is empty");
            return;
        }
        // Stored before the processor is called, so getPushToken reflects it even if the processor
        // is unset or throws.
        PUSH_TOKEN.put(channel, token);
        if (processor != null) {
            try {
                processor.token(channel, token);
            } catch (Exception e) {
                e.printStackTrace();
                XlogLogger.error(TAG, "pipeline processor handler exception:" + e.getMessage());
            }
        }
    }

    /**
     * Reports a token failure under the FCM channel constant; nothing is sent when either the
     * processor or data is null.
     */
    public void tokenFailReport(@Nullable final JSONObject data) {
        if (processor != null) {
            if (null != data)
                processor.trace(PushChannel.FCM, PushTrace.TOKEN_ERROR, data);
        }
    }

    /**
     * 埋点
     *
     * @param action  事件
     * @param channel 通道名称
     * @param message 消息body
     */
    public void traceClickOnlyForAndroidS(int action, String channel, @Nullable final PushMessage message) {
        if (processor == null || message == null) return;
        // Action codes map as 1 Arrived, 2 SysArrived, 3 Clicked, 4 Deleted; any other code sends
        // nothing, as does a null message or missing processor.
        switch (action) {
            case 1:
                processor.trace(channel, PushTrace.Arrived, message.content);
                break;
            case 2:
                processor.trace(channel, PushTrace.SysArrived, message.content);
                break;
            case 3:
                processor.trace(channel, PushTrace.Clicked, message.content);
                break;
            case 4:
                processor.trace(channel, PushTrace.Deleted, message.content);
                break;
            default:
                break;
        }
    }

    /**
     * 埋点
     *
     * @param action  事件
     * @param channel 通道名称
     * @param message 消息body
     */
    private void trace(int action, String channel, @Nullable final PushMessage message) {
        if (processor == null || message == null) return;
        // Same mapping as traceClickOnlyForAndroidS; post calls this for every action it receives.
        switch (action) {
            case 1:
                processor.trace(channel, PushTrace.Arrived, message.content);
                break;
            case 2:
                processor.trace(channel, PushTrace.SysArrived, message.content);
                break;
            case 3:
                processor.trace(channel, PushTrace.Clicked, message.content);
                break;
            case 4:
                processor.trace(channel, PushTrace.Deleted, message.content);
                break;
            default:
                break;
        }
    }

    public void post(int action, String channel, @Nullable final PushMessage message) {
        if (message == null) return;
        XlogLogger.info(TAG, "action:" + action + "  message:" + message);
        // Tracing runs before the click filters below, so a click that is dropped later is still
        // recorded as Clicked.
        trace(action, channel, message);

        // 3: clicked
        if (3 == action && !PushChannel.ZY.equals(channel) && !contains(channel)) {
            // Clicks on a channel with no registered provider stop here, except ZY clicks, which
            // pass even without one.
            return;
        }
        try {
            // drop repeated Huawei clicks of the same message within 5 seconds
            if (3 == action && PushChannel.Huawei.equalsIgnoreCase(channel)) {
                // Example: a click at 0 ms is stored; one at 3000 ms is dropped and does not
                // update the stored time; one at 5500 ms passes because 5500 - 0 is at least 5000,
                // and it becomes the new stored time.
                Long lastClick = HUAWEI_CLICK_TIMES.get(message.id);
                long cur = System.currentTimeMillis();
                if (lastClick != null && cur - lastClick < TimeUnit.SECONDS.toMillis(5)) {
                    // The map is emptied only on this repeat path once it holds more than 10 ids;
                    // first clicks keep adding entries.
                    if (HUAWEI_CLICK_TIMES.size() > 10) {
                        HUAWEI_CLICK_TIMES.clear();
                    }
                    return;
                }
                HUAWEI_CLICK_TIMES.put(message.id, System.currentTimeMillis());
            }

        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(TAG, e);
        }

        try {
            // Channel and background are written onto the message here, overwriting parser values,
            // so the processor sees the channel the message was posted under.
            if (processor != null) {
                message.channel = channel;
                message.background = processor.isInBackground();
                processor.post(action, channel, message);
            } else {
                XlogLogger.error(TAG, " >>>>> processor is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            XlogLogger.error(TAG, e);
        }
    }

    private Push() {
    }

    public static class PushLoader {

        /**
         * Created when PushLoader is first used; the JVM runs that class init once, so getInstance
         * always returns this one object.
         */
        private static final Push INSTANCE = new Push();

        private PushLoader() {
        }

        public static Push getInstance() {
            return INSTANCE;
        }
    }
}
