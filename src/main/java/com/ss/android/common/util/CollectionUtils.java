/*
 * A null-tolerant emptiness check for any collection, so callers need no separate null test.
 */
package com.ss.android.common.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for null and for a collection without elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
