/*
 * Reads title and body from the nested alert object. Both stay null without a source or an alert
 * object.
 */
package cn.melsania.push.notification;

import org.json.JSONObject;

public class Aps {
    public String title;
    public String body;

    public Aps(JSONObject jso) {
        if (jso == null)
            return;
        JSONObject alert = jso.optJSONObject("alert");
        if (alert != null) {
            body = alert.optString("body");
            title = alert.optString("title");
        }
    }
}
