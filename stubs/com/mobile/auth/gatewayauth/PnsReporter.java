// Stand-in for the phone-number auth SDK's PnsReporter: switches the helper's log lines on or off.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    volatile boolean loggerEnabled;

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }
}
