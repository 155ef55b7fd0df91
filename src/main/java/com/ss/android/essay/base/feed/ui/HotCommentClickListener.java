/*
 * Handles a tap on a hot comment view: the comment is read from the view's tag, and when the
 * layout has a listener the click is forwarded, logged under the layout's source and reported as
 * "click_godcomments".
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.model.Comment;

/*
 * 热评点击监听器.
 * hotCommentListener有可能为空
 */
class HotCommentClickListener implements View.OnClickListener {
    final HotCommentLayout layout;

    HotCommentClickListener(HotCommentLayout hotCommentLayout) {
        this.layout = hotCommentLayout;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views whose tag is not a Comment, including a null tag, are ignored.
        if (!(tag instanceof Comment))
            return;
        if (layout.hotCommentListener != null) {
            Comment hotComment = (Comment)tag;
            layout.hotCommentListener.onCommentClick(hotComment);
            EventLogger.onEvent(layout.getContext(), layout.source, "click_godcomments");
            layout.reportComment("click_godcomments", hotComment);
        }
    }
}
