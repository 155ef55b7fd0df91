/*
 * Base view for a sticker that the user moves, scales and rotates by touch, with up to four corner
 * buttons. onTouchEvent routes each gesture. handleDown picks a corner click or a drag, startPinch
 * and startScaleRotate switch to scaling and rotating, and handleMove updates the shared
 * topLeftPoint, centerPoint, scaleRate and rotateDegree, repainting only the dirty area. While
 * needsInit is set, onDraw runs initIfNeeded to place the sticker. It then rebuilds the corner and
 * middle rects from topLeftPoint and rotates the canvas about centerPoint before subclasses draw
 * through onDrawSticker. Placement is exported to and restored from a StickerEditInfo whose
 * centerOffset is measured from the view centre.
 */
package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.essay.media.R;

/**
 * Base view for a sticker that can be dragged, scaled and rotated, with optional corner buttons.
 */
public abstract class AbsSticker extends View implements LayerFrameLayout.LayerListener {

	/**
	 * Gesture phase read by handleMove and isTouchOnSticker: DRAG moves the sticker and
	 * SCALE_ROTATE scales and rotates it, while CLICK, INIT and DEFAULT make moves change nothing.
	 */
	protected enum State {
		INIT, CLICK, DRAG, SCALE_ROTATE,DEFAULT
	};
	
	public static enum Corner {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	public static interface OnCornerTouchListener {
		void onCornerTouch(MotionEvent event);
	}

	public static interface DoubleClickListener {
		void onDoubleClick();
	}

	public static interface OnStickerListener {
		void onStickerChanged(AbsSticker item);
		void onStickerReleased(AbsSticker item);
	}
	
	public static enum StickersType{
		TEXT,IMAGE,TEXT_BUBBLE
	}

	private DoubleClickListener doubleClickListener;

	/**
	 * Corner button images. A corner counts as visible, for drawing and hit tests, only after its
	 * setter received a non-null bitmap, and no setter hides it again.
	 */
	private Bitmap leftTopBitmap;
	private Bitmap leftBottomBitmap;
	private Bitmap rightTopBitmap;
	private Bitmap rightBottomBitmap;

	private final RectF leftTopRect = new RectF();
	private final Matrix leftTopMatrix = new Matrix();
	private boolean leftTopVisible = false;
	private OnCornerTouchListener leftTopListener = null;

	private final RectF leftBottomRect = new RectF();
	private final Matrix leftBottomMatrix = new Matrix();
	private boolean leftBottomVisible = false;
	private OnCornerTouchListener leftBottomListener = null;

	private final RectF rightTopRect = new RectF();
	private final Matrix rightTopMatrix = new Matrix();
	private boolean rightTopVisible = false;
	private OnCornerTouchListener rightTopListener = null;

	private final RectF rightBottomRect = new RectF();
	private final Matrix rightBottomMatrix = new Matrix();
	private boolean rightBottomVisible = false;
	private OnCornerTouchListener rightBottomListener = null;

	/**
	 * Offset of the middle rect's top-left corner from the view centre, filled by getEditInfo and
	 * createEditInfo and read back by initIfNeeded; exactly (0,0) means a fresh sticker that gets
	 * centred.
	 */
	protected PointF centerOffset = new PointF() ;

	private final Matrix matrix = new Matrix();
	
	/**
	 * Scale relative to the subclass's initial middle size, kept between minScaleRate and
	 * maxScaleRate by handleMove; rotateDegree is the accumulated rotation in degrees about
	 * centerPoint.
	 */
	protected float scaleRate = 1.0f;
	protected float rotateDegree = 0.0f;

	/**
	 * Content area in view coordinates, rebuilt by updateCornerRects; it is inset by half a corner
	 * size from the outer box, so each corner button is centred on one of its corners.
	 */
	protected final RectF middleRect = new RectF();
	
	/**
	 * Last finger position in DRAG or single-finger SCALE_ROTATE; each move uses the difference
	 * from it and then overwrites it.
	 */
	private final PointF dragPoint = new PointF();
	/**
	 * Half-diagonal of the unscaled middle rect from initIfNeeded, or the value restored from edit
	 * info; single-finger scaling divides the finger-to-centre distance by it.
	 */
	private float baseDistance = 0.0f;
	/**
	 * Set by startDrag so that the first move after a finger lifts re-anchors dragPoint instead of
	 * jumping to the remaining finger.
	 */
	private boolean needsDragReset = false;
	
	/**
	 * Finger spacing, midpoint and positions at the previous two-finger event; each pinch move
	 * replaces them, so every step scales, rotates and pans by the change since the last event.
	 */
	private float pinchDistance = 0.0f;
	private PointF pinchCenter = null;
	private PointF touchPoint1, touchPoint2;

