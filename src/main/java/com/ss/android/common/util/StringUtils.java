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
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
