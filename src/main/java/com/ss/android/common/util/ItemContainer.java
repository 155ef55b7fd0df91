/*
 * Wraps an ArrayList, so items keep insertion order with duplicates and nulls included, and can be
 * walked with a for-each loop.
 */
package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items (views, usually) a screen created in order, for walking over them again.
 */
public class ItemContainer<T> implements Iterable<T> {
    private final List<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
