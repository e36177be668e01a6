/*
 * Symmetric helpers: encrypt turns UTF-8 text into Base64 ciphertext, and decrypt reverses it.
 * Both go through run, which builds a new AES cipher for each call and turns every crypto or
 * argument failure into UnsupportedEncodingException, so callers handle one checked type.
 */
package com.jaltalor.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the config protocol's request and answer bodies, Base64 on the wire.
 * With an IV the mode is CBC, without one ECB.
 */
public class CryptoUtils {
    public static String secretKey = "k7Tk7Es8Qg7Et2Gh";

    public static String encrypt(String text, String key, String iv) throws UnsupportedEncodingException {
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8"), key, iv), Base64.NO_WRAP);
    }

    /** A body that does not decrypt is reported as an UnsupportedEncodingException. */
    public static String decrypt(String text, String key, String iv) throws UnsupportedEncodingException {
        try {
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), key, iv), "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }

    private static byte[] run(int mode, byte[] input, String key, String iv) throws UnsupportedEncodingException {
        try {
            // AES needs a key of 16, 24 or 32 UTF-8 bytes; a 16-character ASCII key gives AES-128,
            // and any other length fails below.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher;
            // A null or empty iv selects ECB.
            if (TextUtils.isEmpty(iv)) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, keySpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // CBC needs an IV of exactly 16 bytes; any other length throws and is rethrown
                // below as UnsupportedEncodingException.
                cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }
}
