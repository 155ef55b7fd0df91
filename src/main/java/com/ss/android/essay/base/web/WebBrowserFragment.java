/*
 * Browser fragment that passes app state to the loaded page over the JS bridge, as
 * item_state_change and user_state_change events. Once the activity exists it registers with
 * AppData as a web listener and records the login state, so later calls send only actual login
 * transitions. Extra request headers carry the day-mode flag and a fixed standard font size.
 */
package com.ss.android.essay.base.web;

import android.os.Bundle;

import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.activity.BrowserFragment;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserFragment extends BrowserFragment implements
        BrowserEventListener {
    private boolean userLoggedIn;

    @Override
    public void onItemStateChanged(String type, int id) {
        // Nothing is sent while the view is not valid or without a bridge, and ids of zero or less
        // are never sent.
        if (!isViewValid() || jsBridge == null || id <= 0) {
            return;
        }

        try {
            JSONObject fields = new JSONObject();
            fields.put("type", type);
            fields.put("id", id);
            jsBridge.sendEvent("item_state_change", fields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guards as the int version. A negative count leaves out the info object, while a count
     * of 0 is still sent. Example: id 7 with count 3 adds info {count: 3}; count -1 sends only
     * type and id.
     */
    @Override
    public void onItemStateChanged(final String type, final long id, int count) {
        if (!isViewValid() || jsBridge == null || id <= 0) {
            return;
        }

        try {
            JSONObject fields = new JSONObject();
            fields.put("type", type);
            fields.put("id", id);

            if (count >= 0) {
                JSONObject info = new JSONObject();
                info.put("count", count);
                fields.put("info", info);
            }

            jsBridge.sendEvent("item_state_change", fields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only when the stored flag differs from SpipeDataManager's current login state, and
     * then flips the flag. The state string comes from the argument, not from that check.
     */
    @Override
    public void onUserStateChanged(final boolean loggedIn) {
        if (!isViewValid() || jsBridge == null) {
            return;
        }

        boolean userNow = SpipeDataManager.getInstance().isLogin();
        if (userLoggedIn != userNow) {
            userLoggedIn = !userLoggedIn;
            try {
                JSONObject fields = new JSONObject();
                fields.put("state", loggedIn ? "login" : "logout");
                jsBridge.sendEvent("user_state_change", fields);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initExtraHeaders() {
        super.initExtraHeaders();

        // The day-mode header is 1 by day and 0 at night; the font-size header is always 1.
        int dayMode = AppData.initAdSdkIfNeeded().isNightMode() ? 0 : 1;

        extraHeaders.put("NH-SETTING-DAY-MODE", String.valueOf(dayMode));
        extraHeaders.put("NH-SETTING-FONT-SIZE", String.valueOf(1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppData.initAdSdkIfNeeded().addWebListener(this);
        userLoggedIn = SpipeDataManager.getInstance().isLogin();
        // Tags the web view with the runtime class's simple name, so a subclass tags it with its
        // own name.
        webView.setTag(getClass().getSimpleName());
    }


}
