/*
 * Exposes a refresh view to callers; the tab activity returns its refresh button.
 */
package com.ss.android.essay.base.main;

import android.view.View;

public interface RefreshViewProvider {
    public View getRefreshView();
}
