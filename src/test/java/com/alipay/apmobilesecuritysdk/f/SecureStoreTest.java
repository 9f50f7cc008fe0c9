/*
 * Checks that SecureStore round-trips values in two backends: a file in the app's files directory
 * named by the first argument, and a named SharedPreferences file. In both, the plain value must
 * not appear in what is stored, and a key never written reads back as null.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @Test
    public void fileStoreKeepsEncryptedValuesThatReadBack() throws Exception {
        // Both keys share the file "vkey", so the second put must not lose the first.
        SecureStore.put("vkey", "apdid", "device-123");
        SecureStore.put("vkey", "tid", "t-9");
        assertEquals("device-123", SecureStore.get("vkey", "apdid"));
        assertEquals("t-9", SecureStore.get("vkey", "tid"));
        // The raw file is read by the store's name and must not contain the plain value.
        String onDisk = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "vkey").toPath()));
        assertFalse(onDisk.contains("device-123"));
        assertNull(SecureStore.get("vkey", "missing"));
        // a blank key is neither written nor read
        SecureStore.put("vkey", " ", "x");
        assertNull(SecureStore.get("vkey", " "));
    }

    @Test
    public void preferencesStoreKeepsEncryptedValuesThatReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SecureStore.put(context, "secure_prefs", "token", "s3cret");
        assertEquals("s3cret", SecureStore.get(context, "secure_prefs", "token"));
        // Reading the preference directly shows an entry under the same key that is present but
        // not plain text.
        String raw = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE).getString("token", null);
        assertFalse(raw.contains("s3cret"));
        assertNull(SecureStore.get(context, "secure_prefs", "other"));
    }
}
