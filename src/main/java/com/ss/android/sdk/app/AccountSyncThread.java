/*
 * The three public constructors all chain to the private one. A null authParams means a GET of the
 * current user, and a list means a POST to the sign-on callback with those parameters plus the
 * platform. A successful response's data object is turned into an AccountCallback, which copies
 * the profile, the optional media fields and each recognised linked platform. Any other outcome
 * becomes an error code: 18 by default, 105 or 111 from the error name in data, or a code from
 * UrlUtils when an exception is thrown.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.model.ChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user, or signs in with a platform's single sign-on result first. Posts
 * 1001 with an AccountCallback in obj and the platform code in arg1, or 1002 with an error code in
 * arg1. arg2 carries the session sequence the request was made for.
 */
public class AccountSyncThread extends AbsApiThread {

    /**
     * The signed-in user as the server reports it, with the platforms linked to the account.
     */
    public static class AccountCallback {
        public long userId;
        public String userName;
        public String screenName;
        public int userGender;
        public String userDescription;
        public String avatarUrl;
        public boolean userVerified;
        public int userScore;
        public boolean pgcFlag;
        public long pgcMediaId;
        public String pgcName;
        public String pgcAvatarUrl;
        /**
         * Keyed by the ChannelInfo name; holds only platforms that ChannelInfo.getByName
         * recognises.
         */
        public final Map<String, ChannelInfo> platforms = new HashMap<String, ChannelInfo>();

        public AccountCallback(JSONObject data) {
            // Every field is read with a default, so a missing key gives 0, an empty string or
            // false rather than throwing.
            userId = data.optLong("user_id", 0);
            userName = data.optString("name", "");
            screenName = data.optString("screen_name", "");
            userGender = data.optInt("gender", 0);
            userDescription = data.optString("description", "");
            avatarUrl = data.optString("avatar_url", "");
            userVerified = data.optBoolean("user_verified", false);
            userScore = data.optInt("score", 0);
            JSONObject media = data.optJSONObject("media");
            // True exactly when the response has a media object; the media id then stays 0 if it
            // lacks an id.
            pgcFlag = media != null;
            if (media != null) {
                pgcMediaId = media.optLong("id", 0);
                pgcName = media.optString("name", "");
                pgcAvatarUrl = media.optString("avatar_url", "");
            } else {
                // Media names are set to empty strings, never null, when there is no media.
                pgcName = "";
                pgcAvatarUrl = "";
            }
            JSONArray connects = data.optJSONArray("connects");
            if (connects != null) {
                for (int i = 0; i < connects.length(); i++) {
                    JSONObject connect = connects.optJSONObject(i);
                    if (connect == null) {
                        continue;
                    }
                    // Entries that are not objects, or whose platform name is not recognised, are
                    // skipped.
                    ChannelInfo known = ChannelInfo.getByName(connect.optString("platform"));
                    if (known == null) {
                        continue;
                    }
                    // Builds a new ChannelInfo from the known entry's name, name resource and
                    // icon, so the user's fields are written there rather than onto the object
                    // getByName returns.
                    ChannelInfo info = new ChannelInfo(known.name, known.nameResId, known.iconRes);
                    info.platformUid = connect.optString("platform_uid");
                    info.screenName = connect.optString("platform_screen_name");
                    info.profileName = connect.optString("profile_name");
                    info.profileAvatarUrl = connect.optString("profile_image_url");
                    info.profileDescription = connect.optString("description");
                    // If two entries name the same platform, the later one replaces the earlier.
                    platforms.put(info.name, info);
                }
            }
        }
    }

    private final Context appContext;
    private final Handler handler;
    /**
     * Copied unchanged into arg2 of both result messages so the receiver can match a reply to its
     * request.
     */
    private final int seq;
    private final int platformCode;
    private final String platform;
    /**
     * Null for a plain read of the user, non-null for a sign-in; run uses this to choose GET or
     * POST.
     */
    private final List<BasicNameValuePair> authParams;

    /**
     * Reads the current user.
     */
    public AccountSyncThread(Context context, Handler handler, int seq, int platformCode) {
        this(context, handler, seq, platformCode, null, null);
    }

    /**
     * Signs in with the code a platform's sign-on returned.
     */
    public AccountSyncThread(Context context, Handler handler, int seq, String platform, String code,
                             int platformCode) {
        this(context, handler, seq, platformCode, platform, new ArrayList<BasicNameValuePair>());
        // The list was created by the chained constructor, so the field is already set when the
        // code is added.
        authParams.add(new BasicNameValuePair("code", code));
    }

    /**
     * Signs in with the access token, its lifetime in seconds and the user id a platform's sign-on
     * returned.
     */
    public AccountSyncThread(Context context, Handler handler, int seq, String platform, String accessToken,
                             String expiresIn, String uid, int platformCode) {
        this(context, handler, seq, platformCode, platform, new ArrayList<BasicNameValuePair>());
        authParams.add(new BasicNameValuePair("access_token", accessToken));
        authParams.add(new BasicNameValuePair("expires_in", expiresIn));
        authParams.add(new BasicNameValuePair("uid", uid));
    }

    private AccountSyncThread(Context context, Handler handler, int seq, int platformCode, String platform,
                              List<BasicNameValuePair> authParams) {
        // Only the application context is kept, so a long request does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.seq = seq;
        this.platformCode = platformCode;
        this.platform = platform;
        this.authParams = authParams;
    }

    @Override
    public void run() {
        // Stays 18 when the response is empty, or when it fails without a recognised error name.
        int error = 18;
        try {
            String response;
            if (authParams == null) {
                response = NetworkUtils.executeGet(20480, SpipeDataManager.USER_INFO_URL);
            } else {
                // Works on a copy, so the platform parameter is never added to authParams itself.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(authParams);
                params.add(new BasicNameValuePair("platform", platform));
                response = NetworkUtils.executePost(20480, SpipeDataManager.SSO_CALLBACK_URL, params);
            }
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // Success needs both the API's success check and a data object; a success without
                // data counts as a failure.
                if (isApiSuccess(json) && data != null) {
                    Message msg = handler.obtainMessage(1001, new AccountCallback(data));
                    msg.arg1 = platformCode;
                    msg.arg2 = seq;
                    handler.sendMessage(msg);
                    return;
                }
                // For example, data {"name":"session_expired"} gives 105, "connect_exist" gives
                // 111, and any other name leaves 18.
                String name = data != null ? data.optString("name") : "";
                if ("session_expired".equals(name)) {
                    error = 105;
                } else if ("connect_exist".equals(name)) {
                    error = 111;
                }
                Logger.w("snssdk", "account sync fail: " + response);
            }
        } catch (Throwable t) {
            // Any throwable, JSON parse errors included, is turned into a code by UrlUtils instead
            // of escaping the thread.
            error = UrlUtils.getErrorCode(appContext, t);
        }
        // Sent on every path that did not return a 1001 message.
        Message msg = handler.obtainMessage(1002);
        msg.arg1 = error;
        msg.arg2 = seq;
        handler.sendMessage(msg);
    }
}
