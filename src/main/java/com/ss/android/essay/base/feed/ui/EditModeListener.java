/*
 * Declares one callback that turns an edit mode on or off.
 */
package com.ss.android.essay.base.feed.ui;

public interface EditModeListener {
    void setEditMode(boolean flag);
}
