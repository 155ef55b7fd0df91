/*
 * Reacts to sticker actions in the editor: for type 2 on a TextSticker it opens the text editor
 * prefilled with that sticker's text, passing false; other types and sticker classes are ignored.
 */
package com.ss.android.essay.base.publish.ui;

import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.TextSticker;
import com.ss.android.essay.media.widget.StickersFrameLayout.StickerSelectListener;

class StickerSelectHandler implements StickerSelectListener {

    final UgcEditImageActivity activity;

    StickerSelectHandler(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStickerAction(final int stickerType, final AbsSticker sticker) {
        // Both the type code and the instanceof test must hold, so the cast below can't fail.
        if (2 == stickerType && sticker instanceof TextSticker) {
            final String text = ((TextSticker) sticker).getText();
            activity.openTextEditor(text, false);
        }
    }

}
