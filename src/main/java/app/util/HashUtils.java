/*
 * Hashes a file's content, streaming it in 8 KiB chunks so a large file is never held in memory at
 * once.
 */
package app.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    private HashUtils() {
    }

    /** The MD5 of the file's bytes, Base64 encoded (as Content-MD5 carries it). */
    public static String fileMd5(File file) throws IOException {
        MessageDigest md5;
        try {
            // Every Java platform must provide MD5, so a missing algorithm is treated as a broken
            // runtime.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        }
        // NO_WRAP keeps the result free of line breaks, which a header value cannot hold.
        return Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
    }
}
