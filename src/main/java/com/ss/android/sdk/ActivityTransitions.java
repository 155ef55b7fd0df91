/*
 * Picks the enter and exit animation pairs and hands them to
 * StatefulBaseActivity.transitionAnimation. Every type other than 0, not just 1, gets the pair 0,
 * 0.
 */
package com.ss.android.sdk;

import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.StatefulBaseActivity;

/**
 * Window animations for opening and closing screens. Type 0 slides screens in from the right and
 * back out to the right; type 1 switches without animation.
 */
public class ActivityTransitions {

    public static void applyEnterTransition(StatefulBaseActivity activity, int type) {
        if (type == 0) {
            activity.transitionAnimation(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            activity.transitionAnimation(0, 0);
        }
    }

    public static void applyExitTransition(StatefulBaseActivity activity, int type) {
        if (type == 0) {
            // This reverses the enter pair: the previous screen slides back in from the left and
            // this one leaves to the right.
            activity.transitionAnimation(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            activity.transitionAnimation(0, 0);
        }
    }
}
