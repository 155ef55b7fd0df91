/*
 * Launcher shortcut ad that promotes an app download. JSON or intent extras fill in the package,
 * download URL, prompt text and predownload flags. canShow decides whether a shortcut may be
 * placed, and createShortcutIntent logs the install before delegating. show2 handles a shortcut
 * tap: it resumes a finished task, launches an installed app, resumes a stalled task or shows a
 * confirm dialog whose listeners end the flow.
 */
package com.ss.android.newmedia.ad.launcher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.DownloadManager;
import com.ss.android.newmedia.DownloadManager.DownloadTask;
import com.ss.android.newmedia.R;

import java.io.File;

import org.json.JSONObject;

public class DownloadLauncherAd extends LauncherAd {

	public String packageName;
	public String downloadUrl;
	public String alertText;
	/**
	 * Bit flags; isPredownload reads only bit 0.
	 */
	public int predownload;

	public DownloadLauncherAd(int type) {
		super(type);
	}

	private void showAlertDialog(Context ctx, LauncherAdListener listener) {
		// With empty alertText no dialog is shown and the listener is not notified.
		if (!StringUtils.isEmpty(alertText)) {
			AlertDialog.Builder builder = DialogFactory.createBuilder(ctx);
			builder.setTitle(R.string.launcher_ad_info).setMessage(alertText)
					.setPositiveButton(
							R.string.confirm,
							new DownloadConfirmListener(DownloadLauncherAd.this, ctx, listener))
					.setNegativeButton(
							R.string.cancel,
							new DownloadDeclineListener(DownloadLauncherAd.this, ctx, listener))
					.setOnCancelListener(
							new DialogCancelListener(DownloadLauncherAd.this, listener));
			builder.show();
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void show2(Context ctx, LauncherAdListener listener) {
		// The click label separates predownload ads (icon1) from the others (icon2).
		if (isPredownload()) {
			saveToTable(ctx, "click_icon1");
		} else {
			saveToTable(ctx, "click_icon2");
		}

		DownloadManager manager = DownloadManager.getInstance(ctx);

		DownloadTask task = manager.getTask(downloadUrl);
		if (task != null) {
			File file = new File(task.path);
			// A task with status 8 whose file still exists goes straight to DownloadManager.resume
			// with that status and id.
			if (task.status == 8 && file.exists()) {
				DownloadManager.resume(ctx, task.status, task.id);
				if (listener != null) {
					listener.onFinished();
				}
			} else if (!StringUtils.isEmpty(packageName)
					&& PackageUtils.isAppInstalled(ctx, packageName)) {
				PackageUtils.launchApp(ctx, packageName);
				if (listener != null) {
					listener.onFinished();
				}
			} else {
				// Statuses 4 and 16 are resumed. Status 8 with its file gone reopens the prompt
				// and returns early, so the dialog's listeners end the flow. Any other status only
				// shows the toast.
				if (task.status == 4
						|| task.status == 16) {
					DownloadManager.resume(ctx, task.status, task.id);
				} else if (task.status == 8) {
					showAlertDialog(ctx, listener);
					return;
				}

				Toast.makeText(ctx, ctx.getString(R.string.launcher_ad_downloading, name), 300)
						.show();

				if (listener != null) {
					listener.onFinished();
				}
			}
		} else {
			showAlertDialog(ctx, listener);
		}
	}

	@Override
	public void bindJson(JSONObject o) {
		// A null object leaves every field untouched, including the inherited ones.
		if (o == null)
			return;
		super.bindJson(o);
		try {
			packageName = o.optString("package");
			downloadUrl = o.optString("download_url");
			alertText = o.optString("alert_text");
			// Missing keys give empty strings and 0, so a missing package or URL later fails
			// isValid.
			predownload = o.optInt("predownload");
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean isValid() {
		return super.isValid() && !StringUtils.isEmpty(packageName)
				&& !StringUtils.isEmpty(downloadUrl);
	}

	@Override
	public boolean canShow(Context context) {
		boolean installed = false;
		// A predownload ad qualifies only when its task has status 8 and its file exists; other
		// ads qualify at once. For example, predownload 1 with a status 8 task, an existing file
		// and the package not installed gives true, and then the base checks decide.
		if (isPredownload()) {
			DownloadManager dm = DownloadManager.getInstance(context);
			DownloadTask task = dm.getTask(downloadUrl);
			if (task != null) {
				// A task with an empty path leaves installed false.
				if (!StringUtils.isEmpty(task.path)) {
					File f = new File(task.path);
					installed = task.status == 8
							&& f.exists();
				}
			}
		} else {
			installed = true;
		}
		// An already installed package blocks the shortcut in both modes.
		if (!StringUtils.isEmpty(packageName)
				&& PackageUtils.isAppInstalled(context, packageName)) {
			installed = false;
		}
		return super.canShow(context) && installed;
	}

	@Override
	public Intent createShortcutIntent(Context context) {
		// The install event is logged before the base checks, so it fires even when no shortcut
		// ends up added.
		if (isPredownload()) {
			saveToTable(context, "icon_install1");
		} else {
			saveToTable(context, "icon_install2");
		}
		return super.createShortcutIntent(context);
	}

	public boolean isPredownload() {
		// Example: predownload 3 gives 3 & 1 = 1, so true; 2 gives 0, so false.
		return (predownload & 1) > 0;
	}
	
	@Override
	public Intent createIntent(Context ctx) {
		if (ctx == null)
			return null;
		// These extras are exactly the ones LauncherAdActivity reads back for type 0.
		Intent i = super.createIntent(ctx);
		if (i != null) {
			i.putExtra("package_name", packageName);
			i.putExtra("download_url", downloadUrl);
			i.putExtra("alert_text", alertText);
			i.putExtra("predownload", predownload);
		}
		return i;
	}

}
