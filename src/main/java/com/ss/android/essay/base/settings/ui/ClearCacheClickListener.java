/*
 * Click listener that starts a cache clear through the fragment's clearCacheTask, which
 * onActivityCreated must already have created.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

/*package*/ class ClearCacheClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    ClearCacheClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.clearCacheTask.requestClear();
    }
}
