/*
 * Keeps three package-visible fields that code in the same package reads and writes directly:
 * touchMode, dataChanged and touchModeReset. The class adds no drawing or touch handling of its
 * own to View.
 */
package com.ss.android.essay.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Touch state of a scrolling item list, as far as the delayed press reset (PressResetRunnable)
 * reads and clears it.
 */
public class TwoWayView extends View {

    /**
     * A click or long press to run once the pressed state has been shown.
     */
    interface PendingAction extends Runnable {
    }

    /**
     * -1 means no touch gesture is in progress.
     */
    int touchMode = -1;
    /**
     * True while the adapter data changed after the touch began, so a pending action would act
     * on the wrong item.
     */
    boolean dataChanged;
    /**
     * The press reset waiting to run, or null.
     */
    Runnable touchModeReset;

    /**
     * Constructor for views built in code; the one taking attrs is the one layout inflation calls.
     */
    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
