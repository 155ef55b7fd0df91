/*
 * Pager adapter that reuses page views. destroyItem takes a page out of the container and pushes
 * it onto the free list for its view type. instantiateItem pops the most recently freed view of
 * that type and hands it, or null, to createView to fill. Views currently in the container are
 * kept in a set that subclasses can walk through a read-only iterable.
 */
package com.ss.android.essay.lib.widgets;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class RecyclePagerAdapter extends PagerAdapter {

    private LinkedList<View> recycleList;
    private HashSet<View> activeViews;
    private LinkedList<View>[] recycleLists;


    public RecyclePagerAdapter() {
        super();
        // Called from the constructor, before subclass fields are set, so an override must return
        // a fixed count.
        final int viewTypeCount = getViewTypeCount();
        if (1 == viewTypeCount) {
            recycleList = new LinkedList<>();
        } else {
            recycleLists = new LinkedList[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                recycleLists[i] = new LinkedList<>();
            }
        }
        activeViews = new HashSet<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }

        View contentView = (View) object;
        container.removeView(contentView);
        if (1 < getViewTypeCount()) {
            // With several types, recycleList is simply pointed at the current type's list;
            // getViewType must return a value from 0 to count minus 1.
            recycleList = recycleLists[getViewType(position)];
        }
        // addFirst here and removeFirst on reuse make each list last in, first out.
        recycleList.addFirst(contentView);
        activeViews.remove(contentView);
        bindView(contentView, position);
    }

    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (1 < getViewTypeCount()) {
            recycleList = recycleLists[getViewType(position)];
        }
        View contentView = null;
        if (recycleList.size() > 0) {
            contentView = recycleList.removeFirst();
        }
        // recycleView is null when the type has no free view; the returned view is what gets added
        // to the container.
        contentView = createView(position, contentView, container);

        container.addView(contentView);
        activeViews.add(contentView);
        return contentView;
    }

    protected abstract View createView(int position, View recycleView, ViewGroup container);

    protected abstract void bindView(View view, int position);

    protected int getViewTypeCount() {
        return 1;
    }

    protected Iterable<View> getActiveViews() {
        // The returned object is its own iterator, so a second for-each over it sees nothing; call
        // this again for a fresh pass.
        return new ReadOnlyIterator(activeViews.iterator());
    }

    static class ReadOnlyIterator implements Iterable<View>, Iterator<View> {
        final Iterator<View> delegate;

        public ReadOnlyIterator(Iterator<View> delegate) {
            this.delegate = delegate;
        }

        public View nextView() {
            return delegate.next();
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Iterator<View> iterator() {
            return this;
        }

        @Override
        public View next() {
            return nextView();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("this is a readonly iterator");
        }
    }

}
