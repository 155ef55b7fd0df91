/*
 * Handles the choice made in the clear-edits dialog. Item 0 resets only the current frame. Item 1
 * opens confirmation dialog 3, and the fragment answers a neutral click on that dialog by clearing
 * stickers from every frame.
 */
package com.ss.android.essay.media;

import android.content.DialogInterface;

import com.ss.android.essay.media.widget.DialogHelper;

class ClearEditClickListener implements DialogInterface.OnClickListener {
    final VideoEditFragment fragment;
    ClearEditClickListener(VideoEditFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes follow the order of the dialog's item array, and any other index does nothing.
        if (which == 0) {
            fragment.resetCurrentFrame();
        } else if (1 == which) {
            DialogHelper.showDialog(3,
                    fragment.activity.getSupportFragmentManager()
                    , R.string.media_edit_clear_all_eidt_title, R.string.media_edit_clear_all_edit_content,
                    R.string.video_edit_clear,
                    fragment);
        }
    }
}