	private final PointF centerPoint = new PointF();
	/**
	 * Top-left of the outer box (the middle rect plus half a corner on each side); every rect and
	 * the dirty area derive from it, so it must be recomputed whenever centerPoint or scaleRate
	 * changes.
	 */
	private final PointF topLeftPoint = new PointF();

	private Paint cornerPaint = null;

	private float cornerSize = 0.0f;

	/**
	 * Finger-to-centre distance below which single-finger scaling snaps to minScaleRate; it equals
	 * baseDistance times minScaleRate.
	 */
	private float minScaleThreshold;

	private float minScaleRate;
	private float maxScaleRate;

	private boolean scalable = true;
	private boolean rotatable = true;

	/**
	 * While true, the next onDraw runs initIfNeeded to place the sticker from the measured size
	 * and centerOffset.
	 */
	private boolean needsInit = true;
	private boolean editable = false;

	/**
	 * Rotated bounds of the outer box after and before a move; their union is what invalidateDirty
	 * repaints.
	 */
	private final RectF dirtyRect = new RectF();
	private final RectF prevDirtyRect = new RectF();

	private boolean drawCorner = true;
	
	/**
	 * Set by a first ACTION_DOWN and cleared by a runnable posted for 500 ms later; a second down
	 * while it is set fires onDoubleClick.
	 */
	boolean fistClickPending = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays true from ACTION_DOWN until the finger leaves DRAG, moves more than 2 px, or a second
	 * pointer goes down; ACTION_UP then calls performClick.
	 */
	private boolean clickCandidate = false;
	
	/**
	 * Multiplier applied in initIfNeeded to cornerSize and, for restored stickers, to the scale
	 * and the offset.
	 */
	private float canvasFactor = 1.0f;
	
	private OnStickerListener onListener;
	/**
	 * Bit 0 enables onStickerChanged after moves, bit 1 enables onStickerReleased on ACTION_UP,
	 * and bit 2 is set by setDwonNotified.
	 */
	private int notifiedFlags = 0x00;
	
	public StickerInfo stickerInfo;
	protected StickersType stickersType ; 
	
	private StickerEditInfo editInfo ; 
	
	private State state = State.INIT;
	
	protected Resources resources = getResources();

	public AbsSticker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cornerSize = resources.getDimensionPixelSize(R.dimen.media_stickers_corner_default_size);
	}

	public abstract void drawContent(final Canvas canvas, final float left, final float top, final float scaleRate);
	
	protected abstract float getMiddleRectInitHeight();
	
	protected abstract float getMiddleRectInitWidth();
	
	private int getRandomInt(){
		return 0;
	}
	
	protected void onDrawSticker(Canvas canvas){
		
	}
	
	
	/**
	 * onDraw has already rotated the canvas by rotateDegree, so each bitmap is first turned by the
	 * opposite angle about its own centre to stay upright. It is then scaled to a cornerSize
	 * square and moved to its corner rect; an 80 px bitmap with cornerSize 40 gets a scale of 0.5.
	 */
	private void drawCornerBitmaps(Canvas canvas){
		if (leftTopVisible) {
			leftTopMatrix.reset();
			leftTopMatrix.postRotate(-rotateDegree,
					leftTopBitmap.getWidth() / 2, leftTopBitmap.getHeight() / 2);
			leftTopMatrix.postScale(1.0f * cornerSize
					/ leftTopBitmap.getWidth(), 1.0f * cornerSize / leftTopBitmap.getHeight());
			leftTopMatrix.postTranslate(leftTopRect.left, leftTopRect.top);
			canvas.drawBitmap(leftTopBitmap, leftTopMatrix, cornerPaint);
		}
		
		if (leftBottomVisible) {
			leftBottomMatrix.reset();
			leftBottomMatrix.postRotate(-rotateDegree, leftBottomBitmap.getWidth() / 2,
					leftBottomBitmap.getHeight() / 2);
			leftBottomMatrix
					.postScale(1.0f * cornerSize / leftBottomBitmap.getWidth(), 1.0f
							* cornerSize / leftBottomBitmap.getHeight());
			leftBottomMatrix.postTranslate(leftBottomRect.left, leftBottomRect.top);
			canvas.drawBitmap(leftBottomBitmap, leftBottomMatrix, cornerPaint);
		}
		
		if (rightTopVisible) {
			rightTopMatrix.reset();
			rightTopMatrix.postRotate(-rotateDegree, rightTopBitmap.getWidth() / 2,
					rightTopBitmap.getHeight() / 2);
			rightTopMatrix.postScale(1.0f * cornerSize / rightTopBitmap.getWidth(), 1.0f
					* cornerSize / rightTopBitmap.getHeight());
			rightTopMatrix.postTranslate(rightTopRect.left, rightTopRect.top);
			canvas.drawBitmap(rightTopBitmap, rightTopMatrix, cornerPaint);
			
		}
		
		if (rightBottomVisible) {
			rightBottomMatrix.reset();
			rightBottomMatrix.postRotate(-rotateDegree, rightBottomBitmap.getWidth() / 2,
					rightBottomBitmap.getHeight() / 2);
			rightBottomMatrix.postScale(1.0f * cornerSize / (rightBottomBitmap.getWidth()),
					1.0f * cornerSize / rightBottomBitmap.getHeight());
			rightBottomMatrix.postTranslate(rightBottomRect.left, rightBottomRect.top);
			canvas.drawBitmap(rightBottomBitmap, rightBottomMatrix, cornerPaint);
		}
	}

