package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor push SDK's HonorPushCallback (not served by any registry): the result of
 * an asynchronous client call.
 */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
