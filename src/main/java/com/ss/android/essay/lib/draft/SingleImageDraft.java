/*
 * Same as ImageDraft apart from its kind; the constructor wraps the one entry in a list, so
 * getItems always yields exactly one element.
 */
package com.ss.android.essay.lib.draft;

import java.util.Collections;

/**
 * A post with exactly one still picture.
 */
public class SingleImageDraft extends ImageDraft {
    static final String KIND = "single_image";

    public SingleImageDraft(String text, MediaEntry entry) {
        super(text, Collections.singletonList(entry));
    }

    @Override
    String getKind() {
        return KIND;
    }
}
