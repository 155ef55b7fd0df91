/*
 * Base of the draft types: it owns the text, which is never null since null becomes "", and writes
 * the kind and text keys that each subclass's toJson extends.
 */
package com.ss.android.essay.lib.draft;

import android.content.Context;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post kept for one channel until it is published or dropped. DraftManager stores it as JSON;
 * the "kind" key tells which subclass reads it back.
 */
public abstract class DraftItem {
    protected final String text;

    protected DraftItem(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /**
     * first is true when the draft may be posted; otherwise second is the message to show.
     */
    public abstract Pair<Boolean, String> validate(Context context);

    /**
     * Must match a KIND constant that DraftManager.parse checks, or the saved draft reads back as
     * null.
     */
    abstract String getKind();

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", getKind());
        json.put("text", text);
        return json;
    }
}