	/**
	 * Replaces the listener for one corner; with null, a press there is still marked CLICK by
	 * handleDown but reaches no listener.
	 */
	public final void setCornerListener(Corner position, OnCornerTouchListener listener) {
		switch (position) {
		case LEFT_TOP:
			leftTopListener = listener;
			break;
		case LEFT_BOTTOM:
			leftBottomListener = listener;
			break;
		case RIGHT_TOP:
			rightTopListener = listener;
			break;
		case RIGHT_BOTTOM:
			rightBottomListener = listener;
			break;
		}
	}
	
	
	public final boolean isInitialized() {
		return !needsInit;
	}

	

	@Override
	public boolean isTouchOnSticker(MotionEvent msg) {
		// During a drag, any point counts as on the sticker unless the event is a cancel.
		if((msg.getActionMasked() == MotionEvent.ACTION_CANCEL || !state.equals(AbsSticker.State.DRAG))){
			float pointX = msg.getX();
			float pointY = msg.getY();
			
			// The rects are rebuilt unrotated, then each is rotated in place about centerPoint
			// just before its test. Corners are tested before the middle rect, and a hidden corner
			// is still mapped but never matches.
			updateCornerRects();
			matrix.reset();
			matrix.postRotate(rotateDegree, centerPoint.x, centerPoint.y);
			matrix.mapRect(leftTopRect);
			if (leftTopVisible && leftTopRect.contains(pointX, pointY)) {
				return true;
			} else {
				matrix.mapRect(leftBottomRect);
				if (leftBottomVisible && leftBottomRect.contains(pointX, pointY)) {
					return true;
				} else {
					matrix.mapRect(rightTopRect);
					if (rightTopVisible && rightTopRect.contains(pointX, pointY)) {
						return true ;
					} else {
						matrix.mapRect(rightBottomRect);
						if(rightBottomVisible && rightBottomRect.contains(pointX, pointY)){
							return true ;
						}else{
							matrix.mapRect(middleRect);
							if(middleRect.contains(pointX, pointY)){
								return true ;
							}
						}
					}
				}
			}
			return false;
		} 
		return true;
	}

	
	/**
	 * Switches later moves to single-finger scale and rotate, measured from this event's point
	 * against centerPoint.
	 */
	public final void startScaleRotate(MotionEvent msg) {
		state = State.SCALE_ROTATE;
		dragPoint.set(msg.getX(), msg.getY());
		invalidateDirty();
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public boolean isDrawCorner(){
		return drawCorner;
	}
	
	@Override
	public void onLayerDeselected() {
		
	}
	
	/**
	 * Keeps centerPoint fixed while the size changes: the outer box starts half the scaled width
	 * plus half a corner left of the centre, and likewise above it.
	 */
	protected final void updateTopLeftFromCenter() {
		topLeftPoint.x = centerPoint.x - cornerSize / 2 - getMiddleRectCurrWidth() / 2;
		topLeftPoint.y = centerPoint.y - cornerSize / 2 - getMiddleRectCurrHeight() / 2;
		invalidate();
	}

	protected final void resetScale() {
		scaleRate = 1.0f;
	}
	
	public StickerEditInfo createEditInfo(){ 
		
		// The middle rect's top-left (topLeftPoint plus half a corner) relative to the view
		// centre, which initIfNeeded reverses. For a 720x1280 view, a top-left of (300,600) and
		// cornerSize 40, the offset is (-40,-20).
		centerOffset.x = topLeftPoint.x+ cornerSize/2 -getMeasuredWidth()/2 ; 
		centerOffset.y = topLeftPoint.y +cornerSize/2 -getMeasuredHeight()/ 2;
		
		// The first call builds the edit-info subclass that matches stickersType; later calls
		// refresh the same object, keeping its own type and sticker info.
		if(editInfo == null){
			if(stickersType == StickersType.IMAGE){
				editInfo = new ImageStickerEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}else if(stickersType == stickersType.TEXT){
				editInfo = new TextStickerEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}else if(stickersType == StickersType.TEXT_BUBBLE){
				editInfo = new TextBubbleEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}
		}else{
			editInfo.update(editInfo.getType() , editInfo.getStickerInfo() , centerOffset , scaleRate , rotateDegree , baseDistance);
		}
		
		// Unlike getEditInfo, this also pushes the centre and middle bounds into the edit info's
		// sticker item.
		syncEditInfo();
		return editInfo ; 
	}

	public final PointF getCenterPointF() {
		return centerPoint;
	}

	/**
	 * Same offset and edit-info refresh as createEditInfo, without syncing the sticker item.
	 */
	public StickerEditInfo getEditInfo() {
		centerOffset.x = topLeftPoint.x+ cornerSize/2 -getMeasuredWidth()/2 ; 
		centerOffset.y = topLeftPoint.y +cornerSize/2 -getMeasuredHeight()/ 2;
		
		if(editInfo == null){
			if(stickersType == StickersType.IMAGE){
				editInfo = new ImageStickerEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}else if(stickersType == stickersType.TEXT){
				editInfo = new TextStickerEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}else if(stickersType == StickersType.TEXT_BUBBLE){
				editInfo = new TextBubbleEditInfo(stickersType , stickerInfo , centerOffset , scaleRate , rotateDegree , baseDistance);
			}
		}else{
			editInfo.update(editInfo.getType() , editInfo.getStickerInfo() , centerOffset , scaleRate , rotateDegree , baseDistance);
		}
		return editInfo;
	}

	public final float getMaxScaleRate() {
		return maxScaleRate;
	}

	protected final RectF getMiddleRect() {
		return middleRect;
	}

	public final float getMinScaleRate() {
		return minScaleRate;
	}

	public OnStickerListener getOnListener() {
		return onListener;
	}

	protected final State getState() {
		return state;
	}

	protected final float getTotalRotateDegree() {
		return rotateDegree;
	}

	protected final float getTotalScaleRate() {
		return scaleRate;
	}

	
	protected void syncEditInfo(){
		StickerItem stickerItem = editInfo.getStickerItem() ; 
		stickerItem.setPosition(getCenterPointF());
		// All-zero bounds mean the rects were never laid out, so they are built from topLeftPoint
		// first.
		if(middleRect.top ==0 && middleRect.left ==0 && middleRect.right ==0 && middleRect.bottom ==0){
			updateCornerRects();
		}
		stickerItem.setBounds(getMiddleRect());
	}
	public boolean isMoveNotified(){
		return (notifiedFlags & 0x1) == 1 ;
	}
	
	public boolean isUpNotified(){
		// Shift binds tighter than &, so this reads bit 1.
		return (notifiedFlags >> 0x1 &0x1) == 1 ; 
	}
	
	/**
	 * Scaled content size: the subclass's initial size times scaleRate.
	 */
	private float getMiddleRectCurrHeight() {
		return scaleRate * getMiddleRectInitHeight();
	}

	private float getMiddleRectCurrWidth() {
		return scaleRate * getMiddleRectInitWidth();
	}

	@Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Placement runs before the rects are built, because updateCornerRects reads topLeftPoint
        // and the scaled size.
        initIfNeeded();
        updateCornerRects();

        // Rotating the canvas about centerPoint lets onDrawSticker and the corner bitmaps draw in
        // unrotated coordinates.
        canvas.rotate(rotateDegree, centerPoint.x, centerPoint.y);
        onDrawSticker(canvas);
        if (isEditable() && isDrawCorner())
        	drawCornerBitmaps(canvas);
	}
	
