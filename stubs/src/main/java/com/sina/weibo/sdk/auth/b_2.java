// Stand-in for the Weibo SDK's access token, which the app's files call under its shrunk name
// com.sina.weibo.sdk.auth.b_2: read from a sign-in result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b_2 {
    private String token;
    private long expiresTime;
    private String uid;

    /** Reads access_token, expires_in (seconds from now) and uid. */
    public static b_2 a(Bundle values) {
        b_2 accessToken = new b_2();
        accessToken.token = values.getString("access_token");
        accessToken.uid = values.getString("uid");
        String expiresIn = values.getString("expires_in");
        if (expiresIn != null && expiresIn.length() > 0) {
            accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
        return accessToken;
    }

    /** The uid. */
    public String b() {
        return uid;
    }

    /** The token. */
    public String c() {
        return token;
    }

    /** When the token expires, in ms since the epoch. */
    public long d() {
        return expiresTime;
    }
}
