/*
 * Immutable pair of an entry's name and verbose name, both fixed in the constructor; Banner has
 * fields of the same names.
 */
package com.ss.android.newmedia.data;

/**
 * A recommend-list entry whose action is an API call, as handed to the list hook.
 */
public class ApiBannerInfo {
    public final String name;
    public final String verboseName;

    public ApiBannerInfo(String name, String verboseName) {
        this.name = name;
        this.verboseName = verboseName;
    }
}
