/*
 * Checks two services of Frodo.INSTANCE. The JSON from startSignature(true) must carry the
 * expected app key and a timestamp in seconds close to now. Its signature must match one the test
 * computes on its own. getVersionInfo must return the versionName and versionCode that the test
 * first writes into the package record through Robolectric's shadow package manager.
 */
package cn.melsania.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.VersionPair;

@RunWith(RobolectricTestRunner.class)
public class FrodoTest {

    @Test
    public void signsKeyAndTimestampWithTheSecret() throws Exception {
        JSONObject json = new JSONObject(Frodo.INSTANCE.startSignature(true));
        String key = json.getString("appKey");
        long timestamp = json.getLong("timestamp");
        assertEquals("YOUR_TEST_APP_KEY", key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_TEST_APP_SECRET".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The HMAC input is the Base64 encoding of key and timestamp joined, not the raw text.
        // With key "K" and timestamp 100, the bytes of "K100" are Base64-encoded, signed with
        // HmacSHA1, and the result is Base64-encoded again before the comparison.
        byte[] signed = mac.doFinal(Base64.getEncoder().encode((key + timestamp).getBytes(StandardCharsets.UTF_8)));
        assertEquals(Base64.getEncoder().encodeToString(signed), json.getString("signature"));
        // The timestamp must be in seconds. A 5 s tolerance lets a slow run pass, while a
        // millisecond value would miss by a factor of 1000.
        assertEquals(System.currentTimeMillis() / 1000, timestamp, 5);
    }

    @Test
    public void versionInfoComesFromThePackage() {
        Context context = RuntimeEnvironment.getApplication();
        // This edits the very record the shadow package manager hands out, so the values set below
        // are the ones Frodo reads.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionName = "2.4.1";
        info.versionCode = 241;
        VersionPair<String, Integer> version = Frodo.INSTANCE.getVersionInfo(context);
        assertEquals("2.4.1", version.first);
        assertEquals(Integer.valueOf(241), version.second);
    }
}
