/*
 * Base activity that owns the ViewPager for detail screens. onCreate sets the content view and
 * calls setupPager. setupPager asks the subclass for an adapter and sends page events through
 * PagerChangeListener to the abstract onPageSelected and the overridable onPageScrolled. It then
 * applies the day or night theme. The class also shows scroll tips over the pager and releases the
 * tip helper on destroy.
 */
package com.ss.android.essay.base.detail.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.lib.widgets.RecyclePagerAdapter;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.app.TipShower;

public abstract class DetailPagerActivity extends SlideHintActivity implements CommentHostActivity
{
    protected abstract void onPageSelected(int pos);

    protected abstract RecyclePagerAdapter createAdapter();

    public void onPageScrolled(int i, float v, int i1) {}

    protected ViewPager pager;
    TipShower pageTracker;

    /**
     * Creates the tip helper on first use; tips are skipped until setupPager has assigned the
     * pager.
     */
    @Override
    public void showTip(int newState, int hintResId) {
        if (pageTracker == null) {
            pageTracker = new TipShower(this);
        }

        if (pager != null) {
            pageTracker.showTip(pager, newState, hintResId);
        }
    }

    @Override
    public int getRootViewId() {
        return R.id.detail_root_view;
    }

    /**
     * createAdapter runs before the pager is looked up, so a subclass's createAdapter must not use
     * pager.
     */
    protected void setupPager() {
        RecyclePagerAdapter adapter = createAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new PagerChangeListener(this));
        pager.setAdapter(adapter);
        applyTheme(null, AppData.initAdSdkIfNeeded().isNightMode());
    }

    protected int getScrollHintResId() {
        return R.string.toast_detail_scroll_first;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The no-title feature is requested before setContentView, since Android window features
        // must be set before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ss_detail_activity);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        if (pageTracker != null) {
            pageTracker.release();
        }
        super.onDestroy();
    }
}