	/**
	 * Tests the unrotated rects from the last layout. Each corner overlaps the middle rect, so
	 * corners are checked first: a press on one becomes CLICK and reaches that corner's listener,
	 * a press elsewhere in the middle starts DRAG, and anything else resets to INIT.
	 */
	private void handleDown(MotionEvent msg){
		float pointX = msg.getX();
		float pointY = msg.getY();
		if(leftTopVisible && leftTopRect.contains(pointX, pointY)){
			state = State.CLICK ;
			if(leftTopListener != null)
				leftTopListener.onCornerTouch(msg);
		}else if (leftBottomVisible && leftBottomRect.contains(pointX, pointY)){
			state = State.CLICK ;
			if(leftBottomListener != null)
				leftBottomListener.onCornerTouch(msg);
		}else if (rightTopVisible && rightTopRect.contains(pointX, pointY)){
			state = State.CLICK ;
			if(rightTopListener != null)
				rightTopListener.onCornerTouch(msg);
		}else if (rightBottomVisible && rightBottomRect.contains(pointX, pointY)){
			state = State.CLICK ;
			if(rightBottomListener != null)
				rightBottomListener.onCornerTouch(msg);
		}else if (middleRect.contains(pointX, pointY)){
			state = State.DRAG ;
			dragPoint.set(pointX, pointY);
		}else{
			state = State.INIT ;
		}
	}
	
