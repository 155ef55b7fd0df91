/*
 * Horizontal scrolling tab strip bound to a ViewPager that highlights the current page's label and
 * slides that highlight while the pager is swiped. setViewPager takes over the pager's page-change
 * callback and calls populate, which builds one inflated tab per adapter page. Scroll callbacks
 * store the page position and offset, scrollToTab turns them into textBounds and keeps them in
 * view, and draw repaints up to three label copies in the highlight color clipped to textBounds
 * over the base-colored tabs. Page events are forwarded to listeners added through
 * addOnPageChangeListener, and TabClickListener sets clickScrolling so a click-driven swipe does
 * not drag the strip through intermediate tabs.
 */
package com.ss.android.essay.base.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.ui.view.TextDrawable;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.model.ChannelTab;

import java.util.HashSet;
import java.util.Set;

public class CategoryTabStrip extends HorizontalScrollView {
    private boolean night;
    private LayoutInflater inflater;
    private LinearLayout tabContainer;
    /**
     * Package-visible so TabClickListener can compare its tab position with the pager's current
     * item.
     */
    ViewPager pager;
    private final TabPageChangeListener pageListener = new TabPageChangeListener();
    /**
     * Extra listeners that receive every page event after the strip has handled it; being a set,
     * adding the same listener twice has no effect and call order is unspecified.
     */
    public Set<ViewPager.OnPageChangeListener> pageChangeListeners = new HashSet<>();

    /**
     * Index of the page left of the current swipe, as last reported by onPageScrolled; the base
     * for the indicator and for the three drawn overlays.
     */
    int currentPosition = 0;
    /**
     * Fraction, from 0 up to 1, of the way from currentPosition toward the next page.
     */
    private float positionOffset = 0;
    private Paint paint;

    /**
     * Highlight rectangle in scroll-content coordinates, written by updateIndicatorBounds and used
     * as the clip in draw.
     */
    private Rect textBounds = new Rect();;
    private Rect indicatorBounds = new Rect();

    /**
     * Minimum gap in dp kept between the highlighted label and the strip's edges; converted to
     * pixels in the constructor.
     */
    private int tabPadding = 10;
    /**
     * Left margin between tabs; distributeTabs replaces it when all titles fit on screen.
     */
    private int tabMargin = 0;
    /**
     * Scroll x last applied by scrollToTab, so the strip only scrolls when the target changes.
     */
    private int scrollTarget = 0;

    private int tabCount;

