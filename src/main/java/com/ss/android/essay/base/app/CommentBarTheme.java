/*
 * Supplies the comment screen's adapter and dialog, and recolors its write-comment bar and empty
 * view for day or night mode. attachHelper must run first: it stores the activity and finds the
 * three views. Until then context is null and bindMoreText does nothing.
 */
package com.ss.android.essay.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.sdk.BaseCommentDialog;
import com.ss.android.sdk.ThemedCommentDialog;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.app.CommentAdapter;

public class CommentBarTheme implements CommentActivity.CommentViewFactory
{
	/**
	 * These are looked up in attachHelper. Any of them may be null if the activity's layout lacks
	 * that id, so each is checked before use.
	 */
	View writeCommentLayout;
	TextView writeCommentText;
	TextView emptyView;
	
	Context context = null;
	
	@Override
    public CommentAdapter createAdapter(Context ctx,
            CommentActivity.CommentMode commentMode, CommentAdapter.OnCommentActionListener listener) {
        return new CommentAdapter(ctx, null, commentMode, false, listener);
    }

    @Override
    public BaseCommentDialog createShareHelper(Activity activity) {
        return new ThemedCommentDialog(activity, false);
    }

	@Override
	public void bindMoreText(boolean isNightMode, TextView moreText) {
	    if (context != null) {
    	    Resources res = context.getResources();
    		int toolbar = isNightMode ? R.drawable.toolbar_bg_night : R.drawable.toolbar_bg;
    		int postBg = isNightMode ? R.drawable.bg_post_comment_night : R.drawable.bg_post_comment;
    		int writeDrawable = isNightMode ? R.drawable.ic_write_night : R.drawable.ic_write;
    		int textColor = isNightMode ? R.color.write_comment_text_night : R.color.write_comment_text;
    		if (writeCommentLayout != null)
    			ViewUtils.setBackgroundResource(writeCommentLayout, toolbar);
    		if (writeCommentText != null)
    		{
    			ViewUtils.setBackgroundResource(writeCommentText, postBg);
    	        writeCommentText.setTextColor(res.getColor(textColor));
    	        writeCommentText.setCompoundDrawablesWithIntrinsicBounds(writeDrawable, 0, 0, 0);
    		}
    		if (emptyView != null)
    		{
    			int sofaIcon = isNightMode ? R.drawable.ic_nocomment_sofa_night : R.drawable.ic_nocomment_sofa;
    			emptyView.setCompoundDrawablesWithIntrinsicBounds(0, sofaIcon, 0, 0);
    		}
	    }
	}
	
	@Override
	public void attachHelper(Activity activity) {
	    this.context = activity;
		writeCommentLayout = activity.findViewById(R.id.ss_write_comment_layout);
		writeCommentText = (TextView) activity.findViewById(R.id.ss_write_comment);
		emptyView = (TextView) activity.findViewById(R.id.empty_view);
	}
}
