// Stand-in for the Weibo SDK's sign-in listener, which the app's files call under its shrunk name
// com.sina.weibo.sdk.auth.c_2: success with the result bundle, cancel, or an error.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c_2 {
    void a(Bundle values);

    void a();

    void a(WeiboException e);
}
