/*
 * Turns the extras of a push-click intent into one JSON object, parses it into a PushMessage and
 * posts it to the shared Push instance on the Huawei channel. All the work happens in onCreate.
 * Any exception is logged at debug level and swallowed, and finish() runs on every path.
 */
package cn.melsania.push.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;
import cn.melsania.push.PushMessage;

import org.json.JSONObject;

import app.logging.XlogLogger;

public class HuaweiBridgeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the saved state and the whole intent as a URI, so the raw extras are visible before
        // any parsing.
        XlogLogger.info("Huawei", savedInstanceState);

        Intent intent = getIntent();

        XlogLogger.info("Huawei", intent.toUri(0));

        try {

            // Only a positive type is forwarded. A missing extra gives -1, and zero or negative
            // values take the unsupported branch.
            int type = intent.getIntExtra("type", -1);

            if (type > 0) {
                // Falls back to "pid" when "id" is absent or negative. For example, with no id and
                // pid=77 the value is 77. It is stored under both keys, even when still -1.
                long pid = intent.getLongExtra("id", -1);

                if (pid < 0) {
                    pid = intent.getLongExtra("pid", -1);
                }

                long rid = intent.getLongExtra("rid", -1);
                long cid = intent.getLongExtra("cid", -1);
                long prid = intent.getLongExtra("prid", -1);

                String url = intent.getStringExtra("url");
                String dataStr = intent.getStringExtra("data");
                String cbStr = intent.getStringExtra("click_cb");

                //构造json
                JSONObject jsonExtra = new JSONObject();
                jsonExtra.put("id", pid);
                jsonExtra.put("pid", pid);

                // A malformed data string is logged and dropped instead of aborting the whole
                // message.
                if (!TextUtils.isEmpty(dataStr)) {
                    try {
                        JSONObject jso = new JSONObject(dataStr);
                        jsonExtra.put("data", jso);
                    } catch (Exception e) {
                        XlogLogger.debug("Huawei", e);
                    }
                }

                // rid, cid and prid are added only when positive, so the -1 defaults for missing
                // extras are left out.
                if (rid > 0) {
                    jsonExtra.put("rid", rid);
                }

                if (cid > 0) {
                    jsonExtra.put("cid", cid);
                }

                if (prid > 0) {
                    jsonExtra.put("prid", prid);
                }

                jsonExtra.put("type", type);

                if (!TextUtils.isEmpty(url)) {
                    jsonExtra.put("url", url);
                }

                if (!TextUtils.isEmpty(cbStr)) {
                    try {
                        JSONObject jso = new JSONObject(cbStr);

                        // Tags the callback's nested data object with is_bridge=1. A callback
                        // without a data object is forwarded unchanged.
                        JSONObject dataObj = jso.optJSONObject("data");
                        if (dataObj != null) {
                            dataObj.put("is_bridge", 1);
                        }

                        jsonExtra.put("click_cb", jso);
                    } catch (Exception e) {
                        XlogLogger.debug("Huawei", e);
                    }
                }

                XlogLogger.debug("Huawei", jsonExtra.toString());

                PushMessage message = PushMessage.commonParser(jsonExtra, PushChannel.Huawei);
                Push.getInstance().post(3, PushChannel.Huawei, message);
            } else {
                Push.getInstance().livingLog("type[" + type + "] does not support");
                XlogLogger.debug("Huawei", "type[" + type + "] does not support");
            }

        } catch (Exception e) {
            XlogLogger.debug("Huawei", e);
        }
        // Placed after the try/catch, so the activity closes whether the message was posted,
        // rejected or failed.
        finish();
    }
}
