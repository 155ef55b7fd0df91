/*
 * Hosts two tabs, hot and subscribe, each backed by a child fragment kept in the child
 * FragmentManager under the same tag string that its tab view carries. switchTab hides the
 * fragment named by currentTag and shows the target, creating and adding it on first use; the
 * three click listener classes receive this fragment and call back into currentTag and switchTab.
 * Views are bound in onCreateView before onActivityCreated sets fragmentManager and opens the
 * saved or default tab. The nearby indicator follows AppData flags and is refreshed on resume and
 * on each SubscribeEvent, received through EventBus while resumed.
 */
package com.ss.android.essay.base.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager.SubscribeEvent;
import com.ss.android.essay.base.main.SubscribeFragment;

import de.greenrobot.event.EventBus;

public class DiscoveryFragment2 extends BaseFragment
{

    /**
     * Bundle key under which onSaveInstanceState stores currentTag for onActivityCreated to
     * restore.
     */
    private static final String TAG_KEY = "current_tag";
    static final String TAG_SUBSCBRIBE = "subscribe";
    static final String TAG_HOT = "hot";

    private View nearbyIndicator, hotTab, subscribeTab;

    private FragmentManager fragmentManager;
    /**
     * Package-private so TabClickListener can compare against it; starts on the hot tab when
     * nothing was saved.
     */
    String currentTag = TAG_HOT;

    private View.OnClickListener tabListener = new TabClickListener(this);
    private View.OnClickListener searchListener = new SearchClickListener(this);
    private View.OnClickListener nearbyListener = new NearbyClickListener(this);

    /**
     * Looks the fragment up by tag instead of holding a reference, so fragments the manager
     * restores after recreation are found too; on a first start nothing is registered yet and
     * nothing is hidden.
     */
    private void hideCurrentFragment(FragmentTransaction fragmentTransaction)
    {
        if (!StringUtils.isEmpty(currentTag))
        {
            Fragment currFragment = fragmentManager.findFragmentByTag(currentTag);
            if (currFragment != null)
            {
                fragmentTransaction.hide(currFragment);
            }
        }
    }

    /**
     * Hiding, showing or adding all go into one transaction committed at the end; only the two tab
     * constants show or add a fragment, and empty tags are ignored.
     */
    void switchTab(String tag)
    {
        if (!StringUtils.isEmpty(tag))
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            hideCurrentFragment(fragmentTransaction);

            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
            if (TAG_HOT.equals(tag))
            {
                if (targetFragment != null)
                {
                    fragmentTransaction.show(targetFragment);
                }
                else
                {
                    // Created once; later switches find it through the tag lookup instead of
                    // adding a second copy.
                    targetFragment = new DiscoveryFragment();
                    fragmentTransaction.add(R.id.fragment_container, targetFragment, TAG_HOT);
                }
                hotTab.setSelected(true);
                subscribeTab.setSelected(false);
            }
            else if (TAG_SUBSCBRIBE.equals(tag))
            {
                if (targetFragment != null)
                {
                    fragmentTransaction.show(targetFragment);
                }
                else
                {
                    targetFragment = new SubscribeFragment();
                    Bundle args = new Bundle();
                    // The subscribe list gets its endpoint and day/night flag as arguments, which
                    // the platform keeps across fragment recreation.
                    args.putString("bundle_url", "http://api.example/in_app/mybar_list/");
                    args.putBoolean("bundle_use_day_night", true);
                    targetFragment.setArguments(args);
                    fragmentTransaction.add(R.id.fragment_container, targetFragment, TAG_SUBSCBRIBE);
                }
                hotTab.setSelected(false);
                subscribeTab.setSelected(true);

                // Opening the subscribe tab clears the indicator.
                if (nearbyIndicator.getVisibility() == View.VISIBLE)
                {
                    nearbyIndicator.setVisibility(View.GONE);
                }
            }

            fragmentTransaction.commit();
            currentTag = tag;//reset current tag
        }
    }

    /**
     * Shows the indicator once: when the guide has been shown and the tip has not, it becomes
     * visible and is marked shown at once, so the next refresh hides it. Example: the first
     * onResume after the guide shows it, the following onResume sets it GONE.
     */
    private void refreshNearbyIndicator()
    {
        AppData appData = AppData.initAdSdkIfNeeded();
        if (appData.isGuideShown() && !appData.isSubscribeRedTipShown())
        {
            nearbyIndicator.setVisibility(View.VISIBLE);
            appData.markSubscribeRedTipShown();
        }
        else
        {
            nearbyIndicator.setVisibility(View.GONE);
        }
    }

    protected void initViews(View rootView)
    {
        hotTab = rootView.findViewById(R.id.dis_content);
        subscribeTab = rootView.findViewById(R.id.dis_nearby);
        nearbyIndicator = rootView.findViewById(R.id.nearby_indicator);
        ImageView nearbyBtn = (ImageView) rootView.findViewById(R.id.nearby_btn);
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.search_btn);

        hotTab.setTag(TAG_HOT);
        subscribeTab.setTag(TAG_SUBSCBRIBE);

        hotTab.setOnClickListener(tabListener);
        subscribeTab.setOnClickListener(tabListener);

        searchBtn.setOnClickListener(searchListener);

        nearbyBtn.setOnClickListener(nearbyListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Must be set before switchTab, which depends on it.
        fragmentManager = getChildFragmentManager();

        String tag = null;
        if (savedInstanceState != null)
        {
            tag = savedInstanceState.getString(TAG_KEY);
        }

        if (tag != null)
        {
            this.currentTag = tag;
        }

        switchTab(currentTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.discovery_tab_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Delivered by EventBus only while registered; the view check skips the update once the views
     * are gone.
     */
    public void onEvent(SubscribeEvent event)
    {
        if (isViewValid())
            refreshNearbyIndicator();
    }

    @Override
    public void onHiddenChanged(boolean isHidden)
    {
        super.onHiddenChanged(isHidden);

        // Passes this fragment's hide or show on to the child tab currently in front.
        Fragment currFragment = fragmentManager.findFragmentByTag(currentTag);
        if (currFragment != null)
        {
            currFragment.onHiddenChanged(isHidden);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the register in onResume, so events reach only a resumed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        EventBus.getDefault().register(this);
        refreshNearbyIndicator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(TAG_KEY, currentTag);
        super.onSaveInstanceState(outState);
    }
}
