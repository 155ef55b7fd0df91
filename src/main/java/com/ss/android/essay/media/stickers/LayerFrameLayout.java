package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stack of full-size layers, such as stickers. A touch goes to the topmost layer that reports it
 * is hit; that layer is selected and receives the rest of the gesture, and a touch that hits no
 * layer clears the selection.
 */
public class LayerFrameLayout extends FrameLayout {

    /**
     * Implemented by the layer views.
     */
    public interface LayerListener {
        /**
         * The event is in the layer's own coordinates.
         */
        boolean isTouchOnSticker(MotionEvent event);

        void onLayerDeselected();
    }

    private View selectedLayer;
    private boolean dispatchingToLayer;

    public LayerFrameLayout(Context context) {
        super(context);
    }

    public LayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A gesture that starts on no layer is left to the views below this one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View target = findLayerAt(event);
            if (target != selectedLayer) {
                selectLayer(target);
            }
            dispatchingToLayer = target != null;
        }
        if (!dispatchingToLayer || selectedLayer == null) {
            return false;
        }
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(getScrollX() - selectedLayer.getLeft(), getScrollY() - selectedLayer.getTop());
        selectedLayer.dispatchTouchEvent(local);
        local.recycle();
        return true;
    }

    private View findLayerAt(MotionEvent event) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child instanceof LayerListener) || child.getVisibility() != VISIBLE) {
                continue;
            }
            MotionEvent local = MotionEvent.obtain(event);
            local.offsetLocation(getScrollX() - child.getLeft(), getScrollY() - child.getTop());
            boolean hit = ((LayerListener) child).isTouchOnSticker(local);
            local.recycle();
            if (hit) {
                return child;
            }
        }
        return null;
    }

    /**
     * Makes layer (null for none) the selected one, tells the previous one and brings the new one
     * to the front.
     */
    protected void selectLayer(View layer) {
        View old = selectedLayer;
        selectedLayer = layer;
        if (old instanceof LayerListener && old != layer) {
            ((LayerListener) old).onLayerDeselected();
        }
        if (layer != null) {
            layer.bringToFront();
        }
        onSelectionChanged(old, layer);
    }

    /**
     * Called after the selection moved from oldLayer to newLayer; either may be null.
     */
    protected void onSelectionChanged(View oldLayer, View newLayer) {
    }

    public View getSelectedLayer() {
        return selectedLayer;
    }

    @Override
    public void removeView(View view) {
        if (view == selectedLayer) {
            selectLayer(null);
        }
        super.removeView(view);
    }

    @Override
    public void removeAllViews() {
        if (selectedLayer != null) {
            selectLayer(null);
        }
        super.removeAllViews();
    }

    /**
     * Keeps the index of the selected layer.
     */
    static class SaveState extends BaseSavedState {
        int selectedIndex = -1;

        SaveState(Parcelable superState) {
            super(superState);
        }

        SaveState(Parcel source) {
            super(source);
            selectedIndex = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedIndex);
        }

        public static final Parcelable.Creator<SaveState> CREATOR = new SaveStateCreator();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SaveState state = new SaveState(super.onSaveInstanceState());
        state.selectedIndex = selectedLayer == null ? -1 : indexOfChild(selectedLayer);
        return state;
    }

    /**
     * Selects the saved layer again when the layers are already back in place.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SaveState saveState = (SaveState) state;
        super.onRestoreInstanceState(saveState.getSuperState());
        if (saveState.selectedIndex >= 0 && saveState.selectedIndex < getChildCount()) {
            selectLayer(getChildAt(saveState.selectedIndex));
        }
    }
}
