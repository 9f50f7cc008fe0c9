/*
 * Receives data messages through the msp push callback service; after the base class handles each
 * message, it is only logged, not forwarded to Push.
 */
package com.solvevio.push.oppo;

import android.content.Context;

import app.logging.XlogLogger;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OPPOPushService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        XlogLogger.debug("OPPOPush",dataMessage);
    }
}
