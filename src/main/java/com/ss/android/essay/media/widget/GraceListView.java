package com.ss.android.essay.media.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal RecyclerView with some ListView-like helpers.
 */
public class GraceListView extends RecyclerView {

    /**
     * The first child, used to detect when it changes while scrolling.
     */
    private View firstChildView;
    /**
     * Receives first-item and scroll-state changes.
     */
    private OnItemScrollListener itemScrollListener;

    public GraceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setOnScrollListener(new ScrollListener());
    }

    /**
     * Get the first view(in touch with the parent),
     * then get it's position in adapter
     */
    public int getFirstVisiblePosition() {
        // Valid only once a layout has set firstChildView. Without an item listener, onScrolled
        // does not refresh it, so it may lag until the next layout.
        return getChildPosition(firstChildView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Resets the reference point so scrolling compares against the current first child.
        firstChildView = getChildAt(0);
    }

    public void setOnItemScrollListener(OnItemScrollListener listener) {
        itemScrollListener = listener;
    }

    /**
     * Scrolls to the given adapter position, like ListView#setSelection().
     *
     * @param position Index (starting at 0) of the data item to scroll to.
     */
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (itemScrollListener != null) {
                itemScrollListener.onScrollStateChanged2(GraceListView.this, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View frontView = getChildAt(0);
            // Compare view objects to detect a change of the first child
            if (itemScrollListener != null && frontView != null && frontView != firstChildView) {
                firstChildView = frontView;
                int position = getChildPosition(firstChildView);
                // An adapter must be set while scrolling.
                itemScrollListener.onFirstItemChanged(GraceListView.this,
                        position, getAdapter().getItemCount());
            }
        }
    }

    public interface OnItemScrollListener {
        void onScrollStateChanged2(GraceListView listView, int status);

        /**
         * Called when the first visible child changes.
         * @param listView the list
         * @param firstVisibleItem adapter position of the first child
         * @param totalItemCount number of items in the adapter
         */
        void onFirstItemChanged(GraceListView listView,
                int firstVisibleItem, int totalItemCount);
    }
}
