/*
 * Handles the choice made in the copy dialog for one sticker. It passes the current frame, the
 * sticker's edit info and the sticker to the fragment: item 0 copies the sticker into the next
 * frame, and item 1 copies it into every other frame.
 */
package com.ss.android.essay.media;

import android.content.DialogInterface;

import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.StickerEditInfo;

class StickerCopyClickListener implements DialogInterface.OnClickListener {
    final VideoEditFragment fragment;
    final AbsSticker sticker;
    StickerCopyClickListener(VideoEditFragment frag, AbsSticker sticker) {
        fragment = frag;
        this.sticker = sticker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The info is read before either fragment method runs, and both methods call
        // createEditInfo on the sticker before copying this earlier info.
        StickerEditInfo info = sticker.getEditInfo();

        if (which == 0) {
            fragment.moveStickerNext(fragment.frames[fragment.currentIndex], info, sticker);
        } else if (1 == which) {
            fragment.applyStickerToOthers(fragment.frames[fragment.currentIndex], info, sticker);
        }
    }
}
