/*
 * On a long press of a hot comment view, reads the Comment from the view's tag and, when the
 * layout has a listener, forwards it as a digg and reports "long_press_godcomments".
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.sdk.model.Comment;

/**
 * 长按热评.
 * 返回值表示是否消费了长按事件.
 */
class HotCommentLongClickListener implements View.OnLongClickListener {
    final HotCommentLayout layout;

    HotCommentLongClickListener(HotCommentLayout hotCommentLayout) {
        this.layout = hotCommentLayout;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean flag;
        // 当TAG类型是Comment的时候
        Object tag = v.getTag();
        // A tag that is not a Comment, or a missing listener, leaves the long press unconsumed.
        if (tag instanceof Comment && this.layout.hotCommentListener != null) {
            Comment hotComment = (Comment)tag;
            this.layout.hotCommentListener.onCommentDigg(hotComment);
            this.layout.reportComment("long_press_godcomments", hotComment);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
