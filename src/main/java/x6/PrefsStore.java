/*
 * Reads and writes strings in private SharedPreferences files chosen by name.
 */
package x6;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Strings in a named SharedPreferences file.
 */
public class PrefsStore {

    public static String getString(Context context, String name, String key, String defValue) {
        // defValue is returned when the key is absent.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Writes every entry in one edit.
     */
    public static void putStrings(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, but its success flag is dropped. A null value in the map
        // removes that key.
        editor.commit();
    }
}
