/*
 * Handles a tap on one image in the essence grid the same way as a tap on the rest of the essence
 * entry.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.MultiImageGrid;
import com.ss.android.essay.base.feed.data.ArticleEssay;

class EssenceImageItemClickListener implements MultiImageGrid.OnMultiImageItemClickListener {

  final EssenceImagePart.EssenceImageHolder holder;
  final ArticleEssay essay;

  EssenceImageItemClickListener(EssenceImagePart.EssenceImageHolder holder, ArticleEssay essay) {
    this.holder = holder;
    this.essay = essay;
  }

  @Override
  public void onImageClick(int position) {
    // The position is ignored: every image opens the same article URL with the essence title and
    // logs "essence"/"enter".
    holder.openBrowser(essay.getOpenUrl(), holder.context.getString(R.string.essence_title));
    EventLogger.onEvent(holder.context, "essence", "enter");
  }
}
