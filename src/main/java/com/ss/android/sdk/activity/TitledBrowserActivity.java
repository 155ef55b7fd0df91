/*
 * BrowserActivity that sets the activity title from the inherited title field once the base
 * onCreate has run.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

/**
 * 包装BrowserActivity 创建时设置标题
 *
 */
public class TitledBrowserActivity extends BrowserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
    }
}
