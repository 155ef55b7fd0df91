/*
 * Bottom-anchored dialog that posts a comment on a MediaItem through PostMessageThread. show(item,
 * replyPrefix, replyId) must come first, since onActionClick does nothing without an item.
 * onActionClick checks the text and starts the post with loading set. The thread's answer comes
 * back through the WeakHandler to handleMsg, which clears loading, reports the outcome, and on
 * success dismisses the dialog and notifies the Listener. Subclasses may override hasExtraOption
 * and onShown.
 */
package com.ss.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.app.PostMessageThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a comment on an item, or a reply or repost of one of its comments, and posts it. With the
 * extra option shown, the comment is also shared to the bound platforms chosen for sharing.
 */
public class BaseCommentDialog extends Dialog implements WeakHandler.HandlerCallback {

    public interface Listener {
        void onCommentSent(Comment comment);
    }

    private static final int MAX_LENGTH = 400;

    protected final Activity activity;
    protected final boolean withTitleBar;
    protected View titleBar;
    protected TextView titleView;
    protected View leftButtonView;
    protected View rightButtonView;
    protected EditText inputEdit;
    protected TextView footerHint;
    protected View extraOption;

    /**
     * Delivers PostMessageThread's messages to handleMsg; onDismissed clears any still queued.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Listener listener;
    /**
     * Null until the first show with an item; a later show replaces it.
     */
    private MediaItem item;
    private String replyPrefix;
    private long replyId;
    private boolean loading;

    public BaseCommentDialog(Activity activity) {
        this(activity, true);
    }

    /**
     * withTitleBar shows a title with cancel and send buttons; without it only the send button
     * is shown.
     */
    public BaseCommentDialog(Activity activity, boolean withTitleBar) {
        super(activity, R.style.detail_comment_dialog);
        this.activity = activity;
        this.withTitleBar = withTitleBar;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the dialog for item. replyPrefix, when not null, is kept after the text written, as a
     * repost of comment replyId.
     */
    public void show(MediaItem item, String replyPrefix, long replyId) {
        if (item == null) {
            return;
        }
        this.item = item;
        this.replyPrefix = replyPrefix;
        this.replyId = replyId;
        // Clears loading left over from an earlier post so the send button starts enabled.
        setLoading(false);
        show();
    }

    /**
     * While loading, a post is on its way and cannot be sent again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // rightButtonView is null until onCreate has run, so before that only the flag is stored.
        if (rightButtonView != null) {
            rightButtonView.setEnabled(!loading);
        }
    }

    /**
     * Whether the option to share the comment to the bound platforms is shown.
     */
    protected boolean hasExtraOption() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_comment_dialog);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.title);
        leftButtonView = findViewById(R.id.comment_cancel_btn);
        rightButtonView = findViewById(R.id.comment_send_btn);
        inputEdit = (EditText) findViewById(R.id.comment_input);
        footerHint = (TextView) findViewById(R.id.comment_footer_hint);
        extraOption = findViewById(R.id.repost_label);

        // The flag only hides the bar; all the listeners below are set either way.
        if (!withTitleBar) {
            titleBar.setVisibility(View.GONE);
        }
        leftButtonView.setOnClickListener(new CancelClickListener(this));
        rightButtonView.setOnClickListener(new ButtonClickRelay(this));
        // The option's selected state is flipped by OptionToggleListener and read when sending.
        extraOption.setVisibility(hasExtraOption() ? View.VISIBLE : View.GONE);
        extraOption.setOnClickListener(new OptionToggleListener());
        inputEdit.addTextChangedListener(new LengthWatcher());
        DialogEventRelay relay = new DialogEventRelay(this);
        setOnShowListener(relay);
        setOnDismissListener(relay);
    }

    /**
     * Every show starts with an empty input.
     */
    protected void onShown() {
        inputEdit.setText(null);
        inputEdit.setHint(R.string.ss_share_hint);
        inputEdit.requestFocus();
        footerHint.setVisibility(View.INVISIBLE);
    }

    void onDismissed() {
        // Drops queued results, so one that was waiting at dismissal is not handled on a closed
        // dialog.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the text: at least one character after trimming, at most 400, and a network.
     */
    void onActionClick() {
        if (loading || item == null) {
            return;
        }
        String text = inputEdit.getText().toString().trim();
        // Whitespace-only text returns with no toast.
        if (text.length() == 0) {
            return;
        }
        // The limit is checked before replyPrefix is appended, so the prefix does not count toward
        // it: 390 characters plus a 50-character prefix still send 440.
        if (text.length() > MAX_LENGTH) {
            ViewUtils.showToast(activity, R.string.comment_exceed_length_limit);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ss_comment_error_no_network);
            return;
        }
        if (!StringUtils.isEmpty(replyPrefix)) {
            text = text + replyPrefix;
        }
        List<String> platforms = new ArrayList<String>();
        // Platforms are added only when the option is shown and selected; the result is the names
        // of the bound platforms whose own selected flag is set, and otherwise the list stays
        // empty.
        if (hasExtraOption() && extraOption.isSelected()) {
            for (ChannelInfo info : SpipeDataManager.getInstance().getBoundPlatforms(true)) {
                if (info.selected) {
                    platforms.add(info.name);
                }
            }
        }
        // loading is set before the thread starts, so a second tap is ignored until the reply
        // arrives.
        setLoading(true);
        new PostMessageThread(activity, handler, platforms, text, item, 0L, "comment", false, 0, replyId,
                null, null, null).start();
    }

    @Override
    public void handleMsg(Message msg) {
        // Other message codes are ignored and leave loading unchanged.
        if (msg.what != 1009 && msg.what != 1010) {
            return;
        }
        setLoading(false);
        if (msg.what == 1009) {
            ViewUtils.showToast(activity, R.string.ss_post_ok);
            // arg1 108 still counts as posted, but the platforms are first checked using the
            // comment's share url.
            if (msg.arg1 == 108 && msg.obj instanceof Comment) {
                SpipeDataManager.getInstance().checkExpiredPlatforms(((Comment) msg.obj).shareUrl, activity);
            }
            dismiss();
            if (listener != null && msg.obj instanceof Comment) {
                listener.onCommentSent((Comment) msg.obj);
            }
        } else if (msg.arg1 == 108 && msg.obj instanceof String) {
            SpipeDataManager.getInstance().checkExpiredPlatforms((String) msg.obj, activity);
        } else {
            // arg1 12 shows the no-network text; every other code shows the generic failure.
            ViewUtils.showToast(activity, msg.arg1 == 12 ? R.string.ss_comment_error_no_network : R.string.ss_post_fail);
        }
    }

    /**
     * Shows how many characters are left once 30 or fewer remain.
     */
    private class LengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counted on trimmed text, as in onActionClick: 375 characters leave 25 and show "25",
            // while 500 leave -70.
            int left = MAX_LENGTH - s.toString().trim().length();
            footerHint.setVisibility(left <= 30 ? View.VISIBLE : View.INVISIBLE);
            // The text is updated even while the hint is hidden.
            footerHint.setText(String.valueOf(left));
        }
    }

    /**
     * The view's selected state is the only record of the choice; onActionClick reads it from
     * extraOption.
     */
    private class OptionToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    }

    private static class CancelClickListener implements View.OnClickListener {
        final BaseCommentDialog dialog;

        CancelClickListener(BaseCommentDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // loading is not reset here; the next show resets it.
            dialog.dismiss();
        }
    }
}
