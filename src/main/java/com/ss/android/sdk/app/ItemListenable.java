/*
 * Registration contract for ImpressionItem and ItemContainer listeners, with matching add and
 * remove methods for each.
 */
package com.ss.android.sdk.app;

public interface ItemListenable {
    void addItemListener(ImpressionItem listener);
    void removeItemListener(ImpressionItem listener);
    void addContainerListener(ItemContainer listener);
    void removeContainerListener(ItemContainer listener);
}
