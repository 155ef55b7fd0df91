/*
 * Hosts sticker views as full-size children of a layer layout and keeps at most one of them
 * editable, the selected one. Stickers come in from a type and StickerInfo (new and selected) or
 * from saved edit info (placed, not selected). Both go through createSticker, which picks the view
 * class and wires the corner buttons to ActionCorner with a numeric action. saveStickers reads
 * placements back out, and mergeStickers draws every sticker into a copy of a bitmap for export.
 */
package com.ss.android.essay.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.media.R;
import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.ImageSticker;
import com.ss.android.essay.media.stickers.LayerFrameLayout;
import com.ss.android.essay.media.stickers.StickerEditInfo;
import com.ss.android.essay.media.stickers.StickerInfo;
import com.ss.android.essay.media.stickers.TextBubbleSticker;
import com.ss.android.essay.media.stickers.TextStyle;
import com.ss.android.essay.media.stickers.TextSticker;

import java.util.List;

/**
 * Sticker layer over a picture or video frame. Each sticker shows four corner buttons while
 * selected: top-left deletes it (action 3), top-right asks for its actions (action 1), bottom-left
 * edits the text of text stickers (action 2) and bottom-right scales and rotates.
 */
public class StickersFrameLayout extends LayerFrameLayout {

    /**
     * action is 1, 2 or 3 as set by createSticker; sticker is the one whose corner was touched.
     */
    public interface StickerSelectListener {
        void onStickerAction(int action, AbsSticker sticker);
    }

    private StickerSelectListener stickerListener;
    /**
     * Decoded once in init and shared by every sticker this layout creates.
     */
    private Bitmap deleteBitmap;
    private Bitmap actionBitmap;
    private Bitmap editBitmap;
    private Bitmap rotateBitmap;

    public StickersFrameLayout(Context context) {
        super(context);
        init();
    }

