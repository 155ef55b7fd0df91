/*
 * Stores its one entry as a one-item list in ImageDraft, so JSON, validation and paths work as for
 * images; only the kind differs.
 */
package com.ss.android.essay.lib.draft;

import java.util.Collections;

/**
 * A post with one animated GIF.
 */
public class GifDraft extends ImageDraft {
    static final String KIND = "gif";

    public GifDraft(String text, MediaEntry entry) {
        super(text, Collections.singletonList(entry));
    }

    @Override
    String getKind() {
        return KIND;
    }
}
