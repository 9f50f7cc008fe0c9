/*
 * Immutable holder of a channel name with its app id and app key.
 */
package cn.melsania.push;

import androidx.annotation.NonNull;

public class PushMeta {

    /**
     * 通道名称
     */
    public final String channel;

    /**
     * App Id
     */
    public final String appId;

    /**
     * App Key
     */
    public final String appKey;

    public PushMeta(String channel, @NonNull String appId, @NonNull String appKey) {
        this.channel = channel;
        this.appId = appId;
        this.appKey = appKey;
    }

    public static PushMeta create(String channel, @NonNull String appId, @NonNull String appKey) {
        return new PushMeta(channel, appId, appKey);
    }

    public static PushMeta create(String channel) {
        return new PushMeta(channel, "", "");
    }
}
