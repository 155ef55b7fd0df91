/*
 * FrameLayout around a ListView that lays out chosen header views at fixed tops over it.
 * headerViews keeps the headers in list order, and stickyHeaders marks which of them stick, with a
 * StickyHeaderInfo holding each one's top. onMeasure measures the headers at the content width and
 * assigns any unset tops by stacking header heights and list dividers. onLayout places the sticky
 * headers at those tops, and save and restore carry the tops in header order. The adapter, click
 * and selection methods forward to listView, and setOnScrollListener only stores the listener.
 */
package com.ss.android.essay.base.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderStickListView extends FrameLayout {

    private final static String TAG = "HeaderStickListView";

    /**
     * onMeasure treats a top of -1 as unassigned and fills it in.
     */
    class StickyHeaderInfo {
        View view;
        int position;
        int top;
        
    }

    /**
     * Keyed by the header view itself, so lookups match the exact view instance.
     */
    private Map<View, StickyHeaderInfo> stickyHeaders = new HashMap<View, StickyHeaderInfo>();

    private ListView listView;

    private AbsListView.OnScrollListener scrollListener;

    private List<View> headerViews = new ArrayList<View>();

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    protected HeaderStickListView() {
        super(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!stickyHeaders.isEmpty()) {
            for (View v : stickyHeaders.keySet()) {
                StickyHeaderInfo info = stickyHeaders.get(v);
                // Places each sticky header at the left padding and its stored top with its
                // measured size, overriding where the frame's own layout put it.
                v.layout(getPaddingLeft(), info.top, getPaddingLeft() + v.getMeasuredWidth(),
                        info.top + v.getMeasuredHeight());
                Log.d(TAG, "layout stick header " + info.position + "to " + info.top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!stickyHeaders.isEmpty()) {
            // top accumulates over all headers, sticky or not, so each sticky header's default top
            // sits below the earlier headers. Example: a top padding of 0, a 40 px header and a 1
            // px divider put the next header at 41.
            int top = getPaddingTop();
            int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int count = headerViews.size();
            for (int i = 0; i < count; ++i) {
                View v = headerViews.get(i);
                v.measure(width, height);
                if (stickyHeaders.containsKey(v)) {
                    StickyHeaderInfo info = stickyHeaders.get(v);
                    if (info.top == -1) {
                        // The default top is capped at the bottom of the content area, so a header
                        // never starts below the frame.
                        info.top = Math.min(top, getMeasuredHeight() - getPaddingBottom());
                    }
                    ViewGroup.LayoutParams lp = info.view.getLayoutParams();
                    lp.width = v.getMeasuredWidth();
                    lp.height = v.getMeasuredHeight();
                }
                top += v.getMeasuredHeight() + listView.getDividerHeight();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Tops are read in headerViews order, one per sticky header, so restore needs the same
        // sticky headers in the same order as save; the loop stops once stickyHeaders.size()
        // entries are used.
        int count = headerViews.size();
        int index = 0;
        for (int i = 0; i < count; ++i) {
            View v = headerViews.get(i);
            if (stickyHeaders.containsKey(v)) {
                StickyHeaderInfo info = stickyHeaders.get(v);
                info.top = ss.viewTops[index];
                if (++index >= stickyHeaders.size()) {
                    break;
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        int count = headerViews.size();
        int[] viewTops = new int[stickyHeaders.size()];
        int index = 0;
        for (int i = 0; i < count; ++i) {
            View v = headerViews.get(i);
            if (stickyHeaders.containsKey(v)) {
                // Saves each sticky view's top from its last layout, not info.top.
                viewTops[index] = v.getTop();
                if (++index >= stickyHeaders.size()) {
                    break;
                }
            }
        }
        ss.viewTops = viewTops;
        ss.length = viewTops.length;

        return ss;
    }

    /**
     * In the parcel the length comes first, then the int array; the Parcel constructor reads them
     * back in that order, so writeToParcel and the constructor must stay in step.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int length;
        int[] viewTops;

        public SavedState(Parcelable savedState) {
            super(savedState);
        }

        public SavedState(Parcel in) {
            super(in);
            length = in.readInt();
            viewTops = new int[length];
            in.readIntArray(viewTops);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(length);
            out.writeIntArray(viewTops);
        }
    }

    /**
     * @see android.widget.ListView#setAdapter(android.widget.ListAdapter)
     */
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }
    
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
}
