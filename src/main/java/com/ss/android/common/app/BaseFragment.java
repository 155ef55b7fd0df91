/*
 * Base fragment that reports its state to helpers through ActivityHost. It forwards onStart
 * through onDestroy to registered Lifecycle objects, iterating over a copy and clearing the list
 * after destroy. Two flags refine the plain lifecycle. active can be cleared by a parent to mark a
 * hidden child. visibleToUser is turned off by BaseFragmentPagerAdapter for the pages it
 * instantiates and turned on for the page it makes primary.
 */
package com.ss.android.common.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment of the app. It knows whether it is in front (isActive, which a parent that
 * shows one child at a time can turn off with setActive) and whether its view exists
 * (isViewValid), passes its lifecycle to registered Lifecycle objects, and follows whether it is
 * the page the user sees in a pager (onSetAsPrimaryPage, isVisibleToUser).
 */
public class BaseFragment extends Fragment implements ActivityHost {

    /**
     * Both flags default to true, so a fragment outside a pager or a switching parent counts as
     * active once resumed and as visible to the user.
     */
    private boolean active = true;
    private boolean visibleToUser = true;
    private final List<Lifecycle> lifecycles = new ArrayList<Lifecycle>();

    /**
     * Layout that the default onCreateView inflates; 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onDestroy();
        }
        lifecycles.clear();
    }

    /**
     * The object gets onStart, onResume, onPause, onStop and onDestroy of this fragment from now
     * on; it is dropped after onDestroy.
     */
    public void registerLifecycle(Lifecycle lifecycle) {
        // Duplicates by equals are ignored, so each object gets one call per event.
        if (lifecycle != null && !lifecycles.contains(lifecycle)) {
            lifecycles.add(lifecycle);
        }
    }

    /**
     * True while resumed, unless the parent has set it inactive.
     */
    @Override
    public boolean isActive() {
        // Example: a resumed fragment whose parent called setActive(false) reports false. After
        // onPause it reports false whatever the flag holds.
        return active && isResumed();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True from the creation of the view until it is destroyed.
     */
    @Override
    public boolean isViewValid() {
        return isAdded() && getView() != null;
    }

    /**
     * Called by the pager adapter when this fragment becomes the page shown.
     */
    public void onSetAsPrimaryPage() {
        setUserVisibleHintCompat(true);
    }

    /**
     * Called by the pager adapter when another page is shown in place of this one.
     */
    public void onUnsetAsPrimaryPage() {
        setUserVisibleHintCompat(false);
    }

    public void setUserVisibleHintCompat(boolean isVisibleToUser) {
        // Subclasses may override this to react when they become, or stop being, the page shown.
        // The pager adapter reaches it both through the primary-page calls and from
        // instantiateItem.
        visibleToUser = isVisibleToUser;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }
}