	/**
	 * Records both fingers, their spacing and their midpoint as the base for the two-finger branch
	 * of handleMove.
	 */
	private void startPinch(MotionEvent msg){
		touchPoint1 = new PointF(msg.getX(0), msg.getY(0));
		touchPoint2 = new PointF(msg.getX(1), msg.getY(1));
		pinchDistance = (float) PointFUtils.distance(touchPoint1,touchPoint2);
		pinchCenter = PointFUtils.midpoint(touchPoint1, touchPoint2);
		state = State.SCALE_ROTATE ;
	}
	
	private void handleMove(MotionEvent msg){
		float x = msg.getX();
		float y = msg.getY();
		// Clamps the point to 20 px inside the values reported by getLeft, getRight, getTop and
		// getBottom.
		if(x< this.getLeft() +20){
			x = this.getLeft() +20;
		}
		if(x> this.getRight() -20){
			x = this.getRight()-20;
		}
		if(y < this.getTop() +20){
			y = this.getTop()+20;
		}
		if(y>this.getBottom() -20){
			y = this.getBottom() -20;
		}
		
		double distance ; 
		switch (state) {
		case DRAG:
			// After a pinch ends, the first move only re-anchors, so the delta below is zero.
			if (needsDragReset) {
				dragPoint.x = x;
				dragPoint.y = y;
				needsDragReset = false;
			}
			// The old box is captured before moving, so invalidateDirty repaints both where the
			// sticker was and where it is now.
			updatePrevDirtyRect();
	
			// Centre and top-left move by the same delta, leaving size and rotation untouched.
			float dragX = x - dragPoint.x;
			float dragY = y - dragPoint.y;
	
			topLeftPoint.x += dragX;
			topLeftPoint.y += dragY;
			centerPoint.x += dragX;
			centerPoint.y += dragY;
	
			dragPoint.x = x;
			dragPoint.y = y;
	
			updateDirtyRect();
			invalidateDirty();
			break;
		case SCALE_ROTATE :
			// With both disabled the move is ignored, including the change notification.
			if (!scalable && !rotatable) {
				return;
			}
			updatePrevDirtyRect();

			// Single-finger scale is the distance to the centre over baseDistance. An initial
			// 200x100 gives a baseDistance of about 111.8, so a finger 223.6 px from the centre
			// gives 2.0 before clamping.
			if (msg.getPointerCount() == 1) {
				PointF temp = new PointF(x, y);
				distance = PointFUtils.distance(temp, centerPoint);

				if (scalable) {
					if (distance < minScaleThreshold) {
						scaleRate = getMinScaleRate();
					} else {
						scaleRate = (float) (distance / baseDistance);
						if (scaleRate < getMinScaleRate()) {
							scaleRate = getMinScaleRate();
						}
						if (scaleRate > getMaxScaleRate()) {
							scaleRate = getMaxScaleRate();
						}
					}
				}

				if (rotatable) {
					// Subtracts the angle PointFUtils reports between the previous and current
					// finger rays about the centre.
					float deltaDegree = (float)PointFUtils.angleBetween(dragPoint, centerPoint, new PointF(x, y), centerPoint);
					rotateDegree -= deltaDegree;
				}

				dragPoint.x = x;
				dragPoint.y = y;

				// The centre stays put and the box is rebuilt around it at the new size.
				topLeftPoint.x = centerPoint.x - cornerSize / 2 - getMiddleRectCurrWidth() / 2;
				topLeftPoint.y = centerPoint.y - cornerSize / 2 - getMiddleRectCurrHeight() / 2;

				updateDirtyRect();
				invalidateDirty();
			} else if (msg.getPointerCount() == 2) {
				PointF newPoint1 = new PointF(msg.getX(0), msg.getY(0));
				PointF newPoint2 = new PointF(msg.getX(1), msg.getY(1));

				distance = PointFUtils.distance(newPoint1, newPoint2);
				
				if (scalable) {
					float deltaDistance = (float) (distance / pinchDistance);
					pinchDistance = (float) distance;
					scaleRate *= deltaDistance;

					if (scaleRate < getMinScaleRate()) {
						scaleRate = getMinScaleRate();
					}
					if (scaleRate > getMaxScaleRate()) {
						scaleRate = getMaxScaleRate();
					}
				}

				if (rotatable) {
					// Adds the angle between the new and previous finger lines.
					float deltaDegree = (float)PointFUtils.angleBetween(newPoint1, newPoint2, touchPoint1, touchPoint2);
					rotateDegree += deltaDegree;
				}
				
				// The sticker also pans with the pinch midpoint.
				PointF newPinchCenter = PointFUtils.midpoint(newPoint1, newPoint2);
				float deltaX = newPinchCenter.x - pinchCenter.x;
				float deltaY = newPinchCenter.y - pinchCenter.y;

				centerPoint.x += deltaX;
				centerPoint.y += deltaY;

				topLeftPoint.x = centerPoint.x - cornerSize / 2 - getMiddleRectCurrWidth() / 2;
				topLeftPoint.y = centerPoint.y - cornerSize / 2 - getMiddleRectCurrHeight() / 2;

				pinchCenter = newPinchCenter;
				touchPoint1 = newPoint1;
				touchPoint2 = newPoint2;
				updateDirtyRect();
				invalidateDirty();
			}
		}
		// Fires after every move that passes the early return when bit 0 is set, even in states
		// that changed nothing.
		if(isMoveNotified() && onListener != null){
			onListener.onStickerChanged(this);
		}
	}
	
	
	/**
	 * An empty dirtyRect, as before the first updateDirtyRect, repaints the whole view. Otherwise
	 * the union of the old and new boxes, padded by 1 px on each side, is repainted.
	 */
	private void invalidateDirty(){
		if(dirtyRect.isEmpty()){
			invalidate();
		}else{
			dirtyRect.union(prevDirtyRect);
			invalidate((int)dirtyRect.left -1, (int)dirtyRect.top -1,(int)dirtyRect.right +1,(int)dirtyRect.bottom +1);
		}
	}
	
