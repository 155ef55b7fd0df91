/*
 * Extends TextDraft but replaces its validation, so a picture post with empty text is accepted.
 * Items are copied in at construction and copied out by getItems, so callers cannot change the
 * draft's own list. toJson adds an items array of MediaEntry objects, and readItems rebuilds that
 * list for DraftManager.
 */
package com.ss.android.essay.lib.draft;

import android.content.Context;
import android.util.Pair;

import com.ss.android.essaybase.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A post with one or more pictures; the text may be empty.
 */
public class ImageDraft extends TextDraft {
    static final String KIND = "images";

    private final List<MediaEntry> items = new ArrayList<MediaEntry>();

    public ImageDraft(String text, List<MediaEntry> items) {
        super(text);
        this.items.addAll(items);
    }

    public List<MediaEntry> getItems() {
        return new ArrayList<MediaEntry>(items);
    }

    /**
     * An entry without a file gives null in its position, so the list stays aligned with getItems.
     */
    public List<String> getOriginPaths() {
        List<String> paths = new ArrayList<String>(items.size());
        for (MediaEntry entry : items) {
            paths.add(entry.originPath);
        }
        return paths;
    }

    /**
     * Every picture must still be on disk, since the upload reads it from there.
     */
    @Override
    public Pair<Boolean, String> validate(Context context) {
        // Checked first, so an empty draft gets the no-image message rather than the missing-file
        // one.
        if (items.isEmpty()) {
            return new Pair<Boolean, String>(false, context.getString(R.string.toast_publish_no_image));
        }
        for (MediaEntry entry : items) {
            // The first missing path or file fails the whole draft; isFile is false for
            // directories too.
            if (entry.originPath == null || !new File(entry.originPath).isFile()) {
                return new Pair<Boolean, String>(false, context.getString(R.string.photo_error_no_photo));
            }
        }
        return new Pair<Boolean, String>(true, null);
    }

    @Override
    String getKind() {
        return KIND;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONArray array = new JSONArray();
        for (MediaEntry entry : items) {
            array.put(entry.toJson());
        }
        json.put("items", array);
        return json;
    }

    /**
     * Elements that are not JSON objects are skipped; a missing array gives an empty list, which
     * DraftManager treats as an unreadable draft.
     */
    static List<MediaEntry> readItems(JSONObject json) {
        List<MediaEntry> list = new ArrayList<MediaEntry>();
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(MediaEntry.fromJson(item));
                }
            }
        }
        return list;
    }
}
