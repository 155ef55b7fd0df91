package com.ss.android.common;

/**
 * Given to the push side so that it can end the app's process when told to.
 */
public interface ISuicidal {
}
