/*
 * Immutable record of one reason a user may give for disliking an item, built only through
 * fromJson.
 */
package com.ss.android.essay.base.feed.data;

import org.json.JSONObject;

public class DislikeReason {

    public final long reasonId;

    public final int reasonType;

    public final String reasonText;

    private DislikeReason(long reasonId, int reasonType, String reasonText) {
        this.reasonId = reasonId;
        this.reasonType = reasonType;
        this.reasonText = reasonText;
    }

    public static DislikeReason fromJson(final JSONObject jobj) {
        final long id = jobj.optLong("id", 0);
        final int type = jobj.optInt("type", 0);
        // The text comes from the "title" key; missing keys give 0, 0 and an empty string.
        final String text = jobj.optString("title", "");
        return new DislikeReason(id, type, text);
    }
}
