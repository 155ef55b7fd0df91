/*
 * Handles the start button of BindAppFragment. If the download toggle is selected, it logs an
 * accept event and starts downloading the ad's app; otherwise it logs a cancel event. In either
 * case it then closes the splash screen. Event labels carry the ad's ruleId when it is non-zero.
 */
package com.ss.android.sdk.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.activity.BaseSplashActivity;
import com.ss.android.sdk.activity.SplashAdActivity;

import org.json.JSONException;
import org.json.JSONObject;

class BindAcceptListener
    implements android.view.View.OnClickListener
{

    BindAcceptListener(BindAppFragment bindAppFragment)
    {
        fragment = bindAppFragment;
    }

    @Override
    public void onClick(View view)
    {
        FragmentActivity activity = fragment.getActivity();
        // The toggle starts selected in onCreateView, so if the user never touches it the button
        // accepts the download.
        if (fragment.downloadButton.isSelected())
        {
            String label;
            // e.g. ruleId 7 gives bind_accept_7, while ruleId 0 gives plain bind_accept.
            if (fragment.adEntry.ruleId != 0)
                label = "bind_accept_" + fragment.adEntry.ruleId;
            else
                label = "bind_accept";
            EventLogger.onEvent(fragment.getActivity(), "splash_ad", label);
            JSONObject extra = new JSONObject();
            JSONObject extJson = new JSONObject();
            // A JSONException is ignored, so the download still starts with whatever fields were
            // put before the failure.
            try
            {
                extJson.put("url", fragment.adEntry.downloadUrl);
                extJson.put("ad_id", fragment.adEntry.ruleId);
                extra.put("label", "splash_ad");
                extra.put("ext_json", extJson);
            }
            catch (JSONException ignored) { }
            UrlUtils.startDownload(fragment.adEntry.downloadUrl, fragment.adEntry.appName, activity, true, null, null, true, extra);
        } else
        {
            String label;
            if (fragment.adEntry.ruleId != 0)
                label = "bind_cancel_" + fragment.adEntry.ruleId;
            else
                label = "bind_cancel";
            EventLogger.onEvent(fragment.getActivity(), "splash_ad", label);
        }
        // Both checks run, so an activity of both types gets finishSplash and then onBackPressed.
        if (activity instanceof BaseSplashActivity)
            ((BaseSplashActivity)activity).finishSplash();
        if (activity instanceof SplashAdActivity)
            ((SplashAdActivity)activity).onBackPressed();
    }

    final BindAppFragment fragment;
}
