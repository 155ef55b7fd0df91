/*
 * Runs an update check on a named background thread and reports the result to the settings
 * helper's handler with one of three empty messages.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.NetworkUtils;

class UpdateCheckThread extends AbsApiThread
{
  final SettingsHelper helper;
  final UpdateHelper updateHelper;

  UpdateCheckThread(SettingsHelper paramSettingsHelper, String paramString, UpdateHelper paramUpdateHelper)
  {
    super(paramString);
    this.helper = paramSettingsHelper;
    this.updateHelper = paramUpdateHelper;
  }

  public void run()
  {
    // A failed check sends 1 without network and 2 with it; a successful check sends 2 when no
    // update is available and 3 when one is.
    if (!this.updateHelper.checkUpdate()) {
      if (!NetworkUtils.isNetworkAvailable(this.helper.context))
        this.helper.handler.sendEmptyMessage(1);
      else
        this.helper.handler.sendEmptyMessage(2);
    }
    else if (!this.updateHelper.isUpdateAvailable()) {
      this.helper.handler.sendEmptyMessage(2);
    }
    else
      this.helper.handler.sendEmptyMessage(3);
  }
}
