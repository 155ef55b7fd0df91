/*
 * Shows one private-message conversation and handles sending, paging and session actions through
 * the shared PrivateMessageManager singleton. onActivityCreated builds the chat target from the
 * fragment arguments, registers this fragment for manager results and binds the conversation's
 * messages to a ChatAdapter. Text and images are added to the conversation and drawn before the
 * manager is asked to send or upload them, and the manager's replies come back through onResult.
 * The loadingMore and hasMore flags gate paging: onListScroll asks for older messages, and a
 * type-3 result ends the request. Polling runs between onResume and onPause, and the upload
 * progress receiver is registered between onStart and onStop.
 */
package com.ss.android.essay.base.pm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.pm.adapter.ChatAdapter;
import com.ss.android.essay.base.pm.adapter.PmItemListener;
import com.ss.android.essay.base.pm.adapter.PmProgressViewHolder;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.essay.base.pm.task.MessageRequest;
import com.ss.android.essay.base.pm.task.ResultCallback;
import com.ss.android.essay.base.pm.task.TaskResult;
import com.ss.android.essay.base.pm.widget.PMMessageListView;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.essay.lib.media.chooser.ChooserItem;
import com.ss.android.essay.lib.media.chooser.ChooserManager;
import com.ss.android.newmedia.app.LargeImageLoader;
import com.ss.android.newmedia.app.ImageGalleryDialog;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.File;
import java.util.List;

public class PMSessionFragment extends BaseFragment implements WeakHandler.HandlerCallback, PmItemListener, ResultCallback {
    PMMessageListView messageList;
    private EditText inputEdit;
    TextView sendButton;

    Conversation session;
    private Message2.Sender chatTarget;
    /**
     * Messages posted to this handler reach handleMsg. PMSessionBlacklistListener gives it to the
     * blacklist task, so that task's reply arrives here.
     */
    WeakHandler messageHandler = new WeakHandler(this);
    private ChatAdapter messageAdapter;
    /**
     * True while a request for an older page is in flight. It stops onListScroll from sending
     * repeat requests and is cleared only by a type-3 result in onResult.
     */
    private boolean loadingMore = false;
    /**
     * Copied from every TaskResult, whatever its type. Once it is false, onListScroll stops asking
     * for older pages.
     */
    private boolean hasMore = true;

    private ProgressReceiver progressReceiver;

    /**
     * Created lazily by PMSessionBlacklistListener and dismissed in handleMsg. It stays null until
     * a blacklist request has been made.
     */
    ProgressDialog loadingDialog;
    private MoreActionDialog moreActionDialog;

    private ImageGalleryDialog mediaHelper;
    private LargeImageLoader imageUploader;

    private View.OnClickListener sendClickListener = new PMSessionToolbarListener(this);

