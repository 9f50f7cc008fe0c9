package sytetia;

import android.net.Uri;

/**
 * 录像结果监听器
 */
public interface VideoWriteListener {
    /**
     * 失败
     */
    void onVideoWriteError(String errorMessage);

    /**
     * 成功
     */
    void onVideoWriteSuccess(Uri videoPath);
}
