package com.ss.android.essay.media.stickers;

import android.graphics.PointF;

/**
 * Placement of one sticker on an edit frame: its type and content, the offset of its top-left
 * from the canvas centre, its scale and rotation, and the distance single-finger scaling is
 * measured against. Subclasses set stickerItem, which draws the sticker from these values.
 */
public class StickerEditInfo {
    protected AbsSticker.StickersType type;
    protected StickerInfo stickerInfo;
    protected final PointF centerOffset = new PointF();
    protected float scaleRate;
    protected float rotateDegree;
    protected float baseDistance;
    protected StickerItem stickerItem;

    /**
     * The position is copied, so the caller may keep changing its point.
     */
    public StickerEditInfo(AbsSticker.StickersType type, StickerInfo stickerInfo, PointF position, float scale,
            float rotation, float baseDistance) {
        update(type, stickerInfo, position, scale, rotation, baseDistance);
    }

    public void update(AbsSticker.StickersType type, StickerInfo stickerInfo, PointF position, float scale,
            float rotation, float baseDistance) {
        this.type = type;
        this.stickerInfo = stickerInfo;
        this.centerOffset.set(position.x, position.y);
        this.scaleRate = scale;
        this.rotateDegree = rotation;
        this.baseDistance = baseDistance;
    }

    /**
     * An independent edit info of the same kind, with its own copy of the sticker content and of
     * the drawn item's position and bounds; the source must have been synced to a view.
     */
    public StickerEditInfo copy() {
        StickerInfo info = stickerInfo.copy();
        StickerEditInfo result;
        if (type == AbsSticker.StickersType.IMAGE) {
            result = new ImageStickerEditInfo(type, info, centerOffset, scaleRate, rotateDegree, baseDistance);
        } else if (type == AbsSticker.StickersType.TEXT) {
            result = new TextStickerEditInfo(type, info, centerOffset, scaleRate, rotateDegree, baseDistance);
        } else {
            result = new TextBubbleEditInfo(type, info, centerOffset, scaleRate, rotateDegree, baseDistance);
        }
        result.stickerItem.copyFrom(stickerItem);
        return result;
    }

    public AbsSticker.StickersType getType() {
        return type;
    }

    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }

    public PointF getCenterOffset() {
        return centerOffset;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public float getBaseDistance() {
        return baseDistance;
    }

    public StickerItem getStickerItem() {
        return stickerItem;
    }
}
