// Small working replacement for the PagerSlidingTabStrip widget library (com.astuetz), in the form
// the app's files call it: a modified version whose pager adapters may make their own tab views
// through the interface the files name by its shrunk name c_2, with setHighlightTitle and
// setOverlayIndicator. One tab per page of the ViewPager, sharing the strip's width; an indicator
// line under the current tab follows the pager's scrolling.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Implemented by a pager adapter that makes its own tab views. */
    public interface c_2 {
        /** The tab view for a page. */
        View a(int position, ViewGroup parent);

        /** The view in a tab that shows the page title. */
        TextView a(View tabView);

        /** A tab was clicked. */
        void a(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    private float currentPositionOffset;
    private boolean highlightTitle;
    private boolean overlayIndicator;

    /**
     * attrs is passed on, but no styling is read from it, so the indicator's colour and 3dp height
     * stay fixed; the library reads its psts attributes here.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF666666);
    }

    /** Whether the current tab's title view is marked selected (for a selected-state text colour). */
    public void setHighlightTitle(boolean highlightTitle) {
        this.highlightTitle = highlightTitle;
        updateTitles();
    }

    /** Whether the indicator is drawn over the tab views rather than beneath them. */
    public void setOverlayIndicator(boolean overlayIndicator) {
        this.overlayIndicator = overlayIndicator;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Private here and run only from setViewPager, so later adapter changes rebuild no tabs; the
     * library's notifyDataSetChanged is public for that.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab;
            TextView title;
            if (adapter instanceof c_2) {
                tab = ((c_2) adapter).a(position, tabsContainer);
                title = ((c_2) adapter).a(tab);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(position));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getAdapter() instanceof c_2) {
                        ((c_2) pager.getAdapter()).a(position);
                    } else {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Tabs always share the width equally here; the library sizes them to their content
            // unless shouldExpand is set.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTitles();
    }

    private void updateTitles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            View title = pager.getAdapter() instanceof c_2 ? ((c_2) pager.getAdapter()).a(tab) : tab;
            if (title != null) {
                title.setSelected(highlightTitle && i == currentPosition);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!overlayIndicator) {
            drawIndicator(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (overlayIndicator) {
            drawIndicator(canvas);
        }
    }

    private void drawIndicator(Canvas canvas) {
        if (tabsContainer.getChildCount() == 0 || isInEditMode()) {
            return;
        }
        View tab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip itself never scrolls here; the library scrolls the current tab into view
            // as the pager moves.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTitles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
