/*
 * Opens the essence article's URL in the in-app browser, titled with the essence title string, and
 * logs an "essence"/"enter" event.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.ArticleEssay;

class EssenceClickListener implements View.OnClickListener {
  final EssenceImagePart.EssenceImageHolder holder;
  final ArticleEssay essay;

  EssenceClickListener(EssenceImagePart.EssenceImageHolder holder, ArticleEssay essay) {
    this.holder = holder;
    this.essay = essay;
  }

  @Override
  public void onClick(View v) {
    holder.openBrowser(essay.getOpenUrl(), holder.context.getString(R.string.essence_title));
    EventLogger.onEvent(holder.context, "essence", "enter");
  }
}
