package com.ss.android.sdk.activity;

import android.widget.TextView;

/**
 * 包含标题的activity 取得 <br/>
 * TextView:标题View
 * 
 *
 */
public interface TextViewProvider {
	/**
	 * Implementors return the view that shows their title.
	 */
	public TextView getTitleView();

}
