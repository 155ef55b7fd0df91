/*
 * Essay subtype with read, sticky, shown and recommended flags, which answers true for
 * hasExtraInfo where the base answers false.
 */
package com.ss.android.essay.base.feed.data;

public class PinnedEssay extends Essay {

    public boolean isRead = false;

    public boolean isSticky;

    public boolean isShown = false;

    public boolean isRecommended;

    public PinnedEssay(long id) {
        super(id);
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }

}
