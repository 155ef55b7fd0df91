/*
 * Signs the logged-in user in once a day and shows the server's reply in a short-lived dialog.
 * Each onResume runs checkDailySignIn, which compares the day strings of the stored sign time and
 * now, and on a new day stores now and starts SignInTask. The task posts the reply as message
 * 10001, and handleMsg shows a dialog and schedules 10002 three seconds later to close it.
 * Messages that arrive after onStop are ignored.
 */
package com.ss.android.newmedia.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.Html;

import com.ss.android.common.BackgroundTask;
import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.app.SpipeDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SignInHelper implements Lifecycle, WeakHandler.HandlerCallback {
	private Dialog                 dialog;
	final Context                  context;
	final SimpleDateFormat         dateFormat;
	final WeakHandler              handler = new WeakHandler(this);
	boolean                        resumed = false;

	public SignInHelper(Context paramContext) {
		this.context = paramContext;
		// The default time zone and locale apply, so the same day means the same local calendar
		// day.
		this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	}

	@Override
	public void onResume() {
		this.resumed = true;
		checkDailySignIn();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
		this.resumed = false;
	}

	@Override
	public void onDestroy() {
	}

	// Sends the sign-in request at most once per calendar day for a logged-in user.
	void checkDailySignIn() {
		if (SpipeDataManager.getInstance().isLogin()) {
			long   lastSignTime = AppConfig.getInstance().getLastSignTime();
			long   curTime      = System.currentTimeMillis();
			String dateLast     = this.dateFormat.format(new Date(lastSignTime));
			String dateCur      = this.dateFormat.format(new Date(curTime));
			if (!dateCur.equals(dateLast)) {
				// The time is saved before the request runs, so a failed request is not retried
				// until the next day.
				AppConfig.getInstance().setLastSignTime(curTime);
				new SignInTask(this.handler).start();
			}
		}
	}

	@Override
	public void handleMsg(Message paramMessage) {
		// A reply that arrives after onStop is dropped, not shown later.
		if (!this.resumed)
			return;
		switch (paramMessage.what) {
			case 10001:
				// The sign-in answer shows as a dialog, its html when given, closed again by 10002.
				if (paramMessage.obj instanceof SignInContent) {
					SignInContent content = (SignInContent) paramMessage.obj;
					this.dialog = DialogFactory.createBuilder(this.context)
							.setMessage(StringUtils.isEmpty(content.html) ? content.text : Html.fromHtml(content.html))
							.create();
					this.dialog.show();
					this.handler.sendEmptyMessageDelayed(10002, 3000L);
				}
				break;
			case 10002:
				// Clears any other pending close, such as one scheduled by an earlier reply.
				this.handler.removeMessages(10002);
				if ((this.dialog != null) && (this.dialog.isShowing()))
					this.dialog.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the reply's plain text and its html; the html is shown when it is not empty.
	 */
	public static class SignInContent {
		String text;
		String html;
	}

	static class SignInTask extends BackgroundTask {
		public WeakHandler handler;

		public SignInTask(WeakHandler paramHandler) {
			this.handler = paramHandler;
		}

		@Override
		public void run() {
			try {
				// Posts an empty parameter list; an empty response ends the task with no message.
				List   params = new ArrayList();
				String url    = NetworkUtils.executePost(-1,
						"http://api.example/2/essay/zone/sign_in/", params);
				if (StringUtils.isEmpty(url))
					return;

				JSONObject json = new JSONObject(url);
				if ("success".equals(json.optString("message"))) {
					// If the data object is missing, the optString call throws, and the catch
					// swallows this like any network or JSON error, so no message is sent.
					JSONObject obj  = json.optJSONObject("data");
					String     text = obj.optString("text");
					String     html = obj.optString("html");
					Message msg    = this.handler.obtainMessage(10001);
					SignInContent content = new SignInContent();
					content.text = text;
					content.html = html;
					msg.obj = content;
					this.handler.sendMessage(msg);
				}
			} catch (Throwable localThrowable) {
			}
		}
	}
}
