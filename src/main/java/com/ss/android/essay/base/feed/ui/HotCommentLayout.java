/*
 * Vertical list of hot comments under an essay, rebuilt by bindComments: an optional label header,
 * one row per non-null comment, and a 15dp divider colored for day or night mode. Row views are
 * inflated once, kept in itemViews with a CommentViewHolder tag, and reused by index on later
 * binds. Each row carries its Comment as its plain tag next to one shared click and one shared
 * long-click listener; avatar and name share a per-comment listener, and the digg count view gets
 * its own. diggComment, openUserProfile and reportComment are package-private actions on a single
 * Comment.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.RetweetTextBuilder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.widget.ClickSpanMovementMethod;
import com.ss.android.sdk.app.CommentActionThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.util.ArrayList;
import java.util.List;

public class HotCommentLayout extends LinearLayout {
    private View labelView;
    private TextView labelText;
    private Context context;
    /**
     * Cache of row views that only grows; rows inflated for a longer earlier list stay here for
     * reuse.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();
    /**
     * One instance shared by every row; bindComments sets the row's Comment as the view's plain
     * tag.
     */
    private OnClickListener clickListener = new HotCommentClickListener(this);
    private OnLongClickListener longClickListener = new HotCommentLongClickListener(this);
    private Essay essay;
    String source;
    private List<Comment> comments;
    /**
     * Set through setHotCommentListener; stays null until then.
     */
    HotCommentListener hotCommentListener;

    public void setHotCommentListener(HotCommentListener hotCommentListener) {
        this.hotCommentListener = hotCommentListener;
    }

    /**
     * The header is inflated on first use and then reused; only its text follows labelResId.
     */
    private View getLabelView(int labelResId) {
        if (this.labelView == null) {
            this.labelView = LayoutInflater.from(this.context)
                    .inflate(R.layout.hot_comment_label_layout, this, false);
            this.labelText = (TextView) this.labelView.findViewById(R.id.hot_comment_label);
        }
        this.labelText.setText(labelResId);
        return this.labelView;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public HotCommentLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);
    }

    public HotCommentLayout(Context context) {
        super(context);
        setContext(context);
    }

    void openUserProfile(Comment comment) {
        // Negative user ids are ignored; 0 and above open the profile.
        if (comment != null && comment.userId >= 0) {
            OtherHomePageActivity.start(this.context, comment.userId, comment.userName, comment.userAvatarUrl, "");
        }
    }

    /**
     * Returns true only when the digg is applied: the comment is not the logged-in user's own and
     * was not digged before. The flag and count change at once; a request is started only when the
     * network is available, otherwise the change stays local. Example: a comment at 12 diggs
     * becomes 13 and userDigged even offline.
     */
    final boolean diggComment(Comment comment) {
        boolean diggComment = true;
        SpipeDataManager instance = SpipeDataManager.getInstance();
        // The self check applies only when logged in; a logged-out user can digg any comment.
        if ((instance.isLogin()) && (instance.getUserId() == comment.userId)) {
            ViewUtils.showToast(this.context, R.string.ss_hint_digg_self_comment);
        } else if (comment.userDigged) {
            ViewUtils.showToast(this.context, R.string.ss_hint_digg);
        } else {
            comment.userDigged = true;
            comment.diggCount++;
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                new CommentActionThread(this.context, null, "digg", comment, comment.groupId).start();
            }
            return diggComment;
        }
        diggComment = false;
        return diggComment;
    }

    /**
     * Does nothing until an essay is bound; logs the event with a content-type label, the group id
     * as value and the comment id as extra.
     */
    final void reportComment(String event, Comment comment) {
        if (this.essay != null) {
            long commentId = comment.commentId;
            long groupId = comment.groupId;
            // Label names the kind of content the commented essay has.
            String label;
            // Checks run in order, so video wins over multi-image, which wins over gif, then any
            // image, else "txt"; an essay flagged both multi-image and gif logs "pics".
            if (this.essay.isVideo) {
                label = "video";
            } else if (this.essay.isMultiImage) {
                label = "pics";
            } else if (this.essay.isGif) {
                label = "gif";
            } else if (this.essay.hasImages()) {
                label = "pic";
            } else {
                label = "txt";
            }
            EventLogger.onEvent(this.context, event, label, groupId, commentId);
        }
    }

    public void bindComments(int labelResId, Essay essay, List<Comment> commentList, String source) {
        this.essay = essay;
        this.source = source;
        this.comments = commentList;
        // Removes children only; cached row views stay in itemViews.
        removeAllViews();
        // A labelResId of 0 or below means no header.
        if (labelResId > 0) {
            addView(getLabelView(labelResId));
        }
        // commentList is read directly, so it must not be null.
        int size = commentList.size();
        int cachedCount = this.itemViews.size();
        int index = 0;
        while (index < size) {
            Comment comment = (Comment) commentList.get(index);
            // Null entries add no row.
            if (comment != null) {
                View view;
                CommentViewHolder commentViewHolder;
                if (index < cachedCount) {
                    view = (View) this.itemViews.get(index);
                    commentViewHolder = (CommentViewHolder) view.getTag(R.id.tag_view_holder);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.hot_comment_item, this, false);
                    commentViewHolder = new CommentViewHolder((SimpleDraweeView) view.findViewById(R.id.avatar),
                            (TextView) view.findViewById(R.id.name), (TextView) view.findViewById(R.id.content),
                            (TextView) view.findViewById(R.id.digg_count),
                            (ActionAnimView) view.findViewById(R.id.digg_anim));
                    view.setTag(R.id.tag_view_holder, commentViewHolder);
                    this.itemViews.add(view);
                }
                if (commentViewHolder != null) {
                    view.setTag(comment);
                    view.setOnClickListener(this.clickListener);
                    view.setOnLongClickListener(this.longClickListener);
                    ImageView avatarView = commentViewHolder.avatar;
                    TextView nameView = commentViewHolder.nameView;
                    TextView contentView = commentViewHolder.contentView;
                    // Built anew for each row and bind because it holds this comment.
                    OnClickListener hotCommentItemClickListener = new HotCommentItemClickListener(this, comment);
                    avatarView.setOnClickListener(hotCommentItemClickListener);
                    nameView.setOnClickListener(hotCommentItemClickListener);
                    TextView diggCountView = commentViewHolder.diggCountView;
                    ActionAnimView actionAnimView = commentViewHolder.diggAnimView;
                    avatarView.setImageURI(Uri.parse(comment.userAvatarUrl));
                    contentView.setTextSize(AppData.initAdSdkIfNeeded().getBottomIconSize());
                    nameView.setText(comment.userName);
                    contentView.setText(RetweetTextBuilder.buildRetweetText(this.context, comment));
                    contentView.setMovementMethod(ClickSpanMovementMethod.getInstance());
                    diggCountView.setText(String.valueOf(comment.diggCount));
                    // A digged comment shows as selected and disabled, so the count view no longer
                    // delivers clicks for it.
                    diggCountView.setSelected(comment.userDigged);
                    diggCountView.setEnabled(!comment.userDigged);
                    diggCountView.setOnClickListener(
                            new HotCommentDiggClickListener(this, comment, diggCountView, actionAnimView));
                }
                addView(view);
            }
            index++;
        }
        // The divider is added only when a header or a row was added; otherwise the layout stays
        // empty.
        if (getChildCount() > 0) {
            View dividerView = new View(this.context);
            dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ViewUtils.dip2Px(this.context, 15.0f)));
            Resources resources = getResources();
            int colorResId;
            if (AppData.initAdSdkIfNeeded().isNightMode()) {
                colorResId = R.color.s7_night;
            } else {
                colorResId = R.color.s7;
            }
            dividerView.setBackgroundColor(resources.getColor(colorResId));
            addView(dividerView);
        }
    }

    private static class CommentViewHolder {
        SimpleDraweeView avatar;
        TextView contentView;
        ActionAnimView diggAnimView;
        TextView diggCountView;
        TextView nameView;

        public CommentViewHolder(SimpleDraweeView avatar, TextView nameView, TextView contentView,
                TextView diggCountView, ActionAnimView diggAnimView) {
            this.avatar = avatar;
            this.nameView = nameView;
            this.contentView = contentView;
            this.diggCountView = diggCountView;
            this.diggAnimView = diggAnimView;
        }
    }

    public interface HotCommentListener {
        void onCommentClick(Comment comment);

        void onCommentDigg(Comment comment);
    }
}
