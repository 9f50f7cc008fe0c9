// Stand-in for the face SDK's com.dtf.face.network.APICallback: a result or an error.
package com.dtf.face.network;

public interface APICallback<T> {
    void onSuccess(T result);

    void onError(String code, String message, String subCode);
}
