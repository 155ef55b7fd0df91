/*
 * Lets the TAE SDK consume an activity result, returning whether it handled it.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.content.Intent;

public interface ITaobaoTaeSdkAdapter {
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity);
}
