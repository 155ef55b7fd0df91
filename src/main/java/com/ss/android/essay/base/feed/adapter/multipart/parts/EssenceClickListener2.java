/*
 * Click handler given to the essence card's image loader and set on its button: opens the
 * article's URL in the in-app browser, titled with the essence_title string, then logs an
 * essence/enter event.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.ArticleEssay;

class EssenceClickListener2 implements View.OnClickListener {

    final EssenceItemPart.EssenceViewHolder holder;
    final ArticleEssay article;


    EssenceClickListener2(EssenceItemPart.EssenceViewHolder holder, ArticleEssay article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        holder.openUrl(article.getOpenUrl(), holder.context.getString(R.string.essence_title));
        // Logged on every click, even when openUrl skipped an empty URL.
        EventLogger.onEvent(holder.context, "essence", "enter");
    }
}
