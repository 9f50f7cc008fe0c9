package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * Stand-in for the heytap (OPPO) push SDK's HeytapPushManager (not served by any registry).
 * register gives the app its register id (made once per install and kept in the app's
 * preferences) through the callback, with code 0.
 */
public class HeytapPushManager {
    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService cb) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String id = sp.getString("register_id", null);
        if (id == null) {
            // The SDK gets this id from its push service; this stub makes it locally.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("register_id", id).apply();
        }
        cb.onRegister(0, id);
    }
}
