/*
 * Dialog button listener that opens the login screen from the context it was built with.
 * FavoriteShare's login prompt uses it for the positive button.
 */
package com.ss.android.essay.base.share.essay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.essay.base.user.EssayLoginActivity;

final class LoginClickListener implements DialogInterface.OnClickListener{
	
	final Context context;

	LoginClickListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(context, EssayLoginActivity.class);
		context.startActivity(i);
	}

}
