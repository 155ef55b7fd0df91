/*
 * Pages a ViewPager through a list of PageItems, where each page is a GridView bound to that
 * item's adapter and click listener with a fixed column count. instantiateItem reuses a page view
 * that destroyItem removed earlier, or bindPageView inflates a new one. destroyItem takes the page
 * out of the container and queues it for reuse. Each page view carries a PageViewHolder tag, so a
 * reused view can be rebound without another findViewById.
 */
package com.ss.android.essay.base.share.base.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ss.android.essay.base.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter
{
    // Pages removed by destroyItem, reused by instantiateItem
    private LinkedList<View> recycledViews;
    private List<PageItem> items;
    private LayoutInflater inflater;
    private int columnCount;

    public SharePagerAdapter(Context context, List<PageItem> items, int columnCount)
    {
        this.recycledViews = new LinkedList<>();

        // Copies the caller's list into a new one, so later changes to that list do not alter
        // getCount; a null or empty list leaves zero pages.
        this.items = new ArrayList<>();

        this.inflater = LayoutInflater.from(context);
        this.columnCount = columnCount;
        if ((items != null) && (!items.isEmpty()))
            this.items.addAll(items);
    }

    private View bindPageView(View view, int position, ViewGroup container)
    {
        SharePagerAdapter.PageViewHolder holder = null;
        if (view == null) {
            // Inflated without a parent because instantiateItem adds the view to the container
            // itself.
            view = this.inflater.inflate(R.layout.detail_more_pager_adapter, null, false);
            holder = new PageViewHolder();
            holder.gridView = ((GridView)view.findViewById(R.id.grid_view));
            view.setTag(holder);
        } else {
            // Views queued for reuse were first built by this method, which set their tag to a
            // PageViewHolder.
            holder = (SharePagerAdapter.PageViewHolder)view.getTag();
        }

        PageItem pageItem = this.items.get(position);
        holder.gridView.setNumColumns(this.columnCount);
        holder.gridView.setAdapter(pageItem.adapter);
        holder.gridView.setOnItemClickListener(pageItem.itemClickListener);
        // Makes the grid refresh even when a reused page gets the same adapter again.
        pageItem.adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if ((object instanceof View)) {
            View view = (View)object;
            container.removeView(view);
            this.recycledViews.add(view);
        }
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = null;
        if (!this.recycledViews.isEmpty()) {
            view = this.recycledViews.removeFirst();
        }
        view = bindPageView(view, position, container);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so a page matches its key only
        // by identity.
        return view == object;
    }

    private static class PageViewHolder
    {
        public GridView gridView;
    }

    /**
     * Data for one page: the adapter that fills its grid and the listener for taps on grid cells.
     * bindPageView dereferences the adapter on every bind.
     */
    public static class PageItem
    {
        public ActionGridAdapter adapter;
        public AdapterView.OnItemClickListener itemClickListener;
    }
}
