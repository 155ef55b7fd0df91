package com.ss.android.essay.base.feed.ui;

/**
 * An activity that shows the loading state of the feed page that is currently its primary page.
 */
public interface PrimaryPageHost {

    void setLoading(boolean loading);
}
