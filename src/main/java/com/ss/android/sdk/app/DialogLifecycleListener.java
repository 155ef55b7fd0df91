/*
 * Combines DialogInterface's cancel, dismiss and show callbacks into a single listener type.
 */
package com.ss.android.sdk.app;

import android.content.DialogInterface;

public interface DialogLifecycleListener
        extends DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
}
