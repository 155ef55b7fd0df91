// Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 0.9.0's image
// pipeline uses and which later Android versions (so android-all 35) no longer hold.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