    // Loads older messages once the list is scrolled to its top.
    final void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A request needs all four conditions: the first row is visible, the list has more than
        // one row, the last result reported more, and no page is loading. The oldest loaded
        // message id, or 0 when there is none, tells the manager where to continue.
        if (!loadingMore && firstVisibleItem == 0 && totalItemCount > 1 && hasMore) {
            loadingMore = true;
            PrivateMessageManager.getInstance().loadMessages(session.getUserId(), getFirstMessageId());
        }
    }

    private void sendImage(String filePath, int width, int height) {
        // An empty path or a file that does not exist shows a toast and sends nothing. Otherwise
        // the image message is added and shown at the bottom before the manager uploads it.
        boolean imageValid = !StringUtils.isEmpty(filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            imageValid = false;
        }
        if (!imageValid) {
            ViewUtils.showToast(getActivity(), R.string.toast_publish_no_image);
            return;
        }
        ImageInfo imageInfo = new ImageInfo(filePath, null, width, height);
        Message2 pm = Message2.createImageMessage(chatTarget, imageInfo, false);
        session.addMessage(pm, false);
        refreshMessages();
        scrollToBottom();
        PrivateMessageManager.getInstance().uploadImage(pm);
    }

    /**
     * Returns the id of the first message in the conversation list, or 0 when the list is empty.
     */
    private long getFirstMessageId() {
        List<Message2> oldMsgs = session.getMessages();
        if (CollectionUtils.isEmpty(oldMsgs)) {
            return 0;
        } else {
            return oldMsgs.get(0).messageId;
        }
    }

    final void sendText() {
        String text = inputEdit.getText().toString();
        // Whitespace-only input shows a centred toast and sends nothing. Otherwise the untrimmed
        // text is sent, and it is added to the session and drawn before the manager sends it.
        if (StringUtils.isEmpty(text.trim())) {
            ViewUtils.showToast(getActivity(), R.string.no_pm_content, Gravity.CENTER);
        } else {
            EventLogger.onEvent(getActivity(), "chat", "send");
            // The text has already been read into text, so clearing the box here does not change
            // the message.
            inputEdit.setText("");

            Message2 pm = Message2.createTextMessage(chatTarget, text);
            session.addMessage(pm, false);
            refreshMessages();
            scrollToBottom();
            PrivateMessageManager.getInstance().sendMessage(pm);
        }
    }

    final void reportSession() {
        // Opens ReportActivity with the other user's id. The type and source extras are fixed at 1
        // and 2.
        EventLogger.onEvent(getActivity(), "chat", "report_chat");
        Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
        reportIntent.putExtra("bundle_id", session.getUserId());
        reportIntent.putExtra("bundle_type", 1);
        reportIntent.putExtra("bundle_report_source", 2);
        startActivity(reportIntent);
    }

    final void showBlacklistDialog() {
        // The confirm button runs PMSessionBlacklistListener. Cancel only closes the dialog.
        DialogFactory.createBuilder(getActivity()).setMessage(R.string.pm_dialog_add_blacklist)
                .setPositiveButton(R.string.confirm, new PMSessionBlacklistListener(this))
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    final void showDeleteDialog() {
        // The confirm button runs PMSessionDeleteListener. Cancel only closes the dialog.
        DialogFactory.createBuilder(getActivity()).setMessage(R.string.pm_dialog_remove_session)
                .setPositiveButton(R.string.confirm, new PMSessionDeleteListener(this))
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    final void deleteSession() {
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        // Looks the conversation up again by user id and passes the manager its stored copy, not
        // the session field. Both the delete dialog and a what-1005 message in handleMsg call
        // this.
        manager.updateConversationMessage(manager.getConversation(session.getUserId()));
    }

    private void refreshMessages() {
        // Every refresh also marks the conversation read, so each redraw keeps its unread count at
        // zero.
        markRead();
        messageAdapter.notifyDataSetChanged();
    }

    private void markRead() {
        // The stored count is written as 0 only when clearUnread returns true.
        if (session.clearUnread()) {
            ChannelCache cache = ChannelCache.getInstance(getActivity());
            cache.updatePmSessionCount(session.getUserId(), 0);
        }
    }

    final void scrollToBottom() {
        int last = session.getMessages().size() - 1;
        // With an empty list, size()-1 is -1, so it is clamped to 0 to give setSelection a valid
        // index. With 12 messages it selects index 11.
        last = last < 0 ? 0 : last;
        messageList.setSelection(last);
    }

    @Override
    public void onItemDeleted(int position) {
        // The adapter is notified only when the conversation reports that it removed the message.
        if (session.removeMessage(position)) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(TaskResult result) {
        // Results can arrive after the view is gone; they are ignored then.
        if (!isViewValid()) return;

        boolean noException = result.code == 0;
        String msg = result.errorMessage;
        // Stays -1 when the result has no request, and -1 falls through to the default branch
        // below.
        int type = -1;
        if (null != result.request) {
            type = result.request.type;
        }

        hasMore = result.hasMore;

        // Type 3 ends loadingMore and selects the row whose index equals the number of returned
        // messages. For example, 20 returned messages select row 20 rather than the bottom.
        if (3 == type) {
            loadingMore = false;
            refreshMessages();
            int selPos = result.messages.size();
            if (selPos > 0) {
                messageList.setSelection(selPos);
            }
        } else if (2 == type) {
            refreshMessages();
            if (!loadingMore) {
                scrollToBottom();
            }
        } else {
            refreshMessages();
            scrollToBottom();
        }

        // A failure toast appears only when the result carries a non-empty message. Other failures
        // show nothing.
        if (!noException && !StringUtils.isEmpty(msg)) {
            ViewUtils.showToast(getActivity(), msg);
        }
    }

    @Override
    public void onItemClicked(int position) {
        messageAdapter.showImage(mediaHelper, position);
    }

    public void showMoreActions() {
        // The dialog is built once and reused on later calls.
        if (null == moreActionDialog) {
            moreActionDialog = new MoreActionDialog(getActivity());
        }
        moreActionDialog.show();
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) return;

        // This is null when no blacklist request has created the dialog.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

        Activity activity = getActivity();
        // A what of 1005 takes the same path as confirming delete: it deletes the session, sets
        // RESULT_OK and closes. Any other what shows the blacklist-failed toast.
        if (1005 == msg.what) {
            deleteSession();
            Intent intent = new Intent();
            intent.putExtra("session_id", session.getUserId());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ViewUtils.showToast(activity, R.string.pm_add_blacklist_failed);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs onCreateView to have set messageList, and needs arguments holding session_id,
        // user_name and user_avatar_url.
        Bundle bundle = getArguments();
        long sessionId = bundle.getLong("session_id");
        String name = bundle.getString("user_name");
        String avatarUrl = bundle.getString("user_avatar_url");
        Message2.Sender sender = new Message2.Sender();
        sender.userId = sessionId;
        sender.name = name;
        sender.avatarUrl = avatarUrl;
        chatTarget = sender;

        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        // Registered here and removed in onDestroy, so results can still arrive after
        // onDestroyView. The isViewValid check in onResult covers that gap.
        manager.addListener(this);
        session = manager.getOrCreateConversation(sender);

        messageAdapter = new ChatAdapter(getActivity(), this);
        messageList.setRecyclerListener(messageAdapter);
        List<Message2> msgs = session.getMessages();
        messageAdapter.setMessages(msgs);
        messageList.setAdapter(messageAdapter);

        // An empty conversation asks the manager for history. Otherwise the existing messages are
        // shown from the bottom.
        if (msgs.size() == 0) {
            manager.loadHistory(sessionId);
        } else {
            scrollToBottom();
        }
        markRead();

        // Created here but registered only in onStart, which runs after this method.
        progressReceiver = new ProgressReceiver();

        // The gallery dialog and the image loader refer to each other: the loader is built with
        // the dialog, then the dialog is given the loader. onResume resumes the loader,
        // onDestroyView pauses it and onStop releases it.
        ShareIconManager iconManager = new ShareIconManager(getActivity());
        mediaHelper = new ImageGalleryDialog(getActivity(), iconManager, true);
        imageUploader = new LargeImageLoader(getActivity(), new ImageCache(), iconManager, mediaHelper, mediaHelper);
        mediaHelper.setImageLoader(imageUploader);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 91 is the request code that PMSessionAttachListener passes to the chooser.
        if (91 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                List<ChooserItem> items = ChooserManager.getInstance().getSelectedItems();
                if (null != items && !items.isEmpty()) {
                    // Only the first selected item is used, and the shared chooser selection is
                    // cleared before the image is sent.
                    ChooserItem item = items.get(0);
                    String imagePath = item.getPath();
                    int width = item.getWidth();
                    int height = item.getHeight();

                    ChooserManager.getInstance().clearSelection();
                    sendImage(imagePath, width, height);
                    EventLogger.onEvent(getActivity(), "chat", "send_image");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and attaches listeners here. Data binding waits for onActivityCreated,
        // which relies on messageList being set.
        View root = inflater.inflate(R.layout.fragment_pm_session, container, false);

        messageList = (PMMessageListView) root.findViewById(R.id.pm_list);
        inputEdit = (EditText) root.findViewById(R.id.pm_send_edit);

        sendButton = (TextView) root.findViewById(R.id.pm_send);
        sendButton.setOnClickListener(sendClickListener);

        PMSessionTextWatcher watcher = new PMSessionTextWatcher(this);
        inputEdit.addTextChangedListener(watcher);
        messageList.setOnScrollListener(new PMSessionScrollListener(this));
        messageList.setOnSizeChangedListener(new PMSessionSizeListener(this));
        // Touches on the list hide the soft keyboard, and the touch still reaches the list.
        messageList.setOnTouchListener(new PMSessionTouchListener(this));
        root.findViewById(R.id.pm_send_img).setOnClickListener(new PMSessionAttachListener(this));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrivateMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageUploader.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        // Polling runs only while this fragment is resumed. The list fragment starts its own
        // polling in its onResume.
        manager.stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        MessageRequest request = new MessageRequest();
        request.cursor = manager.getLatestCursor();
        long checkFreq = AppData.initAdSdkIfNeeded().getMessageCheckInChatInterval();
        // An interval of 0 or less falls back to 10, where the list fragment uses 30.
        manager.startPolling(request, checkFreq <= 0 ? 10 : checkFreq);
        imageUploader.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("pm.action.progress");
        // Paired with the unregister call in onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        imageUploader.release();
    }

    /**
     * Updates a message's upload progress bar from a pm.action.progress local broadcast that
     * carries id and progress extras.
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isViewValid()) return;
            String action = intent.getAction();
            if (action.equals("pm.action.progress")) {
                long mId = intent.getLongExtra("id", 0);
                int progress = intent.getIntExtra("progress", -1);
                // A missing progress extra reads as -1 and is ignored. Values above 100 are
                // clamped, so 130 shows as 100.
                if (progress >= 0) {
                    if (progress > 100) {
                        progress = 100;
                    }
                    Logger.d("PMSessionFragment", "progress:" + progress);
                    // Only rows currently attached to the list are searched, so a message that is
                    // off screen gets no update. The loop stops at the first holder whose message
                    // id matches.
                    int count = messageList.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = messageList.getChildAt(i);
                        Object hold = child.getTag();
                        if (null != hold && hold instanceof PmProgressViewHolder) {
                            PmProgressViewHolder pHolder = (PmProgressViewHolder) hold;
                            if (pHolder.getMessage().messageId == mId) {
                                pHolder.setProgress(progress);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A full-width dialog anchored at the bottom with report, blacklist, delete and cancel
     * buttons. One PMSessionDialogListener serves every button and dismisses the dialog after each
     * click.
     */
    class MoreActionDialog extends Dialog {
        private View.OnClickListener clickListener = new PMSessionDialogListener(this);

        public MoreActionDialog(Context context) {
            super(context, R.style.more_action_dialog);
        }

        PMSessionFragment getFragment() {
            return PMSessionFragment.this;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.pm_session_dialog);

            View reportButton = findViewById(R.id.pm_toolbar_report);
            View addBlacklist = findViewById(R.id.pm_toolbar_add_blacklist);
            View deleteSession = findViewById(R.id.pm_toolbar_delete);
            View cancel = findViewById(R.id.cancel);

            reportButton.setOnClickListener(clickListener);
            addBlacklist.setOnClickListener(clickListener);
            deleteSession.setOnClickListener(clickListener);
            // Cancel matches none of the listener's ids, so clicking it only dismisses the dialog.
            cancel.setOnClickListener(clickListener);
        }
    }
}
