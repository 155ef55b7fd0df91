/*
 * A callback that receives an updated item together with its position.
 */
package com.ss.android.essay.base.app;

public interface IndexedConsumer<E> {
    
    void onItemUpdated(int pos, E item);

}
