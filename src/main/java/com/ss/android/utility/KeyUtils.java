/*
 * Hashes text to a 32-character lowercase hex key: 16 digest bytes, two digits each. The same text
 * always gives the same key.
 */
package com.ss.android.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys for urls and other strings: the lowercase hex MD5 of the UTF-8 text, so a key is
 * also a safe file name.
 */
public class KeyUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The key for text; null for null.
     */
    public static String toCacheKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two digits, high nibble first. The mask drops the sign bits that
                // >> keeps, so byte -93 (0xA3) gives 'a' and then '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both failures become unchecked exceptions, since every Java platform must provide
            // MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
