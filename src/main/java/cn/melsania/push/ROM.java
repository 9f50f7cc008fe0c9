/*
 * Detects the device's vendor system by comparing Build fields and by reading Android system
 * properties through a `getprop` child process. Most property checks go through isPropertiesExist,
 * which caches each key in the static properties map as 999 (value present) or -999 (empty or
 * unreadable) and keeps the raw string in propertyValues, so later checks of the same key reuse
 * the answer instead of spawning another process. isFlyme and isMiuiNotch use the same sentinel
 * scheme on their own keys. isMIUI10 depends on isMIUI having filled propertyValues first.
 */
package cn.melsania.push;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.logging.XlogLogger;

public class ROM {

    private static final String TAG = "ROM";

    /**
     * These property names are passed to getprop as they are, and each one is also its own key in
     * the two caches below.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_NOTCH = "ro.miui.notch";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_FLYME_VERSION = "ro.flyme.ui.version";
    private static final String KEY_OPPO_VERSION_ROM = "ro.build.version.opporom";
    private static final String KEY_LETV_VERSION = "ro.letv.eui";
    private static final String KEY_TT_VERSION = "ro.smartisan.version";
    private static final String KEY_VIVO_VERSION = "ro.vivo.os.version";

    /**
     * Per-key result cache: no entry means not yet checked, 999 means true, -999 means false; any
     * other integer would fall through to a fresh read.
     */
    private static final HashMap<String, Integer> properties = new HashMap<>();
    /**
     * Raw value last read for a key, possibly null; only isPropertiesExist writes here, so keys
     * checked by isMiuiNotch never appear.
     */
    private static final HashMap<String, String> propertyValues = new HashMap<>();

    /**
     * Three states: -1 not yet computed, 0 false, 1 true.
     */
    private static int isMIUI10 = -1;

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty MODEL and empty MANUFACTURER give
     * "Unknown"; the result is never null or empty.
     */
    public static @NonNull
    String getModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = Build.MANUFACTURER;
        }
        if (TextUtils.isEmpty(model)) {
            model = "Unknown";
        }
        return model;
    }

    /**
     * Returns only the first line of `getprop <key>` output; returns null when starting or reading
     * the process throws, and callers treat null and "" the same through TextUtils.isEmpty.
     */
    private static String getProp(String property) {
        BufferedReader input = null;
        try {
            // Runtime.exec(String) splits the command on whitespace, so property must be a single
            // token.
            Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            return line;
        } catch (Exception ex) {
            ex.printStackTrace();
            XlogLogger.error(ROM.TAG,ex);
            XlogLogger.error(ROM.TAG,"Unable to read prop " + property + " e = " + ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * True when the product-model property is non-empty or Build.BRAND equals either literal,
     * ignoring case; this method does not cache, so each call starts a getprop process.
     */
    public static boolean isBrandMeizu() {
        return !TextUtils.isEmpty(getProp("ro.meizu.product.model"))
                || "meizu".equalsIgnoreCase(Build.BRAND)
                || "22c4185e".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isEMUI() {
        return isPropertiesExist(KEY_EMUI_VERSION_CODE);
    }

    /**
     * Caches the isBrandMeizu result under KEY_FLYME_VERSION with the 999/-999 sentinels; the
     * property named by that key is not itself read here.
     */
    public static boolean isFlyme() {
        Integer result = properties.get(KEY_FLYME_VERSION);
        if (result != null) {
            if (result == 999) {
                return true;
            } else if (result == -999) {
                return false;
            }
        }
        if (isBrandMeizu()) {
            properties.put(KEY_FLYME_VERSION, 999);
            return true;
        }

        properties.put(KEY_FLYME_VERSION, -999);
        return false;
    }

    /**
     * Pure Build comparison with no process: manufacturer must match and brand must be one of two
     * values, ignoring case.
     */
    public static boolean isHuawei() {
        return ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                && "HUAWEI".equalsIgnoreCase(Build.BRAND))
                ||
                ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                        && "HONOR".equalsIgnoreCase(Build.BRAND));
    }

    public static boolean isLeTV() {
        return isPropertiesExist(KEY_LETV_VERSION);
    }

    /**
     * The name key is queried only when the code key is empty, but the code key is always queried
     * first.
     */
    public static boolean isMIUI() {
        return isPropertiesExist(KEY_MIUI_VERSION_CODE)
                || isPropertiesExist(KEY_MIUI_VERSION_NAME);
    }

    public static boolean isMIUI10() {

        boolean isMIUI = isMIUI();

        // isMIUI() has already cached the version code key and stored its value in propertyValues.
        // Once set to 0 or 1, isMIUI10 is never recomputed. It stays -1 while isMIUI is false.
        if (isMIUI && isMIUI10 < 0) {
            String versionCode = propertyValues.get(KEY_MIUI_VERSION_CODE);
            boolean flag = versionCode != null;
            if (flag) {
                int code = 0;
                try {
                    // A non-numeric code leaves code at 0; for example "10" gives 10 > 8 so 1,
                    // while "8" or "abc" give 0.
                    code = Integer.parseInt(versionCode);
                } catch (Throwable ignore) {
                }

                isMIUI10 = code > 8 ? 1 : 0;
            } else {
                isMIUI10 = 0;
            }
        }

        // isMIUI is answered from the cache here, so this second call starts no process.
        return isMIUI() && isMIUI10 > 0;
    }

    /**
     * 判断是否是 MIUI 系列手机上的刘海屏
     */
    public static boolean isMiuiNotch() {
        // Same sentinel cache as isPropertiesExist, but the raw value is not stored in
        // propertyValues.
        Integer result = properties.get(KEY_MIUI_NOTCH);
        if (result != null) {
            if (result == 999) {
                return true;
            } else if (result == -999) {
                return false;
            }
        }

        String property = getProp(KEY_MIUI_NOTCH);
        if (TextUtils.isEmpty(property)) {
            properties.put(KEY_MIUI_NOTCH, -999);
            return false;
        } else {
            try {
                // Only a value that parses to exactly 1 is true: "1" caches 999, while "0", "2" or
                // "yes" cache -999.
                int isShow = Integer.parseInt(property);
                if (isShow == 1) {
                    properties.put(KEY_MIUI_NOTCH, 999);
                    return true;
                } else {
                    properties.put(KEY_MIUI_NOTCH, -999);
                    return false;
                }
            } catch (Exception e) {
                properties.put(KEY_MIUI_NOTCH, -999);
                return false;
            }
        }
    }

    public static boolean isOppo() {
        return isPropertiesExist(KEY_OPPO_VERSION_ROM);
    }

    /**
     * Core cached lookup: the first call for a key runs getprop and records the answer, and later
     * calls return the cached sentinel.
     */
    private static boolean isPropertiesExist(String propertyKey) {
        Integer result = properties.get(propertyKey);
        if (result != null) {
            if (result == 999) {
                return true;
            } else if (result == -999) {
                return false;
            }
        }

        String value = getProp(propertyKey);
        // The value is stored even when it is null, so propertyValues.get cannot tell an unread
        // key from a failed read.
        propertyValues.put(propertyKey, value);

        if (TextUtils.isEmpty(value)) {
            properties.put(propertyKey, -999);
            return false;
        } else {
            properties.put(propertyKey, 999);
            return true;
        }
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && "samsung".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isSmartisan() {
        return isPropertiesExist(KEY_TT_VERSION);
    }

    public static boolean isVivo() {
        return isPropertiesExist(KEY_VIVO_VERSION);
    }
}
