package com.ss.android.essay.base.activity.ui;

import com.ss.android.common.app.ActivityHost;

/**
 * A parent fragment that hosts feed fragments: they start detail and share screens from it, and it
 * hands the results back to its current child.
 */
public interface FeedHost extends ActivityHost {
}
