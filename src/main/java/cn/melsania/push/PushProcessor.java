package cn.melsania.push;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Host callbacks installed through Push.init. Push calls them only while a processor is set.
 */
public interface PushProcessor {

    Context getContext();

    default void livingLog(String log) {
    }

    @DrawableRes
    int notificationSmallIcon();

    @DrawableRes
    int notificationIcon();

    /**
     * 触发后续处理
     *
     * @param action   事件
     * @param channel  渠道 {@link PushChannel}
     * @param pipeline 信息 {@link PushMessage}
     */
    void post(int action, String channel, PushMessage pipeline);

    /**
     * The returned value is copied into PushMessage.background before post.
     */
    int isInBackground();

    /**
     * 更新服务器端Push Token
     *
     * @param channel push通道
     * @param token   push Token
     */
    void token(String channel, String token);

    void trace(String channel, @NonNull String trace, @NonNull JSONObject content);

}
