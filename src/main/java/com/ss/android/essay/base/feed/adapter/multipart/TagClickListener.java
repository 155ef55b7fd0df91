/*
 * Opens the in-app browser on an admin page for the essay, building the address from a fixed
 * prefix plus the essay's remote id, and uses the tag holder's context to start it.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.sdk.activity.BrowserActivity;

class TagClickListener implements View.OnClickListener {

  final TagViewHolder holder;
  final Essay essay;

  TagClickListener(TagViewHolder holder, Essay essay) {
    this.holder = holder;
    this.essay = essay;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(this.holder.context, BrowserActivity.class);
    intent.setData(Uri.parse("http://admin.example/siteadmin/admin_article/?group_id=" + (this.essay.remoteId)));
    this.holder.context.startActivity(intent);
  }
}
