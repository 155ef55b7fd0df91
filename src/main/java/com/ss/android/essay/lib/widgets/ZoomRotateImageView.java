/*
 * Shows a bitmap through one matrix built from three parts: a rotation in 90 degree steps, a scale
 * that makes the rotated width equal the view width, and a translation that moves the rotated
 * image back to the top-left corner. A new bitmap only sets a flag; the next onLayout records the
 * view bounds and fits the image, and rotateImage refits at a new angle. Scale, rotation and
 * translation go through SaveState, and after a restore the next changed layout applies them as
 * saved instead of refitting. The cropping methods rebuild the transformed bitmap from the same
 * matrix and clip it to the view size.
 */
package com.ss.android.essay.lib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ZoomRotateImageView extends ImageView {
    private Matrix imageMatrix;

    private int viewLeft;
    private int viewTop;
    private int viewRight;
    private int viewBottom;
    private int viewWidth;
    private int viewHeight;

    private RectF viewRect;

    private Bitmap bitmap;

    /**
     * needsInit is set by a new bitmap and cleared by the next layout; stateRestored is set by a
     * restore and cleared by the next layout that acts on it.
     */
    private boolean needsInit;
    private boolean stateRestored;

    /**
     * 限制区域
     */
    private RectF restrictedRect;

    /**
     * getScale writes minScale, so after a fit or rotation both hold the same value.
     */
    private float scale;
    private float minScale;

    private int rotateDegree;

    private float translateX;
    private float translateY;

    private int bitmapWidth;
    private int bitmapHeight;
    private float scaledBitmapHeight;

    public ZoomRotateImageView(Context context) {
        super(context);
        init();
    }

    public ZoomRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The image is placed by imageMatrix alone.
     */
    private void init() {
        imageMatrix = new Matrix();
        viewRect = new RectF();
        restrictedRect = new RectF();
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 根据旋转角度、缩放和平移重建imageMatrix并应用到当前图片上
     */
    private void applyMatrix(){
        // postRotate, postScale and postTranslate apply in that order. For a 400x300 bitmap at 90
        // degrees in a 600-wide view, rotation puts x in -300..0, scale 2 makes it -600..0, and
        // translateX 600 brings it to 0..600, with y in 0..800.
        imageMatrix.reset();
        imageMatrix.postRotate(rotateDegree);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        setImageMatrix(imageMatrix);
    }

    /**
     * fit图片,通过缩放以及位移使图片宽度适配view
     */
    private void fitImage(){
        // Any zero size, as before the first layout or without a bitmap, makes the product zero
        // and skips fitting, so getScale never divides by a zero width here.
        if (viewWidth*viewHeight*bitmapHeight*bitmapWidth == 0) {
            return;
        }

        imageMatrix.reset();
        // Refitting always drops any rotation back to 0.
        rotateDegree = 0;
        imageMatrix.postRotate(rotateDegree);

        scale = getScale();
        imageMatrix.postScale(scale, scale);

        getMatrixInitTranslate();
        imageMatrix.postTranslate(translateX, translateY);

        setImageMatrix(imageMatrix);

        scaledBitmapHeight = bitmapHeight * scale;
    }

    /**
     * Turns the image to degree (0, 90, 180 or 270) and fits it to the view width again.
     */
    public void rotateImage(int degree) {
        rotateDegree = degree;
        scale = getScale();
        getMatrixInitTranslate();
        applyMatrix();
    }

    public float getScale() {
        int width;
        // At 90 and 270 the bitmap's height lies across the view, so a 400x300 bitmap in a
        // 600-wide view scales by 1.5 upright and by 2 when turned.
        if (rotateDegree == 90 || rotateDegree == 270) {
            width = bitmapHeight;
        } else {
            width = bitmapWidth;
        }

        minScale = viewWidth * 1.0f / width;
        return minScale;
    }

    /**
     * 获取缩放到minScale时初始的平移量
     */
    private void getMatrixInitTranslate(){
        // Each offset cancels where the rotation about the origin moved the image: 90 puts x into
        // negative values, 180 puts both x and y there, and 270 puts y there. The scaled extents
        // used equal viewWidth across and the other side down.
        if (rotateDegree == 90) {
        /*翻转到90°*/
            translateX = viewWidth;
            translateY = 0;
        } else if (rotateDegree == 180) {
        /*翻转到180°*/
            translateX = viewWidth;
            translateY = bitmapHeight * scale;
        } else if (rotateDegree == 270) {
        /*翻转到270°*/
            translateX = 0;
            translateY = bitmapWidth * scale;
        } else {
            translateX = 0;
            translateY = 0;
        }
    }


    public Bitmap getCurrentRotateBitmap() {
        // The transformed bitmap is built with filtering from the full source and imageMatrix.
        // viewRect is only ever set to the same bounds as viewLeft and viewTop, so left and top
        // are 0. The crop is then the smaller of the bitmap size and the view size: 600x800 in a
        // 600x500 view gives 600x500.
        Bitmap oBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int width = oBitmap.getWidth();
        int height = oBitmap.getHeight();
        int left = viewLeft - (int) viewRect.left;
        int top = viewTop - (int) viewRect.top;
        int widthT;
        float heightT;
        if (width + viewRect.left - viewLeft > viewWidth) {
            widthT = viewWidth;
        } else {
            widthT = (int) (width + viewRect.left - viewLeft);
        }
        if (height + viewRect.top - viewTop > viewHeight) {
            heightT = viewHeight;
        } else {
            heightT = height + viewRect.top - viewTop;
        }

        Bitmap retBitmap = Bitmap.createBitmap(oBitmap, left, top, widthT, (int)heightT);

        // createBitmap can return its source unchanged when the crop covers all of it, or when the
        // matrix changes nothing, so the intermediate is recycled only when it is neither the
        // bitmap returned nor the one shown.
        if(retBitmap != oBitmap && oBitmap != bitmap) {
            if(!oBitmap.isRecycled()) oBitmap.recycle();
        }
        return retBitmap;
    }

    public RectF getRotateImageRect() {
        // Same crop rectangle as getCurrentRotateBitmap, returned in the transformed bitmap's
        // coordinates instead of being cut out.
        Bitmap oBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int width = oBitmap.getWidth();
        int height = oBitmap.getHeight();
        int left = viewLeft - (int) viewRect.left;
        int top = viewTop - (int) viewRect.top;
        int widthT;
        float heightT;
        if (width + viewRect.left - viewLeft > viewWidth) {
            widthT = viewWidth;
        } else {
            widthT = (int) (width + viewRect.left - viewLeft);
        }
        if (height + viewRect.top - viewTop > viewHeight) {
            heightT = viewHeight;
        } else {
            heightT = height + viewRect.top - viewTop;
        }

        int right = left + widthT;
        int bottom = top + (int)heightT;

        return new RectF(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;

        // The first layout after a new bitmap always fits it, even if state was restored, and
        // clears the restored flag.
        if (needsInit) {
            viewLeft = left;
            viewRight = right;
            viewBottom = bottom;
            viewTop = top;
            viewRect.set(viewLeft,viewTop,viewRight,viewBottom);

            viewWidth = width;
            viewHeight = height;
            needsInit = false;
            fitImage();
            stateRestored = false;
            return;
        }

        // Later layouts act only when bounds moved. An unchanged size reapplies the current
        // matrix, a size change right after a restore applies the saved values unchanged, and any
        // other size change refits to the new width.
        if (changed) {
            viewLeft = left;
            viewRight = right;
            viewBottom = bottom;
            viewTop = top;
            viewRect.set(viewLeft, viewTop, viewRight, viewBottom);
            if (width == viewWidth && height == viewHeight) {
            /*view宽高不变*/
                applyMatrix();
            } else if (stateRestored) {
            /*从本地状态恢复显示*/
                viewWidth = width;
                viewHeight = height;
                applyMatrix();
            } else {
            /*view宽高变化*/
                viewWidth = width;
                viewHeight = height;
                fitImage();
            }
            stateRestored = false;
        }
    }


    static class SaveState extends View.BaseSavedState {

        float saveStateScale;
        float saveStateMinScale;
        int saveStateRotateDegree;
        float saveStateTranslateX;
        float saveStateTranslateY;

        SaveState(Parcel source) {
            super(source);
            saveStateScale = source.readFloat();
            saveStateMinScale = source.readFloat();
            saveStateRotateDegree = source.readInt();
            saveStateTranslateX = source.readFloat();
            saveStateTranslateY = source.readFloat();
        }

        private SaveState(Parcelable superState, float scale, float minScale,
                          int degree, float translateX, float translateY) {
            super(superState);
            saveStateScale = scale;
            saveStateMinScale = minScale;
            saveStateRotateDegree = degree;
            saveStateTranslateX = translateX;
            saveStateTranslateY = translateY;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Writes must stay in the same order and types as the reads in the Parcel constructor.
            out.writeFloat(saveStateScale);
            out.writeFloat(saveStateMinScale);
            out.writeInt(saveStateRotateDegree);
            out.writeFloat(saveStateTranslateX);
            out.writeFloat(saveStateTranslateY);
        }

        public static final Parcelable.Creator<SaveState> CREATOR = new SaveStateCreator();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects state from this class's onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SaveState savedState = (SaveState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        scale = savedState.saveStateScale;
        minScale = savedState.saveStateMinScale;
        rotateDegree = savedState.saveStateRotateDegree;
        translateX = savedState.saveStateTranslateX;
        translateY = savedState.saveStateTranslateY;
        // Values are only stored; they reach the matrix at the next layout whose bounds changed,
        // unless a new bitmap arrives first.
        stateRestored = true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SaveState(superState, scale, minScale, rotateDegree, translateX, translateY);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Passing the bitmap already shown does nothing, keeping the current zoom and rotation. bm
        // must be non-null unless no bitmap has been set yet, in which case null is ignored.
        if (bm != bitmap) {
            stateRestored = false;
            needsInit = true;
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
            bitmap = bm;
            super.setImageBitmap(bm);
        }
    }

    public void setRestrictedRect(RectF rect) {
        // set copies the values, so later changes to rect do not reach this view.
        restrictedRect.set(rect);
    }
}
