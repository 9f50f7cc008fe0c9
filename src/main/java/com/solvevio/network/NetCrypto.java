/*
 * Signs API request bodies and decrypts API responses. generateSign turns body bytes into a hex
 * HMAC, and signUrlV1 attaches that value to the request URL. decodeAES reads the protocol key
 * stored for the calling thread, so setProtocolKey must run on that same thread first. It mixes
 * that key into the AES key and splits each message into its IV and cipher text.
 */
package com.solvevio.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API protocol's crypto. A request is signed with an HMAC-SHA256 of its body bytes under the
 * app key (lower-case hex), carried in the URL's {@code sign} parameter. A response comes
 * AES/CBC encrypted under a key derived from the app key and the protocol key that the server
 * sends in its {@code X-Xc-Proto-Res} header: the first 16 bytes of SHA-256(app key + protocol
 * key); the first 16 bytes of the message are the IV.
 */
public final class NetCrypto {
    public static final String APP_KEY = "xc-app-key-2f6a1c9e";

    /** Set and read on the same thread by the response interceptor, so concurrent calls don't mix keys. */
    private static final ThreadLocal<String> protocolKey = ThreadLocal.withInitial(() -> "");

    private NetCrypto() {
    }

    public static String generateSign(byte[] content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, high nibble first. The & 0xf masks
                // drop sign extension, so 0xA3 (-93) gives 'a' then '3', and the 32-byte digest
                // gives 64 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key becomes an unchecked exception, so callers
            // need no checked handling.
            throw new IllegalStateException(e);
        }
    }

    public static String signUrlV1(String url, byte[] body) {
        // The sign covers only the body bytes, not the URL. An existing query gets "&sign=", so
        // "/x?a=1" becomes "/x?a=1&sign=…" and "/x" becomes "/x?sign=…".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "sign=" + generateSign(body);
    }

    public static void setProtocolKey(String key) {
        // Affects only later decodeAES calls on the calling thread; other threads keep their own
        // value.
        protocolKey.set(key);
    }

    /**
     * @param raw true when the body is the cipher bytes themselves (application/xcp), false when
     *            it is their Base64 text
     */
    public static byte[] decodeAES(byte[] content, boolean raw) throws IOException {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet
            // in a text body.
            byte[] data = raw ? content : Base64.getMimeDecoder().decode(content);
            // At least the 16 IV bytes must be present. For example, a 48-byte body splits into a
            // 16-byte IV and 32 cipher bytes, which decrypt to at most 31 bytes once the padding
            // is removed.
            if (data.length < 16) {
                throw new IOException("encrypted body too short: " + data.length);
            }
            // The key depends on the thread's protocol key, so decoding on a thread other than the
            // one that called setProtocolKey derives a different key.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((APP_KEY + protocolKey.get()).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the first 16 of the 32 hash bytes are used, which gives AES-128.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("response decode failed", e);
        }
    }
}
