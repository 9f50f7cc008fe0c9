package cn.melsania.push.notification;

import org.json.JSONObject;

public class Aps {
    public String _title;
    public String _body;

    /**
     * Null input or no "alert" object leaves both fields null.
     */
    public Aps(JSONObject jso) {
        if (jso == null)
            return;
        JSONObject alert = jso.optJSONObject("alert");
        if (alert != null) {
            _body = alert.optString("body");
            _title = alert.optString("title");
        }
    }
}
