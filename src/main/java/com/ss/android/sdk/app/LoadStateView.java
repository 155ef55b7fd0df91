/*
 * Drives one container that switches between hidden, loading, error-with-retry, load-more and
 * empty (sofa) displays. The constructor finds the loading, text, retry, alt and more views by id
 * and uses them without null checks, so the layout must provide them. The sofa view and both
 * dividers may be absent. Retry and more clicks both go to the subclass's onRetry. mState lets
 * hideAll, showLoading, showLoadMore and showSofa skip repeat calls, while showError always
 * re-applies.
 */
package com.ss.android.sdk.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.newmedia.R;

public abstract class LoadStateView {

    protected Button mRetryButton;
    protected TextView mMoreView;
    protected View mAltView;
    protected View mLoadingView;
    protected TextView mMessageView;
    protected View mContainer;
    public View mSofaView;
    /**
     * Set true only by showError; every other display change clears it.
     */
    protected boolean mShowingContent;
    /**
     * Values used here are 1 hidden, 2 error, 3 load more, 4 sofa and 6 loading. The initial 0
     * matches none, so the first show call always applies.
     */
    protected int mState = 0;

    protected abstract void onRetry();

    public LoadStateView(final View container) {
        mContainer = container;
        mLoadingView = mContainer.findViewById(R.id.ss_loading);
        mMessageView = (TextView) mContainer.findViewById(R.id.ss_text);
        mRetryButton = (Button) mContainer.findViewById(R.id.ss_retry);
        mRetryButton.setOnClickListener(new RetryClickListener(this));
        mAltView = mContainer.findViewById(R.id.ss_alt_view);
        mMoreView = (TextView) mContainer.findViewById(R.id.ss_more);
        mMoreView.setOnClickListener(new MoreClickListener(this));
        mSofaView = mContainer.findViewById(R.id.ss_sofa);
        footerTopDivider = mContainer.findViewById(R.id.ss_footer_top_divider);
        footerBottomDivider = mContainer.findViewById(R.id.ss_footer_bottom_divider);
    }

    /**
     * No state guard, so a second error with a different textId still updates the message.
     */
    public void showError(final int textId) {
        mState = 2;
        mMessageView.setText(textId);
        mContainer.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
        updateFooterDividers();
        mShowingContent = true;
    }

    public boolean isShowingContent() {
        return mShowingContent;
    }

    public void hideAll() {
        if (mState != 1) {
            mState = 1;
            mContainer.setVisibility(View.GONE);
            mShowingContent = false;
        }
    }

    public final View footerTopDivider;
    public final View footerBottomDivider;

    /**
     * Shared by the loading, error and load-more displays. It hides the sofa view and shows both
     * dividers, the reverse of showSofa.
     */
    protected void updateFooterDividers() {
        if (mSofaView != null) {
            mSofaView.setVisibility(View.GONE);
        }
        if (footerTopDivider != null) {
            footerTopDivider.setVisibility(View.VISIBLE);
        }
        if (footerBottomDivider != null) {
            footerBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (mState != 6) {
            mState = 6;
            mContainer.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.GONE);
            mAltView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            mRetryButton.setVisibility(View.GONE);
            mMessageView.setText(R.string.ss_loading);
            updateFooterDividers();
            mShowingContent = false;
        }
    }

    /**
     * The four error helpers differ only in the message resource they pass to showError.
     */
    public void showNoConnection() {
        showError(R.string.ss_error_no_connections);
    }

    public void showNetworkError() {
        showError(R.string.ss_error_network_error);
    }

    public void showTimeout() {
        showError(R.string.ss_error_network_timeout);
    }

    public void showUnknownError() {
        showError(R.string.ss_error_unknown);
    }

    /**
     * Hides mAltView and leaves mLoadingView and mRetryButton with whatever visibility they
     * already had.
     */
    public void showLoadMore() {
        if (mState != 3) {
            mState = 3;
            mContainer.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            mAltView.setVisibility(View.GONE);
            updateFooterDividers();
            mShowingContent = false;
        }
    }

    public void showSofa() {
        if (mState != 4) {
            mState = 4;
            mContainer.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.GONE);
            mAltView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
            if (mSofaView != null) {
                mSofaView.setVisibility(View.VISIBLE);
            }
            if (footerTopDivider != null) {
                footerTopDivider.setVisibility(View.GONE);
            }
            if (footerBottomDivider != null) {
                footerBottomDivider.setVisibility(View.GONE);
            }
            mShowingContent = false;
        }
    }
}
