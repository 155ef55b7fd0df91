/*
 * Supplies a DownloadPolicy that answers the downloader's questions from host configuration.
 * Dialog builders come from DialogFactory and network permission from AppConfig's static check.
 * Silent mode comes from the held AppConfig instance, and whether to show a dialog comes from a
 * global custom-config flag.
 */
package com.ss.android.newmedia;

import android.app.AlertDialog;
import android.content.Context;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.downloads.DownloadPolicy;

class DownloadDialogAdapter implements DownloadPolicy
{
    final AppConfig downloadHelper;
    final NewMediaHost owner;
    
    DownloadDialogAdapter(final NewMediaHost owner, final AppConfig downloadHelper) {
        super();
        this.owner = owner;
        this.downloadHelper = downloadHelper;
    }
    
    @Override
    public AlertDialog.Builder createDialogBuilder(final Context context) {
        return DialogFactory.createBuilder(context);
    }
    
    @Override
    public boolean isNetworkAllowed(final Context context) {
        return AppConfig.isAllowNetwork(context);
    }
    
    @Override
    public boolean isSilentMode() {
        // Silent mode is true exactly when the in-app download manager is allowed, whose screens show
        // the progress.
        return this.downloadHelper.isInsideDownloadManagerAllowed();
    }
    
    @Override
    public boolean shouldShowDialog() {
        // XOR with true negates the flag, so dialogs show unless disableDownloadDialog is set.
        return NewMediaCustomConfig.disableDownloadDialog ^ true;
    }
}
