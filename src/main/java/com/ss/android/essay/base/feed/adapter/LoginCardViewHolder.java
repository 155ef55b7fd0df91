/*
 * Wires a login card view. One LoginCardClickListener is attached to the card and its four
 * platform buttons, and startAuthorize launches the authorization screen with the chosen key in
 * the platform extra.
 */
package com.ss.android.essay.base.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.AuthorizeActivity;

public class LoginCardViewHolder {
    protected View qqButton;
    protected View wxButton;
    protected View weiboButton;
    protected View tencentButton;
    /**
     * Read by the listener, which logs events and starts activities with it.
     */
    protected Context context;

    private View.OnClickListener clickListener;

    public LoginCardViewHolder(Context context, View v){
        this.clickListener = new LoginCardClickListener(this);
        this.context = context;
        // All four button ids must exist in the layout; a missing one leaves a null view, and
        // setting its listener below would then throw.
        this.qqButton = v.findViewById(R.id.list_login_qq);
        this.wxButton = v.findViewById(R.id.list_login_wx);
        this.weiboButton = v.findViewById(R.id.list_login_wb);
        this.tencentButton = v.findViewById(R.id.list_login_tencent);
        v.setOnClickListener(this.clickListener);
        this.qqButton.setOnClickListener(this.clickListener);
        this.wxButton.setOnClickListener(this.clickListener);
        this.weiboButton.setOnClickListener(this.clickListener);
        this.tencentButton.setOnClickListener(this.clickListener);
    }

    final void startAuthorize(String platform) {
        Intent i = new Intent(this.context, AuthorizeActivity.class);
        i.putExtra("platform", platform);
        this.context.startActivity(i);
    }
}