    private LinearLayout.LayoutParams firstTabParams;
    private LinearLayout.LayoutParams tabParams;
    /**
     * Overlay labels for the tabs at currentPosition - 1, currentPosition and currentPosition + 1,
     * in that slot order.
     */
    private TextDrawable[] indicators = new TextDrawable[3];

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);

        // Fill viewport lets the tab row stretch to the strip width, and setWillNotDraw(false)
        // lets the overridden draw paint the overlay labels.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels, e.g. 10 dp at density 2.0 gives 20 px.
        tabPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        tabMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabMargin, dm);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        firstTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Only tabParams gets the margin, so the first tab sits flush left; this single params
        // object is shared by every later tab, so one margin change applies to all of them.
        tabParams.leftMargin = tabMargin;

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new TextDrawable(getContext());
        }
    }

    /**
     * Package-visible so TabClickListener can call it directly.
     */
    OnTabClickListener tabClickListener;

    public interface OnTabClickListener {
        void onTabReselected(int position);

        void onTabSelected(int position);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * The pager's adapter must implement this; populate casts the adapter to it to get each tab's
     * ChannelTab.
     */
    public interface TabItemProvider {
        public ChannelTab getItem(int position);
    }

    static class TabHolder {
        TextView titleView;
        ImageView dotView;
        ChannelTab item;
    }

    /**
     * Returns null for a null view or one whose tag is not a TabHolder, so callers can skip such
     * views.
     */
    private TextView getTextView(View tab) {
        if (tab == null) return null;
        TabHolder h;
        if (tab.getTag() instanceof TabHolder) {
            h = (TabHolder) tab.getTag();
        } else {
            h = null;
        }
        return h == null ? null : h.titleView;
    }

    /**
     * Skips work with no tabs, or during a click-driven swipe when tabIndex is not the pager's
     * current item. Otherwise it recomputes textBounds and scrolls just enough to keep them
     * tabPadding inside the viewport: with scrollX 0, width 300, tabPadding 20 and the label's
     * right edge at 350, the target becomes 350 - 300 + 20 = 70.
     */
    void scrollToTab(int tabIndex, int positionOffset) {
        if (tabCount == 0
                || (clickScrolling && tabIndex != pager.getCurrentItem())) {
            return;
        }

        updateIndicatorBounds(textBounds);
        int scrollTarget = this.scrollTarget;
        if (textBounds.left < getScrollX() + tabPadding) {
            scrollTarget = textBounds.left - tabPadding;
        } else if (textBounds.right > getScrollX() + getWidth() - tabPadding) {
            scrollTarget = textBounds.right - getWidth() + tabPadding;
        }

        if (scrollTarget != this.scrollTarget) {
            this.scrollTo(scrollTarget, 0);
            this.scrollTarget = scrollTarget;
        }
    }

    /**
     * Inflated without attaching, then added at index position; the click listener captures that
     * position.
     */
    private void addTab(final int position, CharSequence title, ChannelTab item) {
        final View tabView = inflater.inflate(R.layout.category_tab, this, false);

        TabHolder holder = new TabHolder();
        holder.titleView = (TextView) tabView.findViewById(R.id.category_text);
        holder.dotView = (ImageView) tabView.findViewById(R.id.category_dot);
        holder.item = item;
        tabView.setTag(holder);
        TextView textView = holder.titleView;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();

        tabView.setFocusable(true);
        tabView.setOnClickListener(new TabClickListener(this, position));

        if (position == 0) {
            tabContainer.addView(tabView, position, firstTabParams);
        } else {
            tabContainer.addView(tabView, position, tabParams);
        }
    }

    /**
     * Left and right are interpolated linearly between the current and next labels by
     * positionOffset: labels at 10..50 and 120..180 with offset 0.25 give 37.5..82.5. Top and
     * bottom come from the current label only, and strip padding is added because child positions
     * are relative to the container. If either tab lacks a holder, bounds are left unchanged.
     */
    private void updateIndicatorBounds(Rect bounds) {
        View child = tabContainer.getChildAt(currentPosition);
        TextView view = getTextView(child);
        if (view == null) {
            return;
        }
        float left = child.getLeft() + view.getLeft();
        float right = left + view.getWidth();
        if (this.positionOffset > 0 && currentPosition < tabCount - 1) {
            View child1 = tabContainer.getChildAt(currentPosition + 1);
            TextView view1 = getTextView(child1);
            if (view1 == null) {
                return;
            }
            float left1 = child1.getLeft() + view1.getLeft();
            float right1 = left1 + view1.getWidth();
            left = left1 * positionOffset + left * (1 - positionOffset);
            right = right1 * positionOffset + right * (1 - positionOffset);
        }
        int l = (int) left + getPaddingLeft();
        int t = child.getTop() + view.getTop() + getPaddingTop();
        int r = (int) right + getPaddingLeft();
        int b = child.getTop() + view.getTop() + view.getHeight() + getPaddingTop();
        bounds.set(l, t, r, b);
    }

    /**
     * Copies size, typeface and text from the tab label so the overlay covers it exactly,
     * differing only in the s4 color.
     */
    private void styleIndicator(TextDrawable indicator, TextView view) {
        indicator.setTextSize(0, view.getTextSize());
        indicator.setTypeface(view.getTypeface());
        indicator.setText(view.getText());
        indicator.setTextColor(getResources().getColor(night ? R.color.s4_night : R.color.s4));
    }

    /**
     * Restores a tab's base look: dot hidden and title in s2. Tabs whose holder has no ChannelTab
     * are left untouched.
     */
    private void resetTab(View tab) {
        TabHolder h = (TabHolder) tab.getTag();
        if (h == null || h.item == null) return;
        h.dotView.setVisibility(View.INVISIBLE);
        h.titleView.setTextColor(getResources().getColor(night ? R.color.s2_night : R.color.s2));
    }

    /**
     * Measures every title in one throwaway tab with unspecified size (measure(0, 0)), then
     * spreads the free width evenly over the gaps between tabs: screen width 720 minus padding 0,
     * titles totalling 600 and 5 tabs give a margin of (720 - 600) / 4 = 30 px. If the titles do
     * not fit, tabMargin keeps its earlier value. populate calls it before adding tabs, which pick
     * up the margin through tabParams.
     */
    private void distributeTabs() {
        if (tabCount == 0) return;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int widthWithoutPadding = screenWidth - getPaddingLeft() - getPaddingRight();
        PagerAdapter adapter = pager.getAdapter();
        View tab = inflater.inflate(R.layout.category_tab, this, false);
        TextView textView = (TextView) tab.findViewById(R.id.category_text);
        int width = 0;
        for (int i = 0; i < tabCount; i++) {
            textView.setText(adapter.getPageTitle(i));
            tab.measure(0, 0);
            width += tab.getMeasuredWidth();
        }
        // a single tab has no gaps to spread the free width over
        if (widthWithoutPadding < width || tabCount < 2) {
            return;
        }
        tabMargin = (widthWithoutPadding - width) / (tabCount - 1);
        tabParams.leftMargin = tabMargin;
    }

    private void refresh() {
        resetAllTabs();
        invalidate();
    }

    /**
     * Container width minus the inner viewport width, floored at 0: a 900 px row in a 720 px strip
     * with no padding gives 180.
     */
    private int getScrollRange() {
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth()
                - (getWidth() - getPaddingLeft() - getPaddingRight())) : 0;
    }

    public View getTabView(int position) {
        return position < tabContainer.getChildCount() ? tabContainer.getChildAt(position) : null;
    }

    /**
     * Rebuilds all tabs from the adapter; requires setViewPager to have run. Each call registers
     * another TabStripLayoutListener.
     */
    public void populate() {
        tabContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        final PagerAdapter adapter = pager.getAdapter();
        distributeTabs();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            ChannelTab item = ((TabItemProvider) adapter).getItem(i);
            addTab(i, title, item);
        }
        resetAllTabs();

        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new TabStripLayoutListener(this));
    }

    /**
     * The strip occupies the pager's single page-change slot, so other code must register here to
     * keep receiving page events.
     */
    public void addOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // On idle, the click flag is cleared before scrolling so scrollToTab's guard does not
            // block. The first and last pages snap to the scroll ends, others scroll to their
            // label.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                clickScrolling = false;
                if (pager.getCurrentItem() == 0) {
                    scrollTo(0, 0);
                } else if (pager.getCurrentItem() == tabCount - 1) {
                    scrollTo(getScrollRange(), 0);
                } else {
                    scrollToTab(pager.getCurrentItem(), 0);
                }
            }

            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Fields are stored before scrollToTab because updateIndicatorBounds reads them;
            // invalidate then repaints the moving highlight.
            currentPosition = position;
            CategoryTabStrip.this.positionOffset = positionOffset;
            scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
            invalidate();

            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                if (listener != null) listener.onPageSelected(position);
            }
        }
    }

    public void resetAllTabs() {
        for (int i = 0; i < tabCount; i++) {
            resetTab(tabContainer.getChildAt(i));
        }
    }

    /**
     * Only tabs within one of currentPosition get an overlay, in slot i - currentPosition + 1, so
     * slots 0..2. Each overlay is clipped to textBounds, so mid-swipe the visible highlight shows
     * the parts of two labels inside the sliding rectangle. Save and restore keep each clip from
     * affecting the next tab.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (i < currentPosition - 1 || i > currentPosition + 1) {
                continue;
            }
            View child = tabContainer.getChildAt(i);
            TextView view = getTextView(child);
            if (view == null) {
                continue;
            }
            TextDrawable indicator = indicators[i - currentPosition + 1];

            int saveCount = canvas.save();
            canvas.clipRect(textBounds);
            styleIndicator(indicator, view);

            // Centers the overlay on its label, e.g. label width 80 and overlay width 60 give an
            // inset of 10.
            int l = child.getLeft() + view.getLeft()
                    + (view.getWidth() - indicator.getIntrinsicWidth()) / 2
                    + getPaddingLeft();
            int t = child.getTop() + view.getTop()
                    + (view.getHeight() - indicator.getIntrinsicHeight()) / 2
                    + getPaddingTop();
            indicatorBounds.set(l, t, l + indicator.getIntrinsicWidth(),
                    t + indicator.getIntrinsicHeight());
            indicator.setBounds(indicatorBounds);
            indicator.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Set by TabClickListener and cleared when the pager goes idle; while set, scrollToTab only
     * acts for the pager's current item.
     */
    boolean clickScrolling;

    /**
     * Keeps currentPosition across state save and restore; the parcel constructor reads it in the
     * same order writeToParcel writes it, after the super state.
     */
    static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    }

    /**
     * Finds the first tab whose right edge passes width minus left padding and returns the index
     * before it; if none passes, the last index. Rights of 100, 200, 300 in a 250 px strip give 1.
     * The result is never below 1, even with fewer than two tabs.
     */
    public int getLastFullVisibleChildPosition() {
        int s = tabContainer.getChildCount() - 1;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (tabContainer.getChildAt(i).getRight() > getWidth()
                    - getPaddingLeft()) {
                s = i - 1;
                break;
            }
        }
        return Math.max(1, s);
    }

    /**
     * Times the layout pass and logs it only in debug builds; onMeasure below does the same.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        long start = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);
        if (Logger.debug()) Logger.d("CategoryTabStrip", "onLayout: " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Logger.debug()) Logger.d("CategoryTabStrip", "onMeasure: " + (System.currentTimeMillis() - start));
    }

    /**
     * The cast expects the state produced by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = this.currentPosition;
        return savedState;
    }

    /**
     * Recolors the base tabs and invalidates so the overlays repaint in the night or day color.
     */
    public void setNight(boolean night) {
        this.night = night;
        refresh();
    }

    /**
     * The pager is stored before the adapter check, and its existing page-change listener is
     * replaced by the strip's.
     */
    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageListener);
        populate();
    }
}