	/**
	 * Called when one finger of a pinch lifts, so the remaining finger continues as a drag,
	 * re-anchored on its first move.
	 */
	private void startDrag(){
		needsDragReset = true ; 
		state = State.DRAG ;
		invalidateDirty();
	}
	
	/**
	 * Outer box rotated about centerPoint; mapRect turns it into its axis-aligned bounds.
	 */
	private void updateDirtyRect() {
		dirtyRect.set(topLeftPoint.x, topLeftPoint.y, topLeftPoint.x + cornerSize + getMiddleRectCurrWidth(), topLeftPoint.y + cornerSize + getMiddleRectCurrHeight());
		matrix.reset();
		matrix.postRotate(rotateDegree, centerPoint.x, centerPoint.y);
		matrix.mapRect(dirtyRect);
	}
	
	private void updatePrevDirtyRect() {
		prevDirtyRect.set(topLeftPoint.x, topLeftPoint.y, topLeftPoint.x + cornerSize + getMiddleRectCurrWidth(), topLeftPoint.y + cornerSize + getMiddleRectCurrHeight());
		matrix.reset();
		matrix.postRotate(rotateDegree, centerPoint.x, centerPoint.y);
		matrix.mapRect(prevDirtyRect);
	}
	
	private void initIfNeeded() {
		if (needsInit) {
			cornerSize *= canvasFactor;

			// A zero offset means a new sticker, centred in the view at scale 1 and rotation 0.
			// Any other offset restores a saved one, scaling the scale and the offset by
			// canvasFactor and keeping the saved baseDistance.
			boolean hasOffset = !centerOffset.equals(0.0f, 0.0f);
			scaleRate = (hasOffset ? (scaleRate * canvasFactor) : scaleRate);

			float currWidth = getMiddleRectCurrWidth();
			float currHeight = getMiddleRectCurrHeight();

			if (!hasOffset) {
				topLeftPoint.x = getLeft() + (getMeasuredWidth() / 2) - (currWidth / 2) - (cornerSize / 2)+ getRandomInt();
				topLeftPoint.y = getTop() + (getMeasuredHeight() / 2) - (currHeight / 2) - (cornerSize / 2)+ getRandomInt();
				rotateDegree = 0.0f;
				scaleRate = 1.0f;
			} else {
				topLeftPoint.x = this.getMeasuredWidth()/2 + (centerOffset.x * canvasFactor) - (cornerSize / 2);
				topLeftPoint.y = this.getMeasuredHeight() /2 + (centerOffset.y * canvasFactor) - (cornerSize / 2);
			}

			// centerPoint is the middle of the outer box.
			centerPoint.x = topLeftPoint.x + cornerSize / 2 + currWidth / 2;
			centerPoint.y = topLeftPoint.y + cornerSize / 2 + currHeight / 2;
			baseDistance = (hasOffset ?  baseDistance : (float)PointFUtils.distance(
					centerPoint,
					new PointF(centerPoint.x + currWidth / 2, centerPoint.y + currHeight / 2)));
			minScaleThreshold = (baseDistance * getMinScaleRate());

			needsInit = false;
		}
	}
	
