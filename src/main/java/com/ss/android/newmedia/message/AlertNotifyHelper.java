/*
 * Shows an in-app alert dialog for a pushed message over the activity the app config reports as
 * current. showNotifyDialog declines when there is no usable activity or another alert is already
 * up. Otherwise it builds the dialog through createDialog, registers it with the alert manager,
 * shows it and logs a show event.
 */
package com.ss.android.newmedia.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AlertManager;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.BaseSplashActivity;

public class AlertNotifyHelper
{

	/**
	 * The listener gets the application context rather than the activity, plus the intent to
	 * launch and the message id.
	 */
	private static Dialog createDialog(Activity activity, String title, String content, Intent launchIntent, int messageId)
	{
		Context context = activity.getApplicationContext();
		AlertNotifyDialog dialog = new AlertNotifyDialog(activity);
		dialog.setTitleText(title);
		dialog.setContentText(content);
		DialogInterface.OnClickListener clickListener = new DialogClickListener(context, launchIntent, messageId);
		dialog.setClickListener(clickListener);
		return dialog;
	}

	public static boolean showNotifyDialog(String title, String content, String timeString, Intent launchIntent, int messageId)
	{
		try {
			AppConfig config = AppConfig.getInstance();
			Activity ca = config.getCurrentActivity();
			// No dialog appears over a missing activity or a splash screen; false tells the caller
			// nothing was shown.
			if (ca == null || ca instanceof BaseSplashActivity)
				return false;
			AlertManager alertManager = config.getAlertManager();
			if (alertManager.isDialogShowing())
				return false;
			Dialog dialog = createDialog(ca, title, content, launchIntent, messageId);
			alertManager.setCurrentDialog(dialog);
			dialog.show();
			com.ss.android.newmedia.message.MessageShowHandler
				.sendEvent(ca.getApplicationContext(), "news_alert_show", messageId, -1);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	static class AlertNotifyDialog extends Dialog
	{
		private String titleText;
		private String contentText;
		/**
		 * Stored only: onCreate never reads it, and both button listeners are handed the dialog
		 * itself.
		 */
		DialogInterface.OnClickListener clickListener;

		public void setClickListener(DialogInterface.OnClickListener listener)
		{
			this.clickListener = listener;
		}

		public void setTitleText(String title)
		{
			titleText = title;
		}

		public void setContentText(String text)
		{
			contentText = text;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to be called before setContentView, which is why it comes
			// before the layout is inflated.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setCancelable(true);
			// The back key dismisses the dialog, but a touch outside does not.
			setCanceledOnTouchOutside(false);
			// onCreate runs on the first show(), and only then are titleText and contentText
			// copied into the views, so the setters must be called before show().
			setContentView(R.layout.alert_notify_dialog);
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(titleText);
			TextView content = (TextView)findViewById(R.id.content);
			content.setText(contentText);
			View btnLeft = findViewById(R.id.btn_left);
			View btnRight = findViewById(R.id.btn_right);
			btnLeft.setOnClickListener(new NegativeButtonListener(this));
			btnRight.setOnClickListener(new PositiveButtonListener(this));
		}

		public AlertNotifyDialog(Context context)
		{
			super(context);
		}
	}
}
