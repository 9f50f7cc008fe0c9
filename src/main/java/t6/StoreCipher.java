/*
 * Encrypts and decrypts stored strings with AES-CBC. Both directions derive the AES key from the
 * caller's key string through secretKey, so a value decrypts only under the key it was encrypted
 * with. encrypt writes a random 16-byte IV ahead of the cipher text and Base64-encodes both
 * together. decrypt splits them apart in the same order.
 */
package t6;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of stored values: AES-CBC under a key derived from a passphrase, a fresh IV per
 * value, the IV and cipher text together in Base64.
 */
public class StoreCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * The passphrase the store's values are encrypted under.
     */
    public static String passphrase() {
        return "apmobilesecuritysdk.store";
    }

    /**
     * Encrypts plain under the passphrase.
     */
    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV makes the same text encrypt differently on every call.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        // NO_WRAP keeps the output on one line. For example, "abc" pads to 16 cipher bytes, so 32
        // bytes in total give 44 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Decrypts what encrypt wrote under the same passphrase; throws on anything else.
     */
    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes fails here with IllegalArgumentException. A wrong key
        // usually fails at the padding check in doFinal.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 bytes of the SHA-256 digest are used, which gives AES-128.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
