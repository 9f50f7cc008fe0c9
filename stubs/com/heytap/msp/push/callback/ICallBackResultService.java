package com.heytap.msp.push.callback;

/**
 * Stand-in for the heytap (OPPO) push SDK's ICallBackResultService (not served by any registry):
 * results of registering with the OPPO push service.
 */
public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
