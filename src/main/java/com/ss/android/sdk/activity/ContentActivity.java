/*
 * Base activity that lets a subclass skip the screen animations by overriding useTransition.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

/**
 * Base of screens that may open and close without the slide animation, such as the splash
 * screen.
 */
public abstract class ContentActivity extends StatefulBaseActivity {

    /**
     * False makes the screen open and close without animation.
     */
    protected boolean useTransition() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!useTransition()) {
            // This is set before super.onCreate, so the value is in place for everything that runs
            // inside it.
            transitionType = 1;
        }
        super.onCreate(savedInstanceState);
    }
}
