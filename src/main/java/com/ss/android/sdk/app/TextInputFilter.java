/*
 * Strips carriage returns and line feeds from anything typed or pasted into the field it filters.
 */
package com.ss.android.sdk.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps line breaks out of single-line text such as a user name.
 */
public class TextInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Scans first and allocates only when a line break appears; e.g. "ab\ncd" becomes "abcd".
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\n' || c == '\r') {
                StringBuilder sb = new StringBuilder(end - start);
                for (int j = start; j < end; j++) {
                    char k = source.charAt(j);
                    if (k != '\n' && k != '\r') {
                        sb.append(k);
                    }
                }
                return sb;
            }
        }
        // Null tells the framework to accept the input unchanged.
        return null;
    }
}
