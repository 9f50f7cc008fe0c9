// Stand-in for the phone-number auth SDK's PreLoginResultListener: the answer of
// accelerateLoginPage, with the carrier's name (and on failure the TokenRet JSON).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
