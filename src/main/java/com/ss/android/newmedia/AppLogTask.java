/*
 * Refreshes shared request parameters off the main thread. A fresh map is filled with AppLog's
 * common parameters and handed, with the controller's context, to CommonParamsUtils.update; the
 * task returns nothing.
 */
package com.ss.android.newmedia;

import android.os.AsyncTask;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.CommonParamsUtils;

import java.util.HashMap;

class AppLogTask extends AsyncTask<Void, Void, Void> {

    final AppConfig controller;
    
    AppLogTask(AppConfig controller) {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String, String> header = new HashMap<String, String>();
        AppLog.putCommonParams(header);
        CommonParamsUtils.update(controller.context, header);
        return null;
        
    }

}
