package com.ss.android.essay.base.followfans.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.essay.base.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages through one user's followings (page 0) and fans (page 1). The pages share this fragment's
 * executor and report their totals back, which the tab titles show.
 */
public class FollowFansFragment extends BaseFragment implements OnFollowCountListener {

    private long userId;
    private final int[] counts = new int[2];
    private int currentItem;
    private ExecutorService executor;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FollowFansPagerAdapter pagerAdapter;

    public static ExecutorService createExecutor() {
        return Executors.newFixedThreadPool(2);
    }

    public long getUserId() {
        return userId;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Fragment getCurrentFragment() {
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        return pagerAdapter.pages[viewPager.getCurrentItem()];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("user_id", 0);
            counts[0] = args.getInt("user_follow_count", 0);
            counts[1] = args.getInt("user_fans_count", 0);
            currentItem = args.getInt("current_item", 0);
        }
        executor = createExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabStrip = new PagerSlidingTabStrip(inflater.getContext(), null);
        int tabHeight = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));
        viewPager = new ViewPager(inflater.getContext());
        // The pager hosts child fragments, which need a view id to attach to.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        pagerAdapter = new FollowFansPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setHighlightTitle(true);
        if (currentItem == 0 || currentItem == 1) {
            viewPager.setCurrentItem(currentItem);
        }
        return root;
    }

    /**
     * type 0 is the followings page, 1 the fans page.
     */
    @Override
    public void onFollowCountChanged(int type, int newCount) {
        if ((type == 0 || type == 1) && counts[type] != newCount) {
            counts[type] = newCount;
            if (pagerAdapter != null && pagerAdapter.tabViews[type] != null) {
                pagerAdapter.tabViews[type].setText(pagerAdapter.getPageTitle(type));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    class FollowFansPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.c_2 {
        final Fragment[] pages = new Fragment[2];
        final TextView[] tabViews = new TextView[2];

        FollowFansPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            FollowFansFragment2 page = position == 0 ? new FollowFansFragment2() : new FansFragment();
            Bundle args = new Bundle();
            args.putLong("user_id", userId);
            page.setArguments(args);
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Also covers pages the fragment manager restored.
            if (item instanceof FollowFansFragment2) {
                ((FollowFansFragment2) item).setCallback(FollowFansFragment.this);
                pages[position] = (Fragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int title = position == 0 ? R.string.profile_following_count : R.string.profile_follower_count;
            return getString(title) + counts[position];
        }

        @Override
        public View a(int position, ViewGroup parent) {
            if (tabViews[position] == null) {
                TextView tabView = new TextView(parent.getContext());
                tabView.setGravity(Gravity.CENTER);
                tabViews[position] = tabView;
            }
            return tabViews[position];
        }

        @Override
        public TextView a(View tabView) {
            return (TextView) tabView;
        }

        @Override
        public void a(int position) {
            viewPager.setCurrentItem(position);
        }
    }
}
