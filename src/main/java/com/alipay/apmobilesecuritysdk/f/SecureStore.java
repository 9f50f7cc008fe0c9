/*
 * Stores string values encrypted by StoreCipher in two places: a JSON object kept in a named file
 * through FileStore, and single entries of a named preferences store through PrefsStore. Each get
 * decrypts with the same StoreCipher.passphrase() that its matching put encrypts with. A blank
 * name or key, or any failure anywhere, yields null or no write, and nothing is thrown to the
 * caller. The file pair shares the class lock because put reads, changes and rewrites the whole
 * object.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import r6.BlankChecks;
import t6.StoreCipher;
import x6.FileStore;
import x6.PrefsStore;

public class SecureStore {
    // Values are kept as encrypted entries of a JSON object read and written through FileStore.
    public static String get(String fileName, String key) {
        // The class lock keeps this read from interleaving with the read-modify-write in put(String,
        // String, String) on the same stored object.
        synchronized (SecureStore.class) {
            // A blank file name or key skips the file read entirely and returns null.
            if (!BlankChecks.isBlank(fileName)) {
                if (!BlankChecks.isBlank(key)) {
                    try {
                        // The whole object is read on every call, and blank stored text returns
                        // null without parsing.
                        String stored = FileStore.read(fileName);
                        if (!BlankChecks.isBlank(stored)) {
                            // getString throws when key is absent. The catch below turns that, a
                            // parse error or a decrypt failure into a null result.
                            String encrypted = new JSONObject(stored).getString(key);
                            if (BlankChecks.isBlank(encrypted)) {
                                return null;
                            }
                            return StoreCipher.decrypt(StoreCipher.passphrase(), encrypted);
                        }
                    } catch (Throwable unused) {
                    }
                    return null;
                }
            }
            return null;
        }
    }

    public static void put(String fileName, String key, String value) {
        synchronized (SecureStore.class) {
            if (!BlankChecks.isBlank(fileName) && !BlankChecks.isBlank(key)) {
                try {
                    String stored = FileStore.read(fileName);
                    JSONObject json = new JSONObject();
                    if (BlankChecks.isNotBlank(stored)) {
                        try {
                            // Earlier keys in the stored object are kept, so writing one key never
                            // drops the others.
                            json = new JSONObject(stored);
                        } catch (Exception unused) {
                            // Unparseable stored text is replaced by an empty object, so its old
                            // keys are lost but the write still goes ahead.
                            json = new JSONObject();
                        }
                    }
                    // This uses the same StoreCipher.passphrase() argument as the read in get(String,
                    // String), so values written here can be read back there.
                    json.put(key, StoreCipher.encrypt(StoreCipher.passphrase(), value));
                    // The rewritten object holds every key. Both the read above and this write
                    // happen inside the lock, so two puts on different keys cannot lose one of
                    // them.
                    FileStore.write(fileName, json.toString());
                } catch (Throwable unused2) {
                }
            }
        }
    }

    // Reads the value stored through PrefsStore and decrypts it.
    public static String get(Context context, String prefsName, String key) {
        // Stays null for a null context, a blank name or key, or any thrown failure.
        String result = null;
        if (context != null && !BlankChecks.isBlank(prefsName) && !BlankChecks.isBlank(key)) {
            try {
                // The "" default makes a missing entry return null without attempting to decrypt.
                String stored = PrefsStore.getString(context, prefsName, key, "");
                if (BlankChecks.isBlank(stored)) {
                    return null;
                }
                // A decrypt failure lands in the catch and leaves result null.
                result = StoreCipher.decrypt(StoreCipher.passphrase(), stored);
            } catch (Throwable unused) {
            }
        }
        return result;
    }

    /**
     * Unlike the overload above, this takes no lock. The single key is passed to
     * PrefsStore.putStrings as a one-entry map, and every failure is silently dropped.
     */
    public static void put(Context context, String prefsName, String key, String value) {
        if (context == null) {
            return;
        }
        if (!BlankChecks.isBlank(prefsName) && !BlankChecks.isBlank(key)) {
            try {
                // Encryption happens before the store is touched, so an encryption failure leaves
                // the existing entry as it was.
                String encrypted = StoreCipher.encrypt(StoreCipher.passphrase(), value);
                Map<String, String> values = new HashMap<>();
                values.put(key, encrypted);
                PrefsStore.putStrings(context, prefsName, values);
            } catch (Throwable unused) {
            }
        }
    }
}
