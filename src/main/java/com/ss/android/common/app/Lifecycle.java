/*
 * Optional lifecycle callbacks. Each one has an empty default, so an implementer overrides only
 * the events it needs.
 */
package com.ss.android.common.app;

/**
 * An object (mostly an adapter) that follows the lifecycle of the activity or fragment it is
 * registered with through registerLifecycle. Each callback is optional.
 */
public interface Lifecycle {

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
