/*
 * Collects all the fragment work of one pager update in a single transaction held in b.
 * instantiateItem attaches an existing fragment or adds a new one from getItem2, destroyItem
 * detaches, and finishUpdate commits them all together synchronously. setPrimaryItem moves menu
 * visibility and the BaseFragment primary-page signal from the old page to the new one.
 */
package com.ss.android.common.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are fragments, kept in the fragment manager and detached while off
 * screen. getItem2 makes the fragment of a page, which leaves getItem free for the page's data.
 * A BaseFragment page is told when it becomes or stops being the page shown. A page getItem2
 * has no fragment for stays empty.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * The transaction of the update in progress, committed in finishUpdate; null between updates.
     */
    protected FragmentTransaction b;
    private Fragment currentPrimaryItem;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Makes the fragment of the page at this position.
     */
    public abstract Fragment getItem2(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (b == null) {
            b = fragmentManager.beginTransaction();
        }
        // Tags take the form android:switcher:<container id>:<position>, for example
        // "android:switcher:7:2" for position 2 in container 7. Because the tag depends only on
        // these two values, a fragment restored after recreation is found again and reattached
        // instead of being created twice.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            b.attach(fragment);
        } else {
            fragment = getItem2(position);
            if (fragment == null) {
                // No transaction step is recorded for an empty page, and destroyItem and
                // isViewFromObject both accept the null returned here.
                return null;
            }
            b.add(container.getId(), fragment, name);
        }
        // Pages other than the primary start with their menu hidden and not visible to the user,
        // until setPrimaryItem picks them.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUserVisibleHintCompat(false);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (b == null) {
            b = fragmentManager.beginTransaction();
        }
        if (object != null) {
            b.detach((Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                if (currentPrimaryItem instanceof BaseFragment) {
                    ((BaseFragment) currentPrimaryItem).onUnsetAsPrimaryPage();
                }
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onSetAsPrimaryPage();
                }
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (b != null) {
            // commitNow applies the changes before the pager goes on to measure the new pages, and
            // the AllowingStateLoss form avoids an exception when this runs after state has been
            // saved. b is reset so the next update begins a new transaction.
            b.commitNowAllowingStateLoss();
            b = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }
}
