/*
 * Built on the compatible callback base class instead; each DataMessage goes to super first, then
 * is logged under the same tag, and nothing else happens.
 */
package com.solvevio.push.oppo;

import android.content.Context;

import app.logging.XlogLogger;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OPPOService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        XlogLogger.debug("OPPOPush",dataMessage);
    }
}
