/*
 * Declares the four notices DetailListController sends to its owner as its data changes.
 */
package com.ss.android.essay.base.detail.ui;

import com.ss.android.essay.base.feed.data.Essay;

public interface DetailListCallback {

    public void onEssayChanged(Essay itemSrc);

    public void onDataLoaded();

    public void onLoadFailed();

    public void onDataReset();
}
