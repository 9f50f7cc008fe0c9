// Stand-in for the phone-number auth SDK's TokenResultListener: gets each answer of the helper as
// the JSON of a TokenRet.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
