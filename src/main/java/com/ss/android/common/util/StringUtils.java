/*
 * Null-tolerant string checks and map formatting, plus XOR decoding of text from a pay client and
 * the push server. All are static helpers, and both decoders share one key.
 */
package com.ss.android.common.util;

import java.util.Map;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /**
     * True for null and for the empty string; blanks count as text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean equal(String a, String b) {
        // The comparison is case-sensitive: "a" and "A" differ.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Renders a map as "{key=value, key=value}" for logs; null gives "null".
     */
    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Entries come in the map's own iteration order, so a HashMap prints in no fixed order.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }

    /** What a pay client and the push server XOR every character or byte of their text with. */
    private static final int XOR_KEY = 5;

    /**
     * Undoes the XOR that a pay client puts on each character of its request.
     */
    public static String decryptWithXor(String text) {
        return decryptWithXor(text, false);
    }

    /**
     * With hex, the text is two hex digits for each byte of the XORed UTF-8 text, as the push
     * server sends it inside JSON; without, each character is XORed. Null, or hex that does not
     * read, gives null.
     */
    public static String decryptWithXor(String text, boolean hex) {
        if (text == null) {
            return null;
        }
        if (!hex) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // XOR with the same key is its own inverse: 'd' (0x64) becomes 'a' (0x61), and 'a'
                // becomes 'd' again.
                chars[i] = (char) (chars[i] ^ XOR_KEY);
            }
            return new String(chars);
        }
        // An odd length cannot split into pairs of digits, so such text is rejected at once.
        if (text.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a character that is not a hex digit, which rejects the
            // whole text.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // "64" reads as 0x64, which XORed with 5 gives 0x61, the UTF-8 byte of 'a'.
            bytes[i] = (byte) (((high << 4) | low) ^ XOR_KEY);
        }
        // Bytes that are not valid UTF-8 become replacement characters rather than failing.
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
