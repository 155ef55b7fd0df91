/*
 * ImageView that runs its drawable as a frame animation while visible. The useAnimation flag comes
 * from the useAnimation attribute and is forced off when the drawable present at construction is
 * not an AnimationDrawable. setVisibility then starts the animation on VISIBLE and stops it
 * otherwise, and the flag survives state save and restore.
 */
package com.ss.android.essay.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.essay.base.R;

public class LoadingView extends ImageView {
    /**
     * Guards the AnimationDrawable casts in startAnimation and stopAnimation; it stays false for
     * views made with the one-argument constructor.
     */
    private boolean useAnimation = false;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView);
        useAnimation = a.getBoolean(R.styleable.LoadingView_useAnimation, false);
        a.recycle();

        Drawable d = getDrawable();
        if (d != null) {
            // Only the drawable present at construction is checked; with no drawable, the
            // attribute value stands.
            if (!(d instanceof AnimationDrawable)) {
                useAnimation = false;
            }
        }
    }

    public void stopAnimation() {
        if (useAnimation) {
            AnimationDrawable d = (AnimationDrawable) getDrawable();
            d.stop();
        }
    }

    public void startAnimation() {
        if (useAnimation) {
            AnimationDrawable d = (AnimationDrawable) getDrawable();
            d.start();
        }
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // A state not built by this class goes straight to the parent and leaves the flag
        // unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            useAnimation = ((SavedState)state).useAnimation;
        }
    }

    @Override protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        ss.useAnimation = useAnimation;
        return ss;
    }

    static class SavedState extends View.BaseSavedState {
        private boolean useAnimation;
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator2();


        public SavedState(Parcelable savedState) {
            super(savedState);
        }

        public SavedState(Parcel in) {
            super(in);
            useAnimation = in.readInt() > 0;
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The boolean travels as 1 or 0; the Parcel constructor reads any positive value as
            // true.
            out.writeInt(useAnimation ? 1: 0);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is applied first and the animation then follows it; with useAnimation off,
        // neither start nor stop runs.
        if (useAnimation) {
            if (visibility == View.VISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }
}
