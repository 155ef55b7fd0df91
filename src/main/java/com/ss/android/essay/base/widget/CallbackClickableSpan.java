/*
 * Makes a span of text clickable, sends each click to a callback supplied by the caller, and draws
 * the span in the link colour with no underline.
 */
package com.ss.android.essay.base.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackClickableSpan extends ClickableSpan {
    
    public interface OnSpanClickListener {
        public void onSpanClicked();
    }
    
    private OnSpanClickListener listener;
    
    public CallbackClickableSpan(OnSpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed, and clicks are then ignored.
        if (listener != null) {
            listener.onSpanClicked();
        }
    }
    
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

}
