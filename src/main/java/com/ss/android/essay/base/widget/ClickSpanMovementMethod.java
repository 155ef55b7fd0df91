/*
 * Movement method for TextViews that tells taps on clickable spans apart from taps on the rest of
 * the text, using a 500 ms press window. On a press it records the time and, over a span, selects
 * that span. On release over a span it fires the span only within the window; off a span it
 * forwards a click or a long click to the parent view. A single lazily created instance is shared,
 * so lastClickTime is shared by every widget that uses it.
 */
package com.ss.android.essay.base.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

public class ClickSpanMovementMethod extends LinkMovementMethod {
    private long lastClickTime;
    private static ClickSpanMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance =  new ClickSpanMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll offset, then finds the character offset under it.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    // Example: a press at 1000 ms and a release at 1300 ms fire the span; a
                    // release at 1600 ms does nothing but still consumes the event.
                    if (now - lastClickTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP) {
                    ViewParent parent = widget.getParent();
                    if(parent instanceof View) {
                        // A lastClickTime of 0 or less, meaning no press has been recorded yet,
                        // counts as a short tap. Otherwise more than 500 ms since the press
                        // becomes a long click on the parent.
                        if (lastClickTime <= 0 || System.currentTimeMillis() - lastClickTime <= 500) {
                            ((View) parent).performClick();
                        } else {
                            ((View) parent).performLongClick();
                        }
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
        // Move and cancel events, and the down and up events that did not land on a span, fall
        // through to Touch for scrolling.
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
