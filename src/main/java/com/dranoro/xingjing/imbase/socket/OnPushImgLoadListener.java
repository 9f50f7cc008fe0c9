package com.dranoro.xingjing.imbase.socket;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import cn.melsania.push.PushMessage;

/**
 * Told when the image of a push has been loaded from its URL: the bitmap, or null with
 * CustomPushNotification.IMG_FAIL.
 */
public interface OnPushImgLoadListener {
    void onLoaded(PushMessage message, @Nullable Bitmap bitmap, int imgState);
}
