/*
 * Accumulates text pieces in one SpannableStringBuilder, so spans on the pieces survive the join.
 */
package com.ss.android.common.util;

import android.text.SpannableStringBuilder;

/**
 * Joins pieces of text, styled ones included, into one.
 */
public class RichTextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public RichTextBuilder append(CharSequence piece) {
        // Null pieces are skipped rather than appended as "null".
        if (piece != null) {
            text.append(piece);
        }
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, so later appends also change the text already returned.
        return text;
    }
}
