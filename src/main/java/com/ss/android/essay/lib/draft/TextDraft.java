/*
 * Adds only the rule that text must not be blank and the "text" kind; its JSON is DraftItem's kind
 * and text alone.
 */
package com.ss.android.essay.lib.draft;

import android.content.Context;
import android.util.Pair;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essaybase.lib.R;

/**
 * A text-only post. The media drafts extend it, so every draft's text goes out as the message.
 */
public class TextDraft extends DraftItem {
    static final String KIND = "text";

    public TextDraft(String text) {
        super(text);
    }

    @Override
    public Pair<Boolean, String> validate(Context context) {
        // Trimming rejects whitespace-only text: "  " fails, " hi " passes.
        if (StringUtils.isEmpty(text.trim())) {
            return new Pair<Boolean, String>(false, context.getString(R.string.toast_publish_no_text));
        }
        return new Pair<Boolean, String>(true, null);
    }

    @Override
    String getKind() {
        return KIND;
    }
}
