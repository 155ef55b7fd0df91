// Part of a small working replacement for the Android-PullToRefresh widget library
// (com.handmark.pulltorefresh.library): the refresh header's settings.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    /** The image the header shows while pulled, spinning while a refresh runs. */
    void setLoadingDrawable(Drawable drawable);
}
