/*
 * Shows a slide hint dialog on resume while the app config says it has not been shown, and sets
 * that flag at once so later resumes skip it. The dialog closes on any touch. A HideSlideHintTask
 * is also posted to run 8 seconds later, reaching the dialog through a weak reference, and that
 * callback is removed on destroy. onCreate also stores the shared session manager for subclasses.
 */
package com.ss.android.essay.base.detail.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.essay.base.R;
import com.ss.android.sdk.app.SpipeDataManager;

import java.lang.ref.WeakReference;

public abstract class SlideHintActivity extends ActivityInterface {
    private Handler hintHandler = new Handler();
    protected SpipeDataManager sessionManager;

    final Runnable hideRunnable = new HideSlideHintTask(this);
    /**
     * Held weakly, so the pending task does not keep the dialog alive.
     */
    WeakReference<Dialog> dialogRef;

    public class SlideHintDialog extends Dialog{

        public SlideHintDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Any touch dismisses the dialog before normal touch handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dismiss();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Subclasses may add conditions; DetailActivity also blocks the hint for by-id entries.
     */
    protected boolean shouldShowSlideHint() {
        return !com.ss.android.newmedia.AppConfig.getInstance().isSlideHintShowed();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        sessionManager = SpipeDataManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task after destroy stops it from running against a finished
        // activity.
        hintHandler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldShowSlideHint()) {
            // The flag is set before the dialog is shown, so a hint cut short by a pause or
            // restart is not shown again.
            com.ss.android.newmedia.AppConfig.getInstance().setSlideHintFlag(true);
            Dialog slideHintDlg = new SlideHintDialog(this, R.style.slide_hint_dialog);
            slideHintDlg.setContentView(R.layout.slide_hint);
            slideHintDlg.getWindow().setGravity(Gravity.CENTER);
            slideHintDlg.show();
            dialogRef = new WeakReference<Dialog>(slideHintDlg);
            hintHandler.postDelayed(hideRunnable, 8000L);
        }
    }
}
