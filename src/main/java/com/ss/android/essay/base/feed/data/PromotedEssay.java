/*
 * Essay subtype that only changes hasExtraInfo to answer true.
 */
package com.ss.android.essay.base.feed.data;

public class PromotedEssay extends Essay {

    public PromotedEssay(long id) {
        super(id);
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }

}
