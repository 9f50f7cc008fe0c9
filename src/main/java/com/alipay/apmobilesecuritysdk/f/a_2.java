package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import x6.e_2;

public class a_2 {
    // Values are kept as encrypted entries of a JSON object read and written through x6.b_2.
    public static String a(String str, String str2) {
        // The class lock keeps this read from interleaving with the read-modify-write in a(String,
        // String, String) on the same stored object.
        synchronized (a_2.class) {
            if (!r6.a_2.c(str)) {
                if (!r6.a_2.c(str2)) {
                    try {
                        String stored = x6.b_2.a(str);
                        if (!r6.a_2.c(stored)) {
                            // getString throws when str2 is absent. The catch below turns that, a
                            // parse error or a decrypt failure into a null result.
                            String string = new JSONObject(stored).getString(str2);
                            if (r6.a_2.c(string)) {
                                return null;
                            }
                            return t6.c_2.g(t6.c_2.a(), string);
                        }
                    } catch (Throwable unused) {
                    }
                    return null;
                }
            }
            return null;
        }
    }

    public static void a(String str, String str2, String str3) {
        synchronized (a_2.class) {
            if (!r6.a_2.c(str) && !r6.a_2.c(str2)) {
                try {
                    String stored = x6.b_2.a(str);
                    JSONObject jSONObject = new JSONObject();
                    if (r6.a_2.f(stored)) {
                        try {
                            // Earlier keys in the stored object are kept, so writing one key never
                            // drops the others.
                            jSONObject = new JSONObject(stored);
                        } catch (Exception unused) {
                            // Unparseable stored text is replaced by an empty object, so its old
                            // keys are lost but the write still goes ahead.
                            jSONObject = new JSONObject();
                        }
                    }
                    // This uses the same t6.c_2.a() argument as the read in a(String, String), so
                    // values written here can be read back there.
                    jSONObject.put(str2, t6.c_2.b(t6.c_2.a(), str3));
                    x6.b_2.b(str, jSONObject.toString());
                } catch (Throwable unused2) {
                }
            }
        }
    }

    // Reads the value stored through x6.e_2 and decrypts it.
    public static String a(Context context, String str, String str2) {
        String str3 = null;
        if (context != null && !r6.a_2.c(str) && !r6.a_2.c(str2)) {
            try {
                // The "" default makes a missing entry return null without attempting to decrypt.
                String stored = e_2.c(context, str, str2, "");
                if (r6.a_2.c(stored)) {
                    return null;
                }
                str3 = t6.c_2.g(t6.c_2.a(), stored);
            } catch (Throwable unused) {
            }
        }
        return str3;
    }

    /**
     * Unlike the overload above, this takes no lock. The single key is passed to e_2.b as a
     * one-entry map, and every failure is silently dropped.
     */
    public static void a(Context context, String str, String str2, String str3) {
        if (context == null) {
            return;
        }
        if (!r6.a_2.c(str) && !r6.a_2.c(str2)) {
            try {
                String encrypted = t6.c_2.b(t6.c_2.a(), str3);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(str2, encrypted);
                e_2.b(context, str, hashMap);
            } catch (Throwable unused) {
            }
        }
    }
}
