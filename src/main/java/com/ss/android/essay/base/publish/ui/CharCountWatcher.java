/*
 * Keeps the publish screen's remaining-character counter current as the input changes, and warns
 * at the limit.
 */
package com.ss.android.essay.base.publish.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class CharCountWatcher implements TextWatcher {
    final UgcPublishEssayActivity activity;
    CharCountWatcher(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {
    }
    @Override
    public void onTextChanged(CharSequence text, int start, int before,
            int count) {
        // Counts from the activity's input field, not from the callback arguments. For example,
        // 280 characters leave 20; at 300 or more the count is 0 or negative and the toast repeats
        // on each change.
        int remain = 300 - activity.inputEditText.getText().toString().length();
        activity.updateLimit(remain);
        if (remain <= 0) {
            ViewUtils.showToast(activity,R.string.publish_text_limit_notice);
        }
    }
}