	// Lays out the four corner rects and the middle rect from the top-left point.
	private void updateCornerRects() {
		float left = topLeftPoint.x;
		float top = topLeftPoint.y;
		// The outer box spans the scaled content plus one corner size. A top-left of (10,10),
		// cornerSize 40 and content 200x100 reach (250,150), and the middle rect becomes
		// (30,30)-(230,130).
		float right = getMiddleRectCurrWidth() + left + cornerSize;
		float bottom = getMiddleRectCurrHeight() + top + cornerSize;

		leftTopRect.left = left;
		leftTopRect.top = top;
		leftTopRect.bottom = leftTopRect.top + cornerSize;
		leftTopRect.right = leftTopRect.left + cornerSize;

		leftBottomRect.left = left;
		leftBottomRect.bottom = bottom;
		leftBottomRect.top = leftBottomRect.bottom - cornerSize;
		leftBottomRect.right = leftBottomRect.left + cornerSize;

		rightTopRect.right = right;
		rightTopRect.top = top;
		rightTopRect.left = rightTopRect.right - cornerSize;
		rightTopRect.bottom = rightTopRect.top + cornerSize;

		rightBottomRect.bottom = bottom;
		rightBottomRect.top = rightBottomRect.bottom - cornerSize;
		rightBottomRect.right = right;
		rightBottomRect.left = rightBottomRect.right - cornerSize;

		middleRect.left = left + (cornerSize / 2);
		middleRect.top = top + (cornerSize / 2);
		middleRect.right = right - (cornerSize / 2);
		middleRect.bottom = bottom - (cornerSize / 2);
	}

