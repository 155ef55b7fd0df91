/*
 * A bottom-anchored dialog for writing a comment on a media item and sharing it to selected
 * platforms. onCreate loads the platforms from a PlatformAdapter and builds one row per platform.
 * Tapping a row either toggles its selection or starts authorization. Submitting checks login,
 * length and network, then starts a PostMessageThread that reports back through messageHandler
 * into handleMsg. On success, handleMsg logs share events, closes both dialogs, cleans up the
 * returned Comment and posts it on the default EventBus. The fields essay, sourceId, replyToName
 * and repostItem are set by the show methods before show(), because onStart and handleMsg read
 * them.
 */
package com.ss.android.essay.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.lib.widgets.ImeFrameLayout;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.PostMessageThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CommentDialog extends Dialog implements TextWatcher, WeakHandler.HandlerCallback, ImeFrameLayout.OnImeEventListener, PlatformAdapter.PlatformCallback {
    protected PlatformAdapter shareController;
    /**
     * Platforms come from userManager in onCreate. Each entry's array index is stored as the tag
     * on its row view, and every entry that is both bound and selected is posted with the comment.
     */
    protected ChannelInfo[] platforms;
    private EditText commentEditor;
    protected MediaItem essay;
    protected Context context;
    /**
     * Non-null only when the dialog was opened through showRepost with a comment; handleMsg uses
     * it to rebuild the reply chain of the newly posted comment.
     */
    private Comment repostItem;
    protected String replyToName;
    /**
     * Sent to the post thread as the source id: 0 for a plain comment from showEssay, or the
     * reposted comment's id from showRepost.
     */
    protected long sourceId;
    protected SpipeDataManager userManager;
    private TextView textLimitView;
    protected WeakHandler messageHandler;
    private LoadingDialog loadingDialog;
    View.OnClickListener platformClickListener = new PlatformClickListener(this);

    public CommentDialog(Context context) {
        super(context, R.style.detail_comment_dialog);
        this.context = context;
    }

    /**
     * Converts a platform name into the token used in the comma-separated list sent with the post,
     * e.g. "qq_weibo" becomes "txweibo"; other names give null.
     */
    private String mapPlatformName(String platformName) {
        if ("sina_weibo".equals(platformName))
            return "sinaweibo";
        if ("qq_weibo".equals(platformName))
            return "txweibo";
        return null;
    }

    private void initViews() {
        ((ImeFrameLayout) this.findViewById(R.id.root_view)).setOnImeEventListener(this);
        this.commentEditor = (EditText) this.findViewById(R.id.comment_editor);
        this.textLimitView = (TextView)findViewById(R.id.text_limit);
        TextView postButton = (TextView) findViewById(R.id.submit_btn);
        commentEditor.addTextChangedListener(this);
        postButton.setOnClickListener(new SubmitClickListener(this));
        refreshPlatforms();
    }

    /**
     * Rebuilds the whole platform row. Old children are removed first, so repeated calls from
     * onUpdated do not duplicate rows. platforms must already be set, as it is in onCreate before
     * initViews.
     */
    private void refreshPlatforms() {
        final ViewGroup platformLayout = (ViewGroup) findViewById(R.id.platform_layout);
        platformLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        int N = platforms.length;
        for (int itemIdx = 0; itemIdx < N; itemIdx++)
            platformLayout.addView(createPlatformView(inflater, itemIdx, platformLayout));
    }

    /**
     * The loading dialog is created once and reused. Its message is set before the first show
     * because LoadingDialog applies it only in its onCreate.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(context.getString(R.string.comment_post));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Inflates one platform row and tags it with its index into platforms; onPlatformClick reads
     * the tag back to find the entry.
     */
    public View createPlatformView(LayoutInflater inflater, int platformIdx, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.ss_platform_item, parent, false);
        ((LinearLayout.LayoutParams) itemView.getLayoutParams()).rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.comment_platform_margin);
        itemView.setOnClickListener(this.platformClickListener);
        itemView.setTag(Integer.valueOf(platformIdx));
        bindPlatformView(itemView, platforms[platformIdx]);
        return itemView;
    }

    /**
     * Checks run in a fixed order: login, then content length, then network. Only when all pass is
     * the post thread started and the loading dialog shown.
     */
    protected void submitComment() {
        if (!userManager.isLogin()) {
            Intent intent = new Intent(context, EssayLoginActivity.class);
            context.startActivity(intent);
            ViewUtils.showToast(context, R.string.login_first, Gravity.CENTER);
            return;
        }

        String postContent = commentEditor.getText().toString().trim();
        // The length is measured after trimming. Whitespace-only input is dropped silently, and
        // 401 or more trimmed characters show the limit toast instead.
        if (postContent.length() == 0) {
            return;
        } else if (postContent.length() > 400) {
            ViewUtils.showToast(context, R.string.comment_exceed_length_limit);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToast(context, R.string.ss_comment_error_no_network, Gravity.CENTER);
            return;
        }

        // Builds the list of bound, selected platform names along with a comma-joined string of
        // their mapped tokens. With both weibo platforms selected, the string is
        // "sinaweibo,txweibo".
        StringBuilder sb = new StringBuilder();
        List<String> increasePlatforms = new ArrayList<String>();
        for (ChannelInfo platform : platforms) {
            if (platform.bound && platform.selected) {
                increasePlatforms.add(platform.name);
                if (sb.length() == 0) {
                    // 第一个
                    sb.append(mapPlatformName(platform.name));
                } else {
                    sb.append(",").append(mapPlatformName(platform.name));
                }
            }
        }
        // The thread reports its result to messageHandler, which calls handleMsg on this dialog.
        PostMessageThread maxComments = new PostMessageThread(this.context, this.messageHandler,
                increasePlatforms, postContent, this.essay, 0L, "comment", false, 0,
                this.sourceId, sb.toString(),
                AppData.initAdSdkIfNeeded().getAppName(), "client_share");
        maxComments.start();
        showLoadingDialog();
    }

    /**
     * Ignores views without a valid Integer index tag. A bound platform has its selection flipped
     * and its row redrawn in place. An unbound platform logs an auth event and opens
     * AuthorizeActivity for that platform.
     */
    public void onPlatformClick(View itemView) {
        Object tag = itemView.getTag();
        if ((tag == null) || (!(tag instanceof Integer)))
            return;

        int index = (Integer) tag;
        if ((index < 0) || (index >= this.platforms.length))
            return;

        ChannelInfo targetPlatform = this.platforms[((Integer) tag).intValue()];
        if (targetPlatform.bound) {
            targetPlatform.selected = (!targetPlatform.selected);
            bindPlatformView(itemView, targetPlatform);
            onRefresh();
            return;
        }
        EventLogger.onEvent(this.context, "xiangping", "auth_" + targetPlatform.name);
        Intent authIntent = new Intent(this.context, AuthorizeActivity.class);
        authIntent.putExtra("platform", targetPlatform.name);
        this.context.startActivity(authIntent);
    }

    /**
     * Draws one row from the platform's state. A bound platform shows the indicator, with image
     * level 0 when selected and 1 when not. An unbound platform keeps its icon but hides the
     * indicator.
     */
    public void bindPlatformView(View itemView, ChannelInfo platform) {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.ss_icon);
        ImageView indicatorView = (ImageView) itemView.findViewById(R.id.ss_indicator);
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        if (nameView != null) {
            nameView.setText(platform.nameResId);
        }
        if (platform.bound) {
            indicatorView.setVisibility(View.VISIBLE);
            iconView.setImageResource(platform.iconRes);
            if (platform.selected) {
                indicatorView.setImageLevel(0);
            } else {
                indicatorView.setImageLevel(1);
            }
        } else {
            iconView.setImageDrawable(context.getResources().getDrawable(platform.iconRes));
            // INVISIBLE rather than gone, so the row keeps the same size whether or not the
            // platform is bound.
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs a share event for one platform under the "xiangping" category with the essay's remote
     * id. sina_weibo and qq_weibo each have their own event name.
     */
    protected void reportShare(ChannelInfo platform) {
        String eventName = null;
        if ("sina_weibo".equals(platform.name))
            eventName = "comment_share_to_sina_weibo";
        else if ("qq_weibo".equals(platform.name))
            eventName = "comment_share_to_qq_weibo";
        EventLogger.onEvent(this.context, "xiangping", eventName, this.essay.remoteId, 0L);
    }

    public void showEssay(MediaItem item) {
        showEssayWithSource(item, 0L, null);
    }

    /**
     * A null item closes the dialog instead of showing it. Otherwise the state is stored before
     * show(), so onStart can build the hint from replyTo.
     */
    public void showEssayWithSource(MediaItem item, long srcId, String replyTo) {
        if (item == null) {
            dismiss();
            return;
        }
        this.essay = item;
        this.sourceId = srcId;
        this.replyToName = replyTo;
        // Cleared so a reply chain from an earlier showRepost is not attached to this comment in
        // handleMsg.
        this.repostItem = null;
        show();
    }

    /**
     * With a repost comment, the reply targets that comment: its id becomes sourceId and its
     * author's name becomes the hint. Without one, this behaves like showEssay.
     */
    public void showRepost(MediaItem paperInfo, Comment repost) {
        if (paperInfo == null) {
            dismiss();
            return;
        }
        if (repost == null) {
            showEssay(paperInfo);
        } else {
            essay = paperInfo;
            repostItem = repost;
            sourceId = repostItem.commentId;
            replyToName = repostItem.userName;
            show();
        }
    }

    @Override
    public void onImeShown() {

    }

    @Override
    public void onImeHidden() {

    }

    /**
     * The back key while the input method is open closes the whole dialog.
     */
    @Override
    public void onImeBackPressed() {
        if (this.isShowing()) {
            this.dismiss();
            return;
        }
    }

    /**
     * When changed is true, the platform rows are rebuilt so bound and selected states are
     * redrawn.
     */
    @Override
    public void onUpdated(boolean changed, int extra) {
        if (changed) {
            refreshPlatforms();
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts the characters left out of 400 after trimming, and shows the counter only at 30
        // or fewer. For example, 375 characters shows "25" and 410 shows "-10".
        int limit = 400 - s.toString().trim().length();
        if(limit <= 30){ // 剩余字数不多时显示
            textLimitView.setVisibility(View.VISIBLE);
            textLimitView.setText(String.valueOf(limit));
        }else {
            textLimitView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Messages arriving after the dialog has closed are ignored. Message 1009 takes the success
     * path and 1010 the failure path.
     */
    @Override
    public void handleMsg(Message message) {
        if (!this.isShowing())
            return;
        switch (message.what) {
            case 1009: {
                // Share events are logged for every platform still bound and selected, matching
                // the set that submitComment posted with.
                for (ChannelInfo platform : platforms) {
                    if (platform.bound && platform.selected) {
                        reportShare(platform);
                    }
                }
                ViewUtils.showToast(this.context, R.string.ss_post_ok);
                loadingDialog.dismiss();
                this.dismiss();
                if (!(message.obj instanceof Comment)) {
                    return;
                }
                Comment comment = (Comment) message.obj;
                String text = comment.text;
                // Keeps only the text before the first "//@". For example, "nice//@bob: hi"
                // becomes "nice".
                String[] parts = text.split("//@");
                // 去掉转发的@不显示
                String newText = comment.text;
                if (parts != null && parts.length > 0) {
                    newText = parts[0];
                }
                // If nothing comes before "//@", for example "//@bob: hi", parts[0] is empty and
                // the original text is kept.
                if (!StringUtils.isEmpty(newText)) {
                    comment.text = newText;
                }
                // For a repost, the returned comment's replies are replaced by the reposted
                // comment itself, followed by that comment's own replies.
                if (this.repostItem != null) {
                    comment.replyComments.clear();
                    Comment.ReplyComment firstReply = new Comment.ReplyComment();
                    firstReply.status = this.repostItem.status;
                    firstReply.userId = this.repostItem.userId;
                    firstReply.userName = this.repostItem.userName;
                    firstReply.text = this.repostItem.text;
                    firstReply.userVerified = this.repostItem.userVerified;
                    comment.replyComments.add(firstReply);
                    for (Comment.ReplyComment reply : repostItem.replyComments) {
                        // The check runs before each add. The list grows from 1 to at most 4
                        // entries: the reposted comment plus up to three of its replies.
                        if (comment.replyComments.size() > 3) {
                            break;
                        }
                        comment.replyComments.add(reply);
                    }
                }
                // Listeners on the default EventBus receive the finished Comment after the dialog
                // has closed.
                EventBus.getDefault().post(comment);
                return;
            }
            // On failure only the loading dialog is closed, so the comment dialog stays open with
            // the typed text for another try.
            case 1010: {
                ViewUtils.showToast(this.context, R.string.ss_post_fail);
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ss_platform_item;
    }

    @Override
    public void onRefresh() {

    }


    /**
     * Sizes the window to full width at the bottom, then sets up the handler and the platform data
     * before initViews. refreshPlatforms reads platforms, so that order is required.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_comment_dialog);

        Window window = getWindow();

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        ActivityHost host = null;
        // host stays null when the context is not an ActivityHost; it is passed to PlatformAdapter
        // either way.
        if (context instanceof ActivityHost) {
            host = (ActivityHost) context;
        }

        messageHandler = new WeakHandler(this);

        shareController = new PlatformAdapter(context, host, this, inflater);
        shareController.setHideQzone(true);
        shareController.loadItems();
        userManager = shareController.getManager();
        // Registers this dialog with the user manager as an auth listener.
        userManager.addAuthListener(this);
        platforms = userManager.getSharePlatforms();
        initViews();
    }

    /**
     * Runs on every show. It clears any previous draft and picks the hint from replyToName, which
     * the show methods set beforehand.
     */
    @Override
    protected void onStart() {
        super.onStart();
        commentEditor.setText(null);
        if (replyToName != null) {
            commentEditor.setHint(context.getString(R.string.reply_to, replyToName));
        } else {
            commentEditor.setHint(context.getString(R.string.ss_share_hint));
        }
    }
}
