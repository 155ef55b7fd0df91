/*
 * GridView that measures to the full height of all its rows instead of a bounded height.
 */
package com.ss.android.essay.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FixedGridView extends GridView {

    public FixedGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridView(final Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // AT_MOST with the largest encodable size lets the grid measure every row. The result is
        // then written into the layout params height, so the parent lays it out at that full
        // height.
        final int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        getLayoutParams().height = getMeasuredHeight();
    }
}
