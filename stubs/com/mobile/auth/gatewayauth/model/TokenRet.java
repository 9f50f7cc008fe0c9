// Stand-in for the phone-number auth SDK's model.TokenRet: one answer of the helper (carrier,
// result code and message, and the login token on success), carried as JSON.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String vendorName;
    private String code;
    private String msg;
    private String token;

    public TokenRet(String vendorName, String code, String msg, String token) {
        this.vendorName = vendorName;
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static TokenRet fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new TokenRet(o.optString("vendorName", null), o.optString("code", null),
                o.optString("msg", null), o.optString("token", null));
    }

    public String toJsonString() {
        try {
            return new JSONObject().putOpt("vendorName", vendorName).putOpt("code", code)
                    .putOpt("msg", msg).putOpt("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
