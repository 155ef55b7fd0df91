/*
 * Updates RepostActivity's limitText after each edit of the repost input; the other two callbacks
 * do nothing.
 */
package com.ss.android.essay.base.share.base.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the counter of characters left (of the 120 the input filter allows) in step with the text.
 */
class RepostTextWatcher implements TextWatcher
{
    final RepostActivity activity;

    RepostTextWatcher(RepostActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // s.length() counts UTF-16 chars, e.g. 100 typed chars show "20" and an empty field shows
        // "120".
        this.activity.limitText.setText(String.valueOf(120 - s.length()));
    }
}
