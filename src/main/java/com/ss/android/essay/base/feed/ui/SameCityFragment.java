/*
 * Same-city feed fragment that changes how the empty, error and loading states are shown.
 * updateEmptyState first passes dataLoading to the host page's EditModeListener. When no load is
 * running and the list is empty, it shows the empty layout online or the error tip offline; during
 * a load it hides both and shows the loading view.
 */
package com.ss.android.essay.base.feed.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;

public class SameCityFragment extends DislikeGuideFeedFragment {
    private View emptyLayout;

    @Override
    protected void updateEmptyState(boolean networkAvailable) {
        // The host and its listener may each be null; the flag is passed to setEditMode only when
        // both exist.
        if (primaryPageHost != null) {
            EditModeListener listener = primaryPageHost.get();
            if (listener != null) {
                listener.setEditMode(dataLoading);
            }
        }

        boolean empty = !dataLoading;
        if (empty) {
            stopRefreshing();
            // The loading view is optional, so it is hidden only when present and visible.
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }

            if (items.isEmpty()) {
                if (networkAvailable) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    errorLayout.setVisibility(View.VISIBLE);
                    if (appManager.isNightMode()) {
                        // The error tip's top drawable follows night mode at the time of this
                        // update.
                        errorTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout_night, 0, 0);
                    } else {
                        errorTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout, 0, 0);
                    }
                }
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            // The loading view appears only while the list is still empty; a load over existing
            // rows shows just the refresh indicator.
            if (items.isEmpty() && loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.same_city_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyLayout = view.findViewById(R.id.empty_list_layout);
        return view;
    }
}
