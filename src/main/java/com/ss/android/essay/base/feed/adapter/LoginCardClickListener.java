/*
 * Routes taps on the feed's login card. Each of the four platform buttons logs a login_card event
 * with its own label and asks the holder to start that platform's authorization. Any other tap,
 * including a tap on the card itself, logs profile_login and opens the app's login screen.
 */
package com.ss.android.essay.base.feed.adapter;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.user.EssayLoginActivity;

class LoginCardClickListener implements View.OnClickListener{
    final LoginCardViewHolder holder;

    LoginCardClickListener(LoginCardViewHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // For two of the four buttons, the key passed to startAuthorize differs from the event
        // label, so labels and keys must be kept paired here by hand.
        if (viewId == R.id.list_login_qq) {
            EventLogger.onEvent(this.holder.context, "login_card", "QQ");
            this.holder.startAuthorize("qzone_sns");
        } else if (viewId == R.id.list_login_wx) {
           EventLogger.onEvent(this.holder.context, "login_card", "wechat");
            this.holder.startAuthorize("weixin");
        } else if (viewId == R.id.list_login_wb) {
            EventLogger.onEvent(this.holder.context, "login_card", "sina_weibo");
            this.holder.startAuthorize("sina_weibo");
        } else if (viewId == R.id.list_login_tencent) {
            EventLogger.onEvent(this.holder.context, "login_card", "qq_weibo");
            this.holder.startAuthorize("qq_weibo");
        } else {
            // Default login style.
            EventLogger.onEvent(this.holder.context, "login_card", "profile_login");
            Intent i = new Intent(this.holder.context, EssayLoginActivity.class);
            this.holder.context.startActivity(i);
        }
    }
}
