/*
 * A ListView that reports every size change to at most one registered listener, after the normal
 * ListView resizing has run, so an owning screen can react when the list grows or shrinks.
 */
package com.ss.android.essay.base.pm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PMMessageListView extends ListView {

    public PMMessageListView(Context context) {
        super(context);
    }

    public PMMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PMMessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ListView handles the resize first, so the listener sees the already updated size;
        // with no listener set, nothing more happens.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    private OnSizeChangedListener sizeChangedListener;

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    /**
     * A single-method callback that receives the new and old width and height in the same order as
     * onSizeChanged.
     */
    public interface OnSizeChangedListener {
        public void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
