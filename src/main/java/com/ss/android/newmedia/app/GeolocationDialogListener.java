/*
 * Answers a WebView geolocation prompt from a dialog. The negative button (-2) denies the origin
 * without remembering the choice, and the positive button (-1) grants it and retains the grant;
 * both then dismiss the dialog. Any other button does nothing and leaves the dialog open.
 */
package com.ss.android.newmedia.app;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationDialogListener implements DialogInterface.OnClickListener {
	final GeolocationPermissions.Callback callback;
	final String                          origin;
	final JsBridge                        owner;

	GeolocationDialogListener(JsBridge paramJsBridge, GeolocationPermissions.Callback paramCallback, String paramString) {
		this.owner = paramJsBridge;
		this.callback = paramCallback;
		this.origin = paramString;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		if (paramInt == -2) {
			this.callback.invoke(this.origin, false, false);
			paramDialogInterface.dismiss();
		}
		if (paramInt == -1) {
			this.callback.invoke(this.origin, true, true);
			paramDialogInterface.dismiss();
		}
	}
}
