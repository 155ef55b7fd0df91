/*
 * Callback a host activity implements to show or hide loading for one fragment.
 */
package com.ss.android.common.app;

/**
 * Implemented by a host activity that shows the loading state of its fragments.
 */
public interface LoadingStatusListener {

    void onLoadingStatusChanged(BaseFragment fragment, boolean show);
}
