/*
 * Callbacks a chat list gives its view holders, each carrying the holder's bound position.
 */
package com.ss.android.essay.base.pm.adapter;

public interface PmItemListener {
    void onItemDeleted(int position);

    void onItemClicked(int position);
}
