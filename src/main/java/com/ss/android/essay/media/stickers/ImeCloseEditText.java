/*
 * EditText that calls a listener when a measure pass offers more height than the view currently
 * has, and that attaches an AutoSizeTextWatcher when constructed. onMeasure also stores the
 * resulting measured width in measuredWidth.
 */
package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * If IME is closed during editing, trigger the callback.
 */
public class ImeCloseEditText extends EditText {

	public static interface OnImeCloseListener {
		void onImeClose();
	}

	private OnImeCloseListener imeCloseListener;
	/**
	 * Read once, after the EditText constructor has applied any text size given in the attributes.
	 */
	float initialTextSize = getTextSize();
	boolean textSizeAutoScale;
	float measuredWidth;
	
	
	public ImeCloseEditText(Context context) {
		this(context, null);
	}

	public ImeCloseEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImeCloseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new AutoSizeTextWatcher(this));
	}

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int height = this.getHeight();
        // A positive current height below the offered height means the view may grow, and this is
        // reported before measuring; while the height is still 0, nothing is reported.
        if (height > 0 && height < viewHeight && imeCloseListener != null) {
        	imeCloseListener.onImeClose();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth =  getMeasuredWidth() ; 
    }
	
	public void setImeCloseListener(OnImeCloseListener imeCloseListener) {
		this.imeCloseListener = imeCloseListener;
	}
	
	public void setTextSizeAutoScale(final boolean enable){
		textSizeAutoScale = enable ; 
	}
	
	
}
