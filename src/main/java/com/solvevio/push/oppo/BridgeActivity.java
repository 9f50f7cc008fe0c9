/*
 * Activity with no layout of its own that reads the push_data extra, parses it as JSON into a
 * PushMessage for the msp push channel, posts it to Push with code 3, and then closes.
 */
package com.solvevio.push.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.logging.XlogLogger;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;
import cn.melsania.push.PushMessage;

import org.json.JSONObject;

public class BridgeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XlogLogger.debug("OPPOPush","action:"+getIntent().getAction());
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            XlogLogger.info("OPPOPush","push keys = "+bundle.keySet());
        }
        // A missing bundle or missing push_data key is only logged, locally and through livingLog;
        // a parse failure is logged the same way.
        if(bundle!=null && bundle.containsKey("push_data")){
            String data = bundle.getString("push_data");
            XlogLogger.info("OPPOPush","push data = "+data);
            try {
                 PushMessage message =PushMessage.commonParser(new JSONObject(data), PushChannel.OPPO);
                 Push.getInstance().post(3, PushChannel.OPPO, message);
            }catch (Exception e){
                XlogLogger.error("OPPOPush",e);
                Push.getInstance().livingLog("PushMessage parser failed:"+e);
            }
        }else{
            Push.getInstance().livingLog("bundle does not support"+bundle);
            XlogLogger.error("OPPOPush","bundle does not support"+bundle);
        }

        // Runs on every path, so the activity closes after one pass whether or not posting worked.
        this.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
