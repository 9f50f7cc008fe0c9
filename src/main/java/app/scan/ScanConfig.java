/*
 * Shared static values for the document scan flow: the SDK instance and current mode, mode names,
 * intent extra keys, scan state codes 0 to 4 and two command codes.
 */
package app.scan;

import com.eidlink.idocr.sdk.EidLinkSE;

public class ScanConfig {
    /**
     * Null until some code assigns it; every user reads this one shared instance.
     */
    public static EidLinkSE eidLinkSdk;
    public static int currentMode;
    public static final String MODE_MANUAL = "manual";
    public static final String MODE_TRANS = "trans";
    public static final String EXTRA_PASSPORT_NUM = "intent_param_key_passportnum";
    public static final String EXTRA_BIRTHDAY = "intent_param_key_birthday";
    public static final String EXTRA_VALIDITY = "intent_param_key_validity";
    public static final String EXTRA_DOC_TYPE = "intent_param_key_doctype";
    /**
     * The state codes run 0 to 4, from no scan through reading and verifying to done or failed.
     */
    public static final int SCAN_NONE = 0;
    public static final int SCAN_READING = 1;
    public static final int SCAN_VERIFYING = 2;
    public static final int SCAN_DONE = 3;
    public static final int SCAN_FAILED = 4;
    public static final String COMMAND_CODE_A = "00000003";
    public static final String COMMAND_CODE_B = "01560001";
}
