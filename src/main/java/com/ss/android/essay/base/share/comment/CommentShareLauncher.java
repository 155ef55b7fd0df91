/*
 * Builds the share setup for a hot comment and shows it in a MoreActionDialog. showShareDialog
 * pairs a CommentShareItem for the thumbnail share with a CommentShareContent for the web share.
 * Both use content type 6 and the comment id, and both go under a CommentShareController that is
 * always allowed to share. The nested subclasses reuse the picture-share classes but replace the
 * share text with the hot_comment_share_text string resource. They also log only the popup event,
 * not the per-channel picture event.
 */
package com.ss.android.essay.base.share.comment;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.picture.PictureShareContent;
import com.ss.android.essay.base.share.picture.PictureShareController;
import com.ss.android.essay.base.share.picture.PictureShareItem;
import com.ss.android.share.interfaces.channel.ShareChannelType;
import com.ss.android.share.interfaces.content.ImageShareContent;
import com.ss.android.share.interfaces.content.WebShareContent;

public class CommentShareLauncher
{
    private final String shareText;
    private final Activity activity;
    private final long contentId;

    public CommentShareLauncher(Activity context, String shareText, long contentId)
    {
        this.activity = context;
        this.shareText = shareText;
        this.contentId = contentId;
    }

    public void showShareDialog(MoreActionDialog dialog)
    {
        // shareText is passed as the text, but the getText override returns the resource string
        // instead; no addition icon is used and the count is 0.
        CommentShareItem commentShareItem =
                new CommentShareItem(this.activity, shareText, ShareThumbHelper.AdditionIconType.NONE, 6, contentId, 0, null);
        // shareText is also passed as the thumbnail URL, which PictureShareContent forwards to
        // CustomShareInfo.
        CommentShareContent commentShareContent =
                new CommentShareContent(this.activity, shareText, 6, contentId, shareText, null);
        CommentShareController commentShareController =
                new CommentShareController(this.activity, commentShareItem, commentShareContent);
        dialog.setController(commentShareController);
        dialog.show();
    }

    private static class CommentShareController extends PictureShareController
    {
        public CommentShareController(Activity context, ImageShareContent item, WebShareContent content)
        {
            // Passes allowed as true, so supports never shows the safety notice for comments.
            super(context, item, content, true);
        }

        @Override
        protected void logShareEvent(ShareChannelType type, long id)
        {
            EventLogger.onEvent(getActivity(), "xiangping",
                    getPopName(type), id, 0L);
        }
    }

    private static class CommentShareContent extends PictureShareContent
    {
        private final Context context;

        public CommentShareContent(Context context, String text, int index, long commentId, String thumbUrl, String title)
        {
            super(context, text, index, commentId, thumbUrl, title);
            this.context = context;
        }

        @Override
        public String getText()
        {
            // Ignores the text given to the constructor, so every comment share carries the same
            // resource text.
            return this.context.getString(R.string.hot_comment_share_text);
        }
    }

    private static class CommentShareItem extends PictureShareItem
    {
        private final Context context;

        public CommentShareItem(Context context, String text, ShareThumbHelper.AdditionIconType addition, int index, long commentId, int count, String title)
        {
            super(context, text, addition, index, commentId, count, title);
            this.context = context;
        }

        @Override
        public String getText()
        {
            return this.context.getString(R.string.hot_comment_share_text);
        }
    }
}
