/*
 * Arranges child views in a grid of equal square cells sized from the screen width. onMeasure
 * works out one cell size, measures every child to exactly that size, and writes each child's
 * top-left corner into its FlowLayoutParams. onLayout only reads those stored positions, so
 * measure must run before layout. A row holds three cells, or two when there are exactly four
 * children, and a lone child with a known reference size is scaled to keep its aspect ratio.
 */
package com.ss.android.essay.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    
    protected int verticalSpacing = 10;
    protected int horizontalSpacing = 10;
    /**
     * Cells per row before wrapping. onMeasure works on a local copy, so the four-child case
     * leaves this field unchanged.
     */
    protected int maxColumns = 3;
    protected int itemMaxWidth= 0;
    //限制单张图片的最大宽度
    protected int maxWidth = 0;
    protected int sidePadding = 0;
    protected int screenWidth = 0;
    
    /**
     * Size of the source image, used only when there is exactly one child and both values are
     * positive.
     */
    protected int referenceWidth = 0;
    protected int referenceHeight = 0;
    
    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The assignments at the end of the constructor set the values used. On a 1080-pixel
        // screen, maxWidth becomes 1080, itemMaxWidth 270 and sidePadding 20.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (sidePadding < 0) sidePadding = 0;
        if (itemMaxWidth< 0) itemMaxWidth = 180;
    
        maxWidth = screenWidth;
        itemMaxWidth = (int) (screenWidth * 0.25);
        sidePadding = 20;
    }

    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    protected FlowLayoutParams createLayoutParamsFrom(LayoutParams p) {
        return new FlowLayoutParams(p.width, p.height);
    }

    /**
     * Because only FlowLayoutParams pass this check, the framework converts any other params
     * through generateLayoutParams, keeping only width and height, so the casts in onMeasure and
     * onLayout succeed.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return createLayoutParamsFrom(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
            child.layout(params.x, params.y, params.x + child.getMeasuredWidth(), params.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int outputWidth = selfWidthMode == MeasureSpec.UNSPECIFIED ? 0 : selfWidth;

        int childWidth;
        int childHeight;

        int maxColumns = this.maxColumns;
        // The cell side comes from the screen, not from the measure spec. With 1080 pixels, (1080
        // - 20 - 20) / 3 = 346, which itemMaxWidth then caps to 270.
        int perWidth = (screenWidth - sidePadding - horizontalSpacing * 2) / 3;
        perWidth = Math.min(perWidth, itemMaxWidth);
        childWidth = childHeight = perWidth;

        int childCount = getChildCount();
        if (childCount == 4) maxColumns = 2;//4张图，2*2显示

        //如果只有一张图，那么按照(比例缩放，且小于屏幕宽度)显示
        if ((childCount == 1) && (referenceWidth > 0) && (referenceHeight > 0)) {
            // The width is half the screen, capped by maxWidth, and the shorter side never drops
            // below a third of that width. On 1080 pixels, an 800x600 image gives 540x405 and a
            // 600x1200 image gives 270x540.
            childWidth = Math.min(screenWidth / 2, maxWidth);
            int childMinWidth = childWidth / 3;
            if (referenceWidth >= referenceHeight) {//横图。高度height根据宽度来缩放
                childHeight = Math.max(childMinWidth, referenceHeight * childWidth / referenceWidth);
            } else if (referenceWidth < referenceHeight) {
                childHeight = childWidth;
                childWidth = Math.max(childMinWidth, referenceWidth * childWidth / referenceHeight);
            }
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        //没有子View时也按一行的高度计算
        int lineHeight = childHeight;
        int x = left;
        int y = top;

        int lineCount = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            FlowLayoutParams p = (FlowLayoutParams) child.getLayoutParams();
            child.measure(childWidthSpec, childHeightSpec);
            final int childHeight2 = child.getMeasuredHeight();

            lineHeight = childHeight2;

            // The vertical gap is added only above the first cell of each row after the first.
            // With three columns and 270-pixel cells, the second row starts at top + 280.
            if (i > 0 && lineCount == 0) {//如果不是第一行，那么上面添加垂直方向的空隙
                y += verticalSpacing;
            }

            p.x = x;
            p.y = y;

            lineCount++;

            // Wrapping resets lineHeight to 0, so the last-row addition below applies only when
            // the final row is partly filled.
            if (lineCount >= maxColumns) {
                x = left;
                y += lineHeight;
                lineHeight = 0;

                lineCount = 0;
            } else {
                x += childWidth + horizontalSpacing;
            }
        }

        if (lineHeight > 0) {//最后一行
            y += lineHeight;
        }

        int outputHeight;
        // Height is the content height plus bottom padding, clipped under AT_MOST and replaced by
        // the given size under EXACTLY.
        if (selfHeightMode == MeasureSpec.UNSPECIFIED) {
            outputHeight = y + getPaddingBottom();
        } else if (selfHeightMode == MeasureSpec.AT_MOST) {
            outputHeight = Math.min(selfHeight, y + getPaddingBottom());
        } else {
            outputHeight = selfHeight;
        }

        setMeasuredDimension(outputWidth, outputHeight);
    }

    /**
     * x and y are outputs of onMeasure, not inputs, and any values callers set are overwritten on
     * the next measure.
     */
    public static class FlowLayoutParams extends LayoutParams {
        public int x;
        public int y;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
