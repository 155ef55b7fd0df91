/*
 * Launcher trampoline that shows nothing: it resolves the app's launch intent, finishes itself,
 * and starts that intent when one is found.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.util.PackageUtils;

/**
 * App入口Activity, 并不显示实际内容, 启动应用的启动页面后结束自身.
 *
 */
public class BootstrapActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = PackageUtils.getLaunchIntent(this, getPackageName());
		finish();
		if (intent != null) {
			startActivity(intent);
		}
    }
}
