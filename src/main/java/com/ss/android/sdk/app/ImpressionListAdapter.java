package com.ss.android.sdk.app;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义支持item回调的ListAdapter
 */

public abstract class ImpressionListAdapter extends BaseAdapter implements AbsListView.RecyclerListener, ItemContainer {

    /**
     * Held weakly so the adapter does not keep a detached list view alive; getListView returns
     * null once it is collected.
     */
    protected WeakReference<ListView> listViewRef;
    protected ItemListenable impressionTracker;
    protected boolean detached;
    protected boolean enabled;

    /**
     * Starts detached, so stopTracking does nothing until startTracking or addImpression has
     * attached this adapter.
     */
    public ImpressionListAdapter() {
        this.enabled = true;
        this.detached = true;
    }

    /**
     * 确保有可用的tracker对象, Tracker负责保存和记录UI上展示的view的相关信息
     */
    private void ensureTracker() {
        // The base getTracker returns this same field, so only a subclass overriding getTracker
        // supplies a tracker here.
        if (impressionTracker == null) {
            impressionTracker = getTracker();
        }
    }

    /**
     * Set the current list view instance used by this adapter
     */
    public void setListView(ListView lv) {
        WeakReference<ListView> newRef = lv != null ? new WeakReference<>(lv) : null;
        listViewRef = newRef;
    }

    /**
     * Add impression item, corresponding impression tracker will be updated if found
     */
    protected void addImpression(ImpressionItem item) {
        ensureTracker();
        if (impressionTracker != null && item != null) {
            impressionTracker.addItemListener(item);
            // One added item is enough to count as attached, so a later stopTracking will pause
            // the whole container.
            detached = false;
        }
    }

    @Override
    public boolean insertItem(int index, ImpressionItem item){
        // Index and item are ignored: while enabled every item is accepted, and when disabled the
        // recorder zeroes each item's startTime instead of resuming it.
        return enabled;
    }

    /**
     * Disable tracking for the given impression item, corresponding impression tracker will be updated if found
     */
    protected void removeImpression(ImpressionItem item) {
        ensureTracker();
        if (impressionTracker != null && item != null) {
            impressionTracker.removeItemListener(item);
        }
    }

    /**
     * Return the impression tracker used by this adapter
     */
    public ItemListenable getTracker() {
        return impressionTracker;
    }

    @Override
    public boolean hasItems() {
        return enabled;
    }

    @Override
    public List<ImpressionItem> getItems() {
        ListView listView = getListView();
        // No live list view yields null, which the recorder treats as nothing to resume or pause.
        if (listView == null) {
            return null;
        }
        List<ImpressionItem> subItems = new ArrayList<>();
        ImpressionItem item;
        Object obj;
        int childCount = listView.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            View child = listView.getChildAt(idx);
            // Only children tagged with an ImpressionItem are reported; the result may be empty.
            obj = child.getTag();
            if (obj instanceof ImpressionItem) {
                item = (ImpressionItem) obj;
            } else {
                item = null;
            }
            if (item != null) {
                subItems.add(item);
            }
        }
        return subItems;
    }

    public ListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    /**
     * Pause must run before reset: reset zeroes startTime and impressionKey, after which pausing
     * records nothing and the visible time is lost.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        Object obj = view != null ? view.getTag() : null;
        if (obj instanceof ImpressionItem) {
            ImpressionItem item = (ImpressionItem) obj;
            removeImpression(item);
            item.reset();
        }
    }

    /**
     * Attaches this adapter to the impression tracker and begins the impression counting.
     */
    public void startTracking() {
        ensureTracker();
        if (impressionTracker != null) {
            impressionTracker.addContainerListener(this);
            detached = false;
        }
    }

    /**
     * Detaches this adapter from the tracker, pausing the impressions of the visible items.
     * This method inverses the behavior of startTracking.
     */
    public void stopTracking() {
        // Skips the tracker call when this adapter was never attached or is already detached.
        if (!detached) {
            ensureTracker();
            if (impressionTracker != null) {
                impressionTracker.removeContainerListener(this);
                detached = true;
            }
        }
    }
}
