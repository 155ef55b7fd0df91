/*
 * Shows the essay of a feed item in a CommentDialog that is cancelable and closes on an outside
 * touch.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.widget.CommentDialog;

public class EssayInfoAction implements PopupAction
{
    private final FeedItem ref;
    private CommentDialog dialog;

    public EssayInfoAction(FeedItem ref)
    {
        this.ref = ref;
    }

    private void showDialog(Context context)
    {
        // Nothing happens when the item or its essay is null.
        if (ref == null || ref.essay == null)
        {
            return;
        }
        Essay essay = ref.essay;

        // Built with the context of the first show and reused on later calls, even when a
        // different context is passed.
        if (dialog == null)
        {
            dialog = new CommentDialog(context);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
        dialog.showEssay(essay);
    }

    @Override
    public void show(Context context)
    {
        if (context != null)
        {
            showDialog(context);
        }
    }
}
