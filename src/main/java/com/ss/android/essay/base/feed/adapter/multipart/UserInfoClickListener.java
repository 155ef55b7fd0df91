/*
 * Click handler for the avatar and name that hands the captured essay to the holder's openProfile,
 * which decides whether a profile opens.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.view.View;

import com.ss.android.essay.base.feed.data.Essay;

class UserInfoClickListener implements View.OnClickListener
{
	final UserInfoHolder holder;
	final Essay essay;
	UserInfoClickListener(UserInfoHolder holder, Essay essay)
	{
		this.holder = holder;
		this.essay = essay;
	}
    @Override
    public void onClick(View v) {
        holder.openProfile(essay);
    }
}
