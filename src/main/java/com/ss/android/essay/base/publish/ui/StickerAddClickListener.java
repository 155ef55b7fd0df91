/*
 * Adds an image sticker to the editor, except for GIFs, where the tap does nothing at all. It logs
 * a brother_sticker event, decodes the sticker drawable through StickerManager, clears the current
 * sticker selection and adds the new one as IMAGE type.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.StickerInfo;
import com.ss.android.essay.media.stickers.StickerManager;

class StickerAddClickListener implements View.OnClickListener {

    final UgcEditImageActivity activity;

    StickerAddClickListener(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // gif 不能添加贴纸
        if (!activity.isGif) {
            EventLogger.onEvent(activity, "brother_sticker", "pic_edit");
            final StickerInfo info = new StickerInfo();
            info.bitmap = StickerManager.getInstance().decodeResource(activity.getResources(),
                    R.drawable.ic_stickers_image_stickers_code);
            info.visible = false;
            // The old selection is cleared before addSticker, so it is dropped before the new
            // sticker joins the layout.
            activity.stickersLayout.clearSelection();
            activity.stickersLayout.addSticker(AbsSticker.StickersType.IMAGE, info);
        }
    }

}
