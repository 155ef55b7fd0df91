/*
 * Contract for an object that holds ImpressionItem entries which can be listed, checked for
 * presence and inserted at a position.
 */
package com.ss.android.sdk.app;

import java.util.List;

public interface ItemContainer {
    List<ImpressionItem> getItems();
    boolean hasItems();
    boolean insertItem(int pos, ImpressionItem item);
}
