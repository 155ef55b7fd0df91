/*
 * Plain holder of a tag's type, text and link URL, with no logic.
 */
package com.ss.android.essay.base.feed.data;

public class EssayTag {
    public int tagType;

    public String tagText;

    public String tagUrl;
}
