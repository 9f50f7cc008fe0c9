package com.dranoro.xingjing.imbase.socket;

import android.content.Intent;

import cn.melsania.push.PushMessage;

import org.jetbrains.annotations.Nullable;

/**
 * Callback for push intent filtering.
 */
public interface PushIntentFilterCallback {

    /**
     * Called on success with the push message and its intent.
     *
     * @param pushMessage The push message
     * @param originalIntent The intent that carried the push (can be null)
     */
    void onSuccess(@Nullable PushMessage pushMessage, @Nullable Intent originalIntent);
}
