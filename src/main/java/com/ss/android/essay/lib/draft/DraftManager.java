/*
 * Each channel's draft is one string in the ugc_drafts preferences under "draft_" plus the channel
 * id, e.g. channel 7 uses "draft_7". saveDraft writes DraftItem.toJson, getDraft reads it back
 * through parse, and removeDraft deletes the key. apply commits to memory at once and to disk in
 * the background.
 */
package com.ss.android.essay.lib.draft;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps one draft per channel in shared preferences, so a draft outlives the process. Call init
 * once before getInstance.
 */
public class DraftManager {
    private static final String PREFS_NAME = "ugc_drafts";
    private static final String KEY_PREFIX = "draft_";

    private static DraftManager instance;

    private final SharedPreferences prefs;

    private DraftManager(Context context) {
        // The application context is kept, so the static instance holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DraftManager(context);
        }
    }

    public static DraftManager getInstance() {
        // Throws instead of creating lazily, since no context is at hand here.
        if (instance == null) {
            throw new IllegalStateException("DraftManager not init");
        }
        return instance;
    }

    /**
     * Replaces whatever draft the channel had.
     */
    public void saveDraft(int channelId, DraftItem draft) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // A JSONException is logged and leaves the channel's previous draft unchanged.
            editor.putString(KEY_PREFIX + channelId, draft.toJson().toString());
            editor.apply();
        } catch (JSONException e) {
            Logger.d("DraftManager", "save draft error " + e);
        }
    }

    /**
     * Null when the channel has no draft or the stored one cannot be read.
     */
    public DraftItem getDraft(int channelId) {
        String data = prefs.getString(KEY_PREFIX + channelId, null);
        if (data == null) {
            return null;
        }
        try {
            // Stored text that is not JSON, or that parse rejects, gives null just like a missing
            // key.
            return parse(new JSONObject(data));
        } catch (JSONException e) {
            Logger.d("DraftManager", "read draft error " + e);
            return null;
        }
    }

    public void removeDraft(int channelId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_PREFIX + channelId);
        editor.apply();
    }

    private static DraftItem parse(JSONObject json) {
        // optString gives "" for a missing key, so an entry without a kind falls through to the
        // image checks and ends as null.
        String kind = json.optString("kind");
        String text = json.optString("text");
        // Video and text come first because they need no items array; a video entry without its
        // video object is dropped.
        if (VideoDraft.KIND.equals(kind)) {
            JSONObject video = json.optJSONObject("video");
            if (video == null) {
                return null;
            }
            return new VideoDraft(text, MediaEntry.fromJson(video), json.optInt("cover_delay"));
        }
        if (TextDraft.KIND.equals(kind)) {
            return new TextDraft(text);
        }
        // Every image kind needs at least one item; single_image and gif keep only the first, so
        // any extra items are dropped.
        List<MediaEntry> items = ImageDraft.readItems(json);
        if (items.isEmpty()) {
            return null;
        }
        if (SingleImageDraft.KIND.equals(kind)) {
            return new SingleImageDraft(text, items.get(0));
        }
        if (GifDraft.KIND.equals(kind)) {
            return new GifDraft(text, items.get(0));
        }
        if (ImageDraft.KIND.equals(kind)) {
            return new ImageDraft(text, items);
        }
        return null;
    }
}
