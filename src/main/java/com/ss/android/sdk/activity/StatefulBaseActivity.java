/*
 * Base activity that sends tips and status messages to a TipShower and applies enter and exit
 * transitions chosen by transitionType. Each message method shows nothing while the activity is
 * not active, and first recreates the TipShower if it is null. ActivityTransitions applies the
 * transitions in onCreate and finish. Direct overridePendingTransition calls are swallowed, and
 * only transitionAnimation reaches the platform method.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.util.TipHandler;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.sdk.ActivityTransitions;

public class StatefulBaseActivity extends ActivityInterface implements TipHandler {
    public void notifyStatus(int status, String type) {
        if (isActive()) {
            onAction();
            appHelper.showIconTip(status, type);
        }
    }

    @Override
    public void showIconTipWithDuration(int message, String type, int status) {
        if (isActive()) {
            onAction();
            appHelper.showIconTipWithDuration(message, type, status);
        }
    }

    @Override
    public void showTip(String message) {
        if (isActive()) {
            onAction();
            appHelper.showTip(message);
        }
    }

    @Override
    public void showCustomTip(String message, int headerResId, int iconResId) {
        if (isActive()) {
            onAction();
            appHelper.showCustomTip(message, headerResId, iconResId);
        }
    }

    @Override
    public void showMessage(String message) {
        if (isActive()) {
            onAction();
            // Shown as an ordinary tip, the same as showTip.
            appHelper.showTip(message);
        }
    }
    
    public void transitionAnimation(int enterAnim, int exitAnim){
    	// Calls the superclass method directly, bypassing this class's empty override.
    	super.overridePendingTransition(enterAnim, exitAnim);
    }

    private void onAction() {
        // Recreates the helper whenever it is null, before any message is shown.
        if (appHelper == null) {
            appHelper = new TipShower(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied after super.finish(), using the current transitionType.
        ActivityTransitions.applyExitTransition(this, transitionType);
    }

    /**
     * Must hold its final value by the time onCreate reaches applyEnterTransition, for example
     * through a subclass field initializer or a value set before calling super.onCreate.
     */
    protected int transitionType = 0;
    
    private TipShower appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new TipShower(this);

        ActivityTransitions.applyEnterTransition(this, transitionType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (appHelper != null) {
            // Released only when present.
            appHelper.release();
        }
    }

    // Transitions go through transitionAnimation instead
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        
    }


}
