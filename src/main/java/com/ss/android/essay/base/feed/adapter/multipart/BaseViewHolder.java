/*
 * Base holder for feed item views; the constructor rejects a null root view and stores the holder
 * as that view's tag.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

/**
 * A base class for all holders
 */
public abstract class BaseViewHolder {

    public BaseViewHolder(View rootView) {
        if (rootView == null) {
            throw new IllegalArgumentException("rootView is null!");
        }
        rootView.setTag(this);
    }

    public abstract void onUnbind();
}