    public StickersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickersFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Only the delete icon comes from the app's resources; the others are platform drawables.
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pop_delete_normal);
        actionBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_more);
        editBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_edit);
        rotateBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_rotate);
    }

    public void setStickerListener(StickerSelectListener listener) {
        stickerListener = listener;
    }

    /**
     * Adds a new sticker in the middle, selected. Bubble stickers take info.bitmap as the bubble
     * and info.textStyle for the text.
     */
    public AbsSticker addSticker(AbsSticker.StickersType type, StickerInfo info) {
        AbsSticker sticker = createSticker(type, info);
        sticker.setStickerInfo(info);
        // Each sticker is sized to the whole layout rather than to its content.
        addView(sticker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Selecting makes the new sticker editable through onSelectionChanged and the previous one
        // not.
        selectLayer(sticker);
        return sticker;
    }

    /**
     * Shows the stickers of an edit frame where they were placed; they report to listener.
     */
    public void addStickers(List<StickerEditInfo> infos, AbsSticker.OnStickerListener listener) {
        if (infos == null) {
            return;
        }
        for (StickerEditInfo info : infos) {
            AbsSticker sticker = createSticker(info.getType(), info.getStickerInfo());
            // Restored stickers take their edit info instead of StickerInfo and are added without
            // being selected.
            sticker.setEditInfo(info);
            sticker.setActionListener(listener);
            sticker.setMoveNotified(true);
            sticker.setUpNotified(true);
            addView(sticker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private AbsSticker createSticker(AbsSticker.StickersType type, StickerInfo info) {
        AbsSticker sticker;
        // Image stickers get no edit button and TEXT gets one; any other type, including null,
        // becomes a bubble sticker.
        if (type == AbsSticker.StickersType.IMAGE) {
            sticker = new ImageSticker(getContext());
        } else if (type == AbsSticker.StickersType.TEXT) {
            sticker = new TextSticker(getContext());
            sticker.setLeftBottomBitmap(editBitmap);
            sticker.setCornerListener(AbsSticker.Corner.LEFT_BOTTOM, new ActionCorner(2, sticker));
        } else {
            TextBubbleSticker bubble = new TextBubbleSticker(getContext());
            bubble.setBubbleBitmap(info.bitmap);
            TextStyle style = info.textStyle;
            // Without a style the bubble keeps its own padding and colour.
            if (style != null) {
                bubble.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom);
                bubble.setTextColor(style.color);
            }
            // Set before the sticker info so the text counts as changed and its size is fitted.
            bubble.setText(info.text);
            bubble.setLeftBottomBitmap(editBitmap);
            bubble.setCornerListener(AbsSticker.Corner.LEFT_BOTTOM, new ActionCorner(2, bubble));
            sticker = bubble;
        }
        sticker.setLeftTopBitmap(deleteBitmap);
        sticker.setCornerListener(AbsSticker.Corner.LEFT_TOP, new ActionCorner(3, sticker));
        sticker.setRightTopBitmap(actionBitmap);
        sticker.setCornerListener(AbsSticker.Corner.RIGHT_TOP, new ActionCorner(1, sticker));
        // The rotate corner gets only its icon here; no listener is set for it.
        sticker.setRightBottomBitmap(rotateBitmap);
        return sticker;
    }

    /**
     * Writes the placement of every sticker on screen into list, replacing its contents.
     */
    public void saveStickers(List<StickerEditInfo> list) {
        // Only sticker children count, in child order.
        list.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsSticker) {
                list.add(((AbsSticker) child).createEditInfo());
            }
        }
    }

    public void clearStickers() {
        // Also removes any children that are not stickers.
        removeAllViews();
    }

    public AbsSticker getSeletedStickers() {
        View layer = getSelectedLayer();
        // Null when nothing is selected or the selected layer is not a sticker.
        return layer instanceof AbsSticker ? (AbsSticker) layer : null;
    }

    public void clearSelection() {
        // Passing null deselects: the old sticker becomes non-editable and none is editable.
        selectLayer(null);
    }

    @Override
    protected void onSelectionChanged(View oldLayer, View newLayer) {
        if (oldLayer instanceof AbsSticker) {
            ((AbsSticker) oldLayer).setIsEditable(false);
        }
        if (newLayer instanceof AbsSticker) {
            ((AbsSticker) newLayer).setIsEditable(true);
        }
    }

    public boolean hasStickers() {
        // Checks children, so a sticker counts from addView until it is removed.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsSticker) {
                return true;
            }
        }
        return false;
    }

    public boolean hasImageStickers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageSticker) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTextStickers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Both plain and bubble text stickers count.
            if (child instanceof TextSticker || child instanceof TextBubbleSticker) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of src with every sticker drawn in. (left, top) is where src's top-left lies in this
     * layout, and scale is src pixels per layout pixel.
     */
    public Bitmap mergeStickers(Bitmap src, int left, int top, float scale) {
        // src itself is left unchanged; the copy is mutable so a Canvas can draw on it.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof AbsSticker)) {
                continue;
            }
            AbsSticker sticker = (AbsSticker) child;
            PointF center = sticker.getCenterPointF();
            // Saving per sticker keeps one sticker's rotation from carrying over to the next.
            int saveCount = canvas.save();
            // The pivot is the sticker's center mapped into src: center (300, 400), left 100, top
            // 50 and scale 2 give (400, 700).
            canvas.rotate(sticker.getEditInfo().getRotateDegree(), (center.x - left) * scale,
                    (center.y - top) * scale);
            // The negated origin is passed as the offset, the same shift the pivot used.
            sticker.drawContent(canvas, scale, -left, -top);
            canvas.restoreToCount(saveCount);
        }
        return result;
    }

    /**
     * A corner button that reports one action; delete also removes the sticker.
     */
    private class ActionCorner implements AbsSticker.OnCornerTouchListener {
        /**
         * Fixed per corner at creation: 1 for actions, 2 for editing text, 3 for delete.
         */
        final int action;
        final AbsSticker sticker;

        ActionCorner(int action, AbsSticker sticker) {
            this.action = action;
            this.sticker = sticker;
        }

        @Override
        public void onCornerTouch(MotionEvent event) {
            // The sticker is removed before the listener hears of it, so for action 3 it is
            // already detached.
            if (action == 3) {
                removeView(sticker);
            }
            // Actions other than 3 only report; changing the sticker is left to the listener.
            if (stickerListener != null) {
                stickerListener.onStickerAction(action, sticker);
            }
        }
    }
}