	@Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = true;
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				// A second down within 500 ms of the first counts as a double click and consumes
				// the pending flag.
				if (fistClickPending) {
					if (doubleClickListener != null) {
						doubleClickListener.onDoubleClick();
					}
					fistClickPending = false;
				} else {
					fistClickPending = true;
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (fistClickPending) {
								fistClickPending = false;
							}
						}
					}, 500);
				}
				
				// Any touch marks the sticker editable, so its corners are drawn from now on.
				clickCandidate = true;
				editable = true;
				
				handleDown(event);
		        
		        // Repaints the box so the corners appear around the touched sticker.
		        updateDirtyRect();
				invalidateDirty();
				
				break;
			case MotionEvent.ACTION_MOVE:
				// dragPoint is refreshed on every drag move, so this compares against the previous
				// event and not the original down point.
				if (state != State.DRAG
						|| (Math.abs(event.getX() - dragPoint.x) > 2 || Math.abs(event.getY() - dragPoint.y) > 2)) {
					clickCandidate = false;
				}

				handleMove(event);

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				clickCandidate = false;
				startPinch(event);
				break;
			// Cancel ends editing, hides the corners and reports the event as unhandled.
			case MotionEvent.ACTION_CANCEL:
				clickCandidate = false;
				editable = false;
				state = State.DEFAULT ;
				invalidateDirty();
				handled = false;
				break;
			// Lifting one of two fingers hands the gesture to a drag by the remaining finger.
			case MotionEvent.ACTION_POINTER_UP:
				clickCandidate = false;
				startDrag();
				break;
			// A tap with no significant movement becomes a click; the release is reported when bit
			// 1 is set.
			case MotionEvent.ACTION_UP:
				if (clickCandidate) {
					performClick();
				}
				clickCandidate = false;
				if(isUpNotified() && onListener != null ){
					onListener.onStickerReleased(this);
				}
				state = State.INIT ;
				break ; 
			// Any other action resets the state and is reported as unhandled.
			default:
		        state = State.DEFAULT ;
		        handled = false;
		        break;
		}
		return handled;
    }
	
	/**
	 * Values go into the parcel as scale, minimum scale, rotation, x and y, and the Parcel
	 * constructor must read them back in that same order.
	 */
	private static class SaveState extends BaseSavedState {
		float saveStateScale;
		float saveStateMinScale;
		int saveStateRotateDegree;
		
		float saveStateTranslateX;
		float saveStateTranslateY;
		
		private SaveState(Parcelable superState, float saveStateScale, float saveStateMinScale, int saveStateRotateDegree,float saveStateTranslateX ,float saveStateTranslateY) {
			super(superState);
			
			this.saveStateScale = saveStateScale;
			this.saveStateMinScale = saveStateMinScale;
			this.saveStateRotateDegree = saveStateRotateDegree;
			this.saveStateTranslateX = saveStateTranslateX ;
			this.saveStateTranslateY = saveStateTranslateY ;
		}

		SaveState(Parcel in) {
			super(in);
			
			saveStateScale = in.readFloat();
			saveStateMinScale = in.readFloat();
			saveStateRotateDegree = in.readInt();
			saveStateTranslateX= in.readFloat() ;
			saveStateTranslateY = in.readFloat() ;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			out.writeFloat(saveStateScale);
			out.writeFloat(saveStateMinScale);
			out.writeInt(saveStateRotateDegree);
			out.writeFloat(saveStateTranslateX);
			out.writeFloat(saveStateTranslateY);
		}

		public static final Parcelable.Creator<SaveState> CREATOR = new SaveStateCreator();
	}
	
	public void setActionListener(final OnStickerListener onListener){
		this.onListener = onListener ; 
	}
	public void setCanvasFactor(final float canvasFactor) {
		this.canvasFactor = canvasFactor;
	}

	public final void setCornerPaint(final Paint cornerPaint) {
		this.cornerPaint = cornerPaint;
	}
	
	public final void setCornerSize(final float cornerSize) {
		this.cornerSize = cornerSize;
	}
	
	public final void setDoubleClickListener(DoubleClickListener listener) {
		doubleClickListener = listener;
	}
	
	public void setDrawCorner(final boolean drwaCorner){
		this.drawCorner = drwaCorner;
	}
	
	public void setDwonNotified(final boolean enable){
		notifiedFlags &= ~0x4 ; 
		if(enable){
			notifiedFlags |= 0x4 ; 
		}
	}
	
	
	/**
	 * Copies the offset, scale, rotation and baseDistance from edit info; initIfNeeded turns a
	 * non-zero offset into a position while needsInit is set.
	 */
	public void setEditInfo(StickerEditInfo editInfo) {
		
		this.editInfo= editInfo ; 
		centerOffset.x = editInfo.getCenterOffset().x ;
		centerOffset.y = editInfo.getCenterOffset().y;
		scaleRate = editInfo.getScaleRate();
		rotateDegree = editInfo.getRotateDegree() ;
		baseDistance = editInfo.getBaseDistance();
		setStickerInfo(editInfo.getStickerInfo());
		
		invalidate();
	}
	
	public void setIsEditable(boolean isEditable) {
		this.editable=isEditable ; 
		invalidateDirty();
	}
	
	/**
	 * Setting true makes the next onDraw place the sticker again from centerOffset.
	 */
	protected final void setIsInitOnDraw(boolean isInitOnDraw) {
		this.needsInit = isInitOnDraw;
		invalidate();
	}
	
	public final void setLeftBottomBitmap(final Bitmap leftBottomBitmap) {
		if (leftBottomBitmap != null) {
			this.leftBottomBitmap = leftBottomBitmap;
			leftBottomVisible = true;
		}
	}
	
	public final void setLeftTopBitmap(final Bitmap leftTopBitmap) {
		if (leftTopBitmap != null) {
			this.leftTopBitmap = leftTopBitmap;
			leftTopVisible = true;
		}
	}
	
	public final void setMaxScaleRate(final float maxRate) {
		maxScaleRate = maxRate;
	}

	public final void setMinScaleRate(final float minRate) {
		minScaleRate = minRate;
	}
	
	/**
	 * Clears bit 0, then sets it only when enabled; the up and down setters do the same for bits 1
	 * and 2.
	 */
	public void setMoveNotified(final boolean enable){
		notifiedFlags &= ~0x1 ; 
		if(enable){
			notifiedFlags |= 0x1 ; 
		}
	}
	
	public final void setRightBottomBitmap(final Bitmap rightBottomBitmap) {
		if (rightBottomBitmap != null) {
			this.rightBottomBitmap = rightBottomBitmap;
			rightBottomVisible = true;
		}
	}
	
	public final void setRightTopBitmap(final Bitmap rightTopBitmap) {
		if (rightTopBitmap != null) {
			this.rightTopBitmap = rightTopBitmap;
			rightTopVisible = true;
		}
	}
	
	public void setStickerInfo(StickerInfo stickerInfo){
		this.stickerInfo = stickerInfo ;
	}
	
	public void setUpNotified(final boolean enable){
		notifiedFlags  &= ~0x2 ; 
		if(enable){
			notifiedFlags |= 0x2 ; 
		}
	}
}
