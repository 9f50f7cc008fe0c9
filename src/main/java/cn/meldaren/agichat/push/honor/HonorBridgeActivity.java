/*
 * Turns the extras of the intent that starts this activity into a PushMessage for the Honor
 * channel, then closes the activity. onCreate reads numeric extras through two helpers that accept
 * either a number or a decimal string, copies them with the string extras into a JSONObject,
 * parses that with PushMessage.commonParser and hands the result to Push.getInstance().post. The
 * activity keeps no state of its own.
 */
package cn.meldaren.agichat.push.honor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.logging.XlogLogger;

import cn.melsania.push.Push;
import cn.melsania.push.PushChannel;
import cn.melsania.push.PushMessage;

import org.json.JSONObject;

public class HonorBridgeActivity extends Activity {

    /**
     * Reads an int extra that may arrive as an Integer or as a decimal string. An Integer is
     * returned as is, "7" parses to 7, and a missing, empty or other-typed value yields
     * defaultValue. A string that fails to parse, such as "3a", or an intent with no extras
     * bundle, lands in the catch and returns -1 rather than defaultValue.
     */
    private int getIntWrapperExtra(Intent intent, String key, int defaultValue) {
        try {
            Object value = intent.getExtras().get(key);
            if (value instanceof Integer) {
                return (int) value;
            }

            String strValue = (value instanceof String) ? (String) value : null;
            if (TextUtils.isEmpty(strValue)) {
                return defaultValue;
            }

            return Integer.parseInt(strValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Same rules as getIntWrapperExtra for long values: a Long is returned, "42" parses to 42, a
     * missing or empty value gives defaultValue, and a parse failure gives -1. An Integer extra is
     * not a Long, so it falls back to defaultValue.
     */
    private long getLongWrapperExtra(Intent intent, String key, long defaultValue) {
        try {
            Object value = intent.getExtras().get(key);
            if (value instanceof Long) {
                return (long) value;
            }

            String strValue = (value instanceof String) ? (String) value : null;
            if (TextUtils.isEmpty(strValue)) {
                return defaultValue;
            }

            return Long.parseLong(strValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        XlogLogger.info(HonorPush.TAG, savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            XlogLogger.info(HonorPush.TAG, "intent is null");
            finish();
            return;
        }

        XlogLogger.info(HonorPush.TAG, "intent = " + intent.toUri(Intent.URI_INTENT_SCHEME));

        try {
            int type = getIntWrapperExtra(intent, "type", -1);
            // Only a positive type builds a message; 0, a negative value or the -1 from an
            // unparseable extra is logged as unsupported, and nothing is posted.
            if (type > 0) {
                // The id comes from "id", falling back to "pid" when that is missing or negative.
                // If neither is usable it stays -1 and is still written.
                long id = getLongWrapperExtra(intent, "id", -1);
                if (id < 0) {
                    id = getLongWrapperExtra(intent, "pid", -1);
                }
                long reportId = getLongWrapperExtra(intent, "rid", -1);
                long cid = getLongWrapperExtra(intent, "cid", -1);
                long prid = getLongWrapperExtra(intent, "prid", -1);
                String linkUrl = intent.getStringExtra("url");
                String body = intent.getStringExtra("data");
                String clickCallback = intent.getStringExtra("click_cb");
                JSONObject json = new JSONObject();
                // The same id is written under both the "id" and "pid" keys.
                json.put("id", id);
                json.put("pid", id);
                // A malformed "data" string is logged and left out, so the rest of the message is
                // still posted.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        json.put("data", new JSONObject(body));
                    } catch (Exception e) {
                        XlogLogger.error(HonorPush.TAG, e);
                    }
                }
                // These ids are added only when positive, so the -1 from a missing extra never
                // reaches the JSON.
                if (reportId > 0) {
                    json.put("rid", reportId);
                }
                if (cid > 0) {
                    json.put("cid", cid);
                }
                if (prid > 0) {
                    json.put("prid", prid);
                }
                json.put("type", type);

                if (!TextUtils.isEmpty(linkUrl)) {
                    json.put("url", linkUrl);
                }
                // click_cb is parsed into an object rather than stored as text. When it carries a
                // "data" object, is_bridge=1 is set on it first. A malformed value is logged and
                // dropped.
                if (!TextUtils.isEmpty(clickCallback)) {
                    try {
                        JSONObject clickCb = new JSONObject(clickCallback);
                        JSONObject clickData = clickCb.optJSONObject("data");
                        if (clickData != null) {
                            clickData.put("is_bridge", 1);
                        }
                        json.put("click_cb", clickCb);
                    } catch (Exception e) {
                        XlogLogger.error(HonorPush.TAG, e);
                    }
                }

                PushMessage message = PushMessage.commonParser(json, PushChannel.Honor);
                Push.getInstance().post(3, PushChannel.Honor, message);
            } else {
                Push.getInstance().livingLog("type[" + type + "] does not support");
                XlogLogger.error(HonorPush.TAG, "type[" + type + "] does not support");
            }
        } catch (Exception e) {
            XlogLogger.error(HonorPush.TAG, e);
        }

        // Reached on success, on an unsupported type and after a caught exception alike, so each
        // of these paths closes the activity.
        finish();
    }
}
