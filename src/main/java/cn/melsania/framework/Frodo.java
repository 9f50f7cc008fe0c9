/*
 * Supplies app-level info: the installed version from PackageManager and a JSON signature payload.
 * startSignature picks a key and secret by the environment flag and signs the key plus the current
 * second with HMAC-SHA1 through signatureEncoded. It then packs the key, timestamp and signature
 * into a JSON string. The class holds no state and is used through the INSTANCE singleton.
 */
package cn.melsania.framework;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import util.VersionPair;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides general info like signature, api key info, version info, etc.
 */
public final class Frodo {

    private Frodo() {
    }

    @NotNull
    public final static Frodo INSTANCE = new Frodo();

    /**
     * API key
     */
    private String getAppKey(boolean isTestEnvironment) {
        return isTestEnvironment ? "YOUR_TEST_APP_KEY"
                : "YOUR_APP_KEY";
    }

    /**
     * API secret
     */
    private String getAppSecret(boolean isTestEnvironment) {
        return isTestEnvironment ? "YOUR_TEST_APP_SECRET"
                : "YOUR_APP_SECRET";
    }

    /**
     * generate signature
     *
     * @param stringToSign rule: apikey + timestamp
     * @param secret       apisecret for given environment
     */
    private byte[] signatureEncoded(String stringToSign, String secret) {
        // Signs in three steps. The UTF-8 bytes of stringToSign are Base64-encoded without line
        // breaks, and that Base64 text is the HMAC-SHA1 input, keyed with the secret's UTF-8
        // bytes. The 20-byte MAC is then Base64-encoded again, giving 28 ASCII bytes. A missing
        // algorithm or rejected key makes it return null instead of throwing.
        byte[] rawHmac = null;
        try {
            byte[] keyBytes = secret.getBytes(UTF_8);
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] dataBytes = Base64.encodeToString(stringToSign.getBytes(UTF_8),
                    Base64.NO_WRAP).getBytes(UTF_8);
            rawHmac = Base64.encode(mac.doFinal(dataBytes), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return rawHmac;
    }

    /**
     * Returns the version info for current app
     *
     * @param context the context to retrieve info
     */
    @NotNull
    public VersionPair<String, Integer> getVersionInfo(@NotNull Context context) {
        try {
            final String packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            // A null versionName becomes an empty string. Any failure, such as the package not
            // being found, falls back to ("0.0", 0).
            return new VersionPair<String, Integer>(
                    info.versionName == null ? "" : info.versionName, info.versionCode);
        } catch (Throwable e) {
        }

        return new VersionPair<String, Integer>("0.0", 0);
    }

    /**
     * Returns json object string which contains signature info.
     */
    @NotNull
    public String startSignature(boolean isTestEnvironment) {
        final JSONObject jsonObject = new JSONObject();
        // Whole seconds since the epoch, truncated to int; for example, 12345678 ms gives 12345.
        final int now = (int) (System.currentTimeMillis() / 1000);
        final String apiKey = getAppKey(isTestEnvironment);
        final String apiSecret = getAppSecret(isTestEnvironment);
        // The signed text is the key directly followed by the timestamp digits, so key "K" at
        // 12345 signs "K12345". The same now value is written as "timestamp".
        byte[] signatureEncoded =
                signatureEncoded(apiKey + now, apiSecret);
        // When signing failed, no fields are added and the result is "{}".
        if (signatureEncoded != null) {
            try {
                String signature = new String(signatureEncoded, UTF_8);
                jsonObject.put("appKey", apiKey);
                jsonObject.put("timestamp", now);
                jsonObject.put("signature", signature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
