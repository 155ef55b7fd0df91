/*
 * Builds the shown text of a retweeted comment: its own text (empty if none), then for each reply
 * in list order a clickable " //@name" that opens the user's profile, a colon, and the reply text
 * or a colored deleted notice.
 */
package com.ss.android.essay.base.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.widget.CallbackClickableSpan;
import com.ss.android.sdk.model.Comment;

public final class RetweetTextBuilder {
    public static SpannableString buildRetweetText(Context context, Comment retweetComment) {
        Resources res = context.getResources();
        String text = StringUtils.isEmpty(retweetComment.text) ? "" : retweetComment.text;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Comment.ReplyComment replycomment : retweetComment.replyComments) {
            CallbackClickableSpan.OnSpanClickListener clickListener = new OpenProfileClickListener(replycomment, context);
            int start = builder.length();
            builder.append(" //@" + replycomment.userName);
            // The span covers the 4 characters " //@" plus the name: after "hi" (length 2) with
            // name "bob", start is 2 and end is 2+3+4=9, so " //@bob" is clickable and the ":"
            // appended next lies outside it.
            int end = start + (replycomment.userName.length() + 4);
            builder.setSpan(new CallbackClickableSpan(clickListener), start, end, 33);
            builder.append(":");
            // A reply with status 0 is shown as the comment_deleted string colored s13 or
            // s13_night by night mode; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so later appends don't
            // widen either span.
            if (replycomment.status == 0) {
                int res_id = AppData.initAdSdkIfNeeded().isNightMode() ? R.color.s13_night : R.color.s13;
                start = builder.length();
                String deleteStr = res.getString(R.string.comment_deleted);
                builder.append(deleteStr);
                end = deleteStr.length() + start;
                builder.setSpan(new ForegroundColorSpan(res.getColor(res_id)), start, end, 33);
            } else {
                builder.append(StringUtils.isEmpty(replycomment.text) ? "" : replycomment.text);
            }
        }
        return new SpannableString(builder);
    }
}
