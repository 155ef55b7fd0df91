/*
 * Shows a messages or comments list with an edit (selection) mode for batch deletion, a per-item
 * popup menu, and dialogs for deleting, replying and reporting. Item taps from MessageAdapter
 * arrive through the MessageActionListener callbacks; showItemMenu stores the tapped message in
 * currentItem, which the popup actions, onPrepare, deleteSingle, replyToItem and reportItem then
 * read, so currentItem must be set before those run. Batch delete flows from the delete button
 * through DeleteClickListener2, a confirm dialog and ConfirmDeleteListener into deleteSelected,
 * which drops the selected items from the MessageDataList, starts DeleteCommentThread for type-3
 * lists and resets the edit toolbar. editToolbar, deleteButton and cancelButton are found in
 * onCreateView and wired in onActivityCreated, so the edit methods must not run before the view
 * exists.
 */
package com.ss.android.essay.base.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.essay.base.widget.CommentDialog;
import com.ss.android.sdk.MediaItem;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.activity.TextViewProvider;
import com.ss.android.sdk.app.DeleteCommentThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ToggleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListFragment extends ProfileListFragment implements MessageAdapter.MessageActionListener {

    /**
     * The instance last created by buildAdapter, which createAdapter also returns.
     */
    protected MessageAdapter adapter2;
    /**
     * Title view borrowed from a TextViewProvider activity in initList; it stays null otherwise,
     * and then edit mode cannot be toggled from the title.
     */
    TextView headerView;
    protected View editToolbar;
    protected TextView deleteButton;
    protected TextView cancelButton;
    private boolean editMode = false;

    protected MessageListFragment() {
        this(true);
    }

    protected MessageListFragment(final boolean flag) {
        super(flag);
    }

    /**
     * For type-3 lists with no items left, passes false to the adapter's onLoadingChanged, the
     * call the edit methods use to switch selection mode, and hides the toolbar so an empty list
     * never shows a delete bar.
     */
    private void hideToolbarIfEmpty() {
        if (updateType == 3 && items.isEmpty()) {
            editMode = false;
            ((MessageAdapter) adapter).onLoadingChanged(false);
            editToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode for type-3 lists: editMode is forced to false, so the toolbar always ends
     * hidden, then onEditCleared and the empty check run; other types are left untouched. It runs
     * after each delete, on cancel and in onStop.
     */
    void updateEditToolbar() {
        if (updateType == 3) {
            editMode = false;
            ((MessageAdapter) adapter).onLoadingChanged(editMode);
            editToolbar.setVisibility(editMode ? View.VISIBLE : View.GONE);
            onEditCleared();
            hideToolbarIfEmpty();
        }
    }

    final void deleteSelected() {
        // Returns with no effect if detached or offline; the offline case shows a toast and keeps
        // the selection so the user can retry.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToast(context, R.string.ss_error_no_connections);
            return;
        }
        List<UpdateMessage> items = ((MessageAdapter) adapter).getSelectedItems();
        // Lists with a positive userId never enter edit mode through toggleEditMode and delete
        // nothing here.
        if (userId > 0) {
            return;
        }
        logEvent("delete_button");
        // Items leave the local model first, each successful removeItem notifying listeners once,
        // so the list updates before any server call.
        if (listModel instanceof MessageDataList) {
            int i = 0;
            for (int size = items.size(); i < size; i++) {
                UpdateMessage item = items.get(i);
                ((MessageDataList) listModel).removeItem(item);
            }
        }
        List<Long> commentIds = new ArrayList<>();
        List notificationKeys = new ArrayList<>();
        // For type 3 each selected item's commentId is collected for the DeleteCommentThread
        // started below.
        for (int i = 0, size = items.size(); i < size; i++) {
            if (updateType == 3) {
                commentIds.add(Long.valueOf(items.get(i).commentId));
            } else if (updateType == 1) {
                notificationKeys.add(items.get(i).id);
            }
        }
        // The network is checked again here; with two selected comments the thread receives a list
        // of two ids in selection order.
        if ((context != null) && NetworkUtils.isNetworkAvailable(context) && updateType == 3) {
            new DeleteCommentThread(context, commentIds).start();
        }
        ((MessageAdapter) adapter).onLoadingChanged(false);
        editToolbar.setVisibility(View.GONE);
        onEditStateChanged();
        onSelectionChanged();
        updateEditToolbar();
        int size;
        if (items != null) {
            size = items.size();
        } else {
            size = 0;
        }
        // onDeleteDone receives the number of items that were selected, for example 3 when three
        // messages were chosen.
        onDeleteDone(size);
    }

    final void deleteSingle() {
        // Same detached and offline guards as deleteSelected.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToast(context, R.string.ss_error_no_connections);
            return;
        }
        logEvent("delete_button");
        // Removes currentItem, set by showItemMenu, from the local model; for type 3 it also
        // starts DeleteCommentThread with that item's commentId.
        if (listModel instanceof MessageDataList) {
            ((MessageDataList) listModel).removeItem((UpdateMessage) currentItem);
        }
        if ((context != null) && this.updateType == 3) {
            new DeleteCommentThread(context, null, ((UpdateMessage) currentItem).commentId, true).start();
        }
        updateEditToolbar();
        // Always reports a count of 1 to onDeleteDone.
        onDeleteDone(1);
    }

    private void logEvent(String eventTag, String eventLable) {
        EventLogger.onEvent(getActivity(), eventTag, eventLable);
    }

    /**
     * Empty hook here; it runs on cancel and from updateEditToolbar so subclasses can clear their
     * own edit state.
     */
    protected void onEditCleared() {

    }

    /**
     * Title click handler. It is ignored when the view is not valid or userId is positive.
     */
    void toggleEditMode() {
        if (!isViewValid() || userId > 0) {
        } else {
            logEvent("edit_button");
            // Edit mode is the adapter's selection mode, so this flips it: not selecting becomes
            // selecting with the toolbar shown, and back again.
            boolean editing = !((MessageAdapter) adapter).isSelectionMode();
            ((MessageAdapter) adapter).onLoadingChanged(editing);
            editToolbar.setVisibility(editing ? View.VISIBLE : View.GONE);
            onEditStateChanged();
        }
    }

    /**
     * Empty hook, run after edit-mode changes, empty-view updates and list initialisation.
     */
    void onEditStateChanged() {
    }

    /**
     * Returns true only when edit mode was active and has now been closed, so a caller can tell
     * whether anything was consumed.
     */
    public boolean exitEditMode() {
        if (!(((MessageAdapter) adapter).isSelectionMode())) {
            return false;
        }
        ((MessageAdapter) adapter).onLoadingChanged(false);
        editToolbar.setVisibility(View.GONE);
        onEditStateChanged();
        return true;
    }

    /**
     * Needs a currentItem that canReport; opens ReportActivity with the item's commentId and
     * bundle_type 2.
     */
    protected void reportItem() {
        if ((currentItem == null) || !((UpdateMessage) currentItem).canReport()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("bundle_id", ((UpdateMessage) currentItem).commentId);
        intent.putExtra("bundle_type", 2);
        startActivity(intent);
    }

    /**
     * Guarded like reportItem. Logged-in users get a CommentDialog for the item's essay, replying
     * to commentId2 when positive and otherwise commentId, e.g. commentId2 0 and commentId 55
     * gives 55; logged-out users go to EssayLoginActivity with request code 1003.
     */
    protected void replyToItem() {
        UpdateMessage updateMessage;
        if ((currentItem == null) || !((UpdateMessage) currentItem).canReport()) {
            return;
        }
        Context context = getActivity();
        logEvent("about_comment", "reply");
        updateMessage = (UpdateMessage) currentItem;
        logEvent("repost_menu");
        if (accountManager.isLogin()) {
            // currentItem is cleared only on this path; the login path keeps it.
            currentItem = null;
            Comment comment = new Comment();
            comment.commentId = updateMessage.commentId2 > 0 ? updateMessage.commentId2 : updateMessage.commentId;
            comment.userName = updateMessage.userName;
            comment.userId = updateMessage.userId;
            // Comment text is filled only for types 20 and 32; other types leave it unset.
            if (updateMessage.type == 20) {
                comment.text = updateMessage.text;
            } else if (updateMessage.type == 32) {
                comment.text = updateMessage.getReplyComment();
            }
            Essay essay = buildEssayWithType(updateMessage.groupId, updateMessage.type);
            new CommentDialog(getActivity()).showEssayWithSource(essay, comment.commentId, comment.userName);
        } else {
            startActivityForResult(new Intent(context, EssayLoginActivity.class), 1003);
        }
    }

    /**
     * The inherited creation hooks route to the overridable build methods, so subclasses customise
     * adapter and essay creation there.
     */
    @Override
    protected BaseAdapter createAdapter(Context context, List list) {
        return buildAdapter(context, list);
    }

    @Override
    protected MediaItem createRequest(long id) {
        return buildEssay(id);
    }

    @Override
    protected MediaItem createRequestForType(long id, int type) {
        return buildEssayWithType(id, type);
    }

    /**
     * Hook given the number of deleted items; empty here.
     */
    protected void onDeleteDone(int num) {

    }

    /**
     * Opens DetailActivity by id only when attached and detailId is positive; a positive
     * hotCommentId also adds hot_comment_id and view_comments, and isEssay selects detail_type 1,
     * otherwise 3.
     */
    @Override
    public void onItemAction(long detailId, long hotCommentId, boolean isEssay) {
        FragmentActivity activity = getActivity();
        if (activity != null && detailId > 0) {
            EventLogger.onEvent(getActivity(), "about_comment", "detail");
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("get_detail_by_id", true);
            intent.putExtra("detail_id", detailId);
            if (hotCommentId > 0) {
                intent.putExtra("hot_comment_id", hotCommentId);
                intent.putExtra("view_comments", true);
            }
            intent.putExtra("detail_type", isEssay ? 1 : 3);
            startActivity(intent);
        }
    }

    /**
     * Opens another user's home page, skipping ids that are not positive, equal to the list's
     * userId, or, on a list with userId <= 0, equal to the logged-in account. Logged in as 7 on
     * such a list, tapping user 7 does nothing while user 8 opens the page.
     */
    @Override
    public void onReplyClick(long profileUserId, String name, String info) {
        FragmentActivity topActivity = getActivity();
        if (topActivity != null && profileUserId > 0 && !(profileUserId == userId ||
                (userId <= 0 && accountManager.isLogin() && accountManager.getUserId() == profileUserId))) {
            EventLogger.onEvent(topActivity, "about_comment", "other_profile");
            Intent intent = AppData.initAdSdkIfNeeded().createHomePageIntent(topActivity, profileUserId, name, info, 0);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTextClick(View view, UpdateMessage updateMessage) {
        showItemMenu(view, updateMessage);
    }

    /**
     * Long clicks are ignored in this class.
     */
    @Override
    public void onItemLongClick(UpdateMessage updateMessage) {

    }

    /**
     * mulType picks the positive action: true deletes the whole selection via
     * ConfirmDeleteListener, false only currentItem via DeleteSingleListener; the negative button
     * just dismisses.
     */
    protected void showDeleteConfirm(String info, boolean mulType) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
        builder.setMessage(info);
        if (mulType) {
            builder.setPositiveButton(R.string.batch_label_confirm_delete, new ConfirmDeleteListener(this));
        } else {
            builder.setPositiveButton(R.string.batch_label_confirm_delete, new DeleteSingleListener(this));
        }
        builder.setNegativeButton(R.string.batch_label_cancel_delete, null);
        builder.show();
    }

    protected Essay buildEssay(long essayId) {
        return new Essay(essayId);
    }

    protected Essay buildEssayWithType(long essayId, int essayType) {
        return new Essay(essayId);
    }

    /**
     * The adapter is built over the fragment's items list, passing this fragment twice, and its
     * last flag is true only when userId is 0.
     */
    protected MessageAdapter buildAdapter(Context context, List<UpdateMessage> data) {
        adapter2 = new MessageAdapter(context, items, this, updateType, this, userId == 0);
        return adapter2;
    }

    protected void showItemMenu(View view, UpdateMessage item) {
        currentItem = item;
        // these message types go straight to the reply dialog instead of the popup menu
        if (item.type == 41
                || item.type == 40
                || item.type == 10
                || item.type == 11
                || item.type == 20
                || item.type == 32) {
            replyToItem();
        } else {
            // Other types get the popup: digg and bury counts and the user's own votes are shown
            // on the first two entries.
            diggAction.setText(String.valueOf(item.diggCount));
            buryAction.setText(String.valueOf(item.buryCount));
            View digView = popupMenu.getItemView(0);
            View buryView = popupMenu.getItemView(1);
            digView.setSelected(item.userDigged);
            buryView.setSelected(item.userBuried);
            // Entries 3 and 4 swap by ownership; in the add order of initActions they are the
            // delete and report actions, so the logged-in author sees delete and anyone else sees
            // report.
            SpipeDataManager dataManager = SpipeDataManager.getInstance();
            if ((dataManager.isLogin() && dataManager.getUserId() == item.userId)) {
                popupMenu.getItemView(4).setVisibility(View.GONE);
                popupMenu.getItemView(3).setVisibility(View.VISIBLE);
            } else {
                popupMenu.getItemView(4).setVisibility(View.VISIBLE);
                popupMenu.getItemView(3).setVisibility(View.GONE);
            }
            popupMenu.reset();
            popupMenu.show(view);
        }
    }

    /**
     * Applies a digg (true) or bury (false) to currentItem through the adapter, then clears
     * currentItem so a second call does nothing until a menu opens again.
     */
    @Override
    protected void onRefreshState(boolean state) {
        if (currentItem != null) {
            UpdateMessage item = (UpdateMessage) currentItem;
            currentItem = null;
            if (state) {
                ((MessageAdapter) adapter).diggOrBury(item, state);
            } else {
                ((MessageAdapter) adapter).diggOrBury(item, state);
            }
            ((MessageAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Runs the edit-state hook after every empty-view change so the edit UI follows the list
     * becoming empty or not.
     */
    @Override
    protected void updateEmptyView(boolean show) {
        super.updateEmptyView(show);
        onEditStateChanged();
    }

    /**
     * Type 1 and type 3 get their own empty images and any other type the generic one, each with a
     * night and a day variant.
     */
    @Override
    protected int getEmptyImageRes() {
        return (updateType == 1) ? ((nightMode) ? R.drawable.nomessage_loading_night : R.drawable.nomessage_loading)
                : (updateType == 3) ? ((nightMode) ? R.drawable.nocomment_loading_night : R.drawable.nocomment_loading) :
                ((nightMode) ? R.drawable.ugc_tip_empty_list_night : R.drawable.ugc_tip_empty_list);
    }

    /**
     * Keeps the delete button in step with the selection: disabled at zero, and labelled from
     * batch_delete_info with the count, e.g. two selected items format the string with 2. Before
     * onCreateView the button is null and nothing happens.
     */
    @Override
    public void onSelectionChanged() {
        if (deleteButton != null) {
            List<UpdateMessage> items = ((MessageAdapter) adapter).getSelectedItems();
            if (items.isEmpty()) {
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
            deleteButton.setText(String.format(getString(R.string.batch_delete_info), new Object[]{Integer.valueOf(items.size())}));
        }
    }

    @Override
    protected int getFooterLayoutId() {
        return R.layout.list_footer;
    }

    /**
     * Popup delete action: asks to confirm deleting only currentItem, worded by updateType; other
     * types, and items that cannot be reported, show nothing.
     */
    @Override
    protected void onPrepare() {
        if ((currentItem == null) || !((UpdateMessage) currentItem).canReport()) {
            return;
        }
        if (updateType == 3) {
            showDeleteConfirm(getString(R.string.batch_delete_one_comment_info), false);
        } else if (updateType == 1) {
            showDeleteConfirm(getString(R.string.batch_delete_one_notification_info), false);
        }
    }

    /**
     * A positive userId uses the base setup unchanged. Otherwise the title view becomes the edit
     * toggle for type 3, appData is set, and for a positive pageType a loader replaces listModel
     * before the base setup runs.
     */
    @Override
    protected void initList() {
        if (userId > 0) {
            super.initList();
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof TextViewProvider) {
                headerView = ((TextViewProvider) activity).getTitleView();
            }
            if (headerView != null && updateType == 3) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setOnClickListener(new EditToggleClickListener(this));
            }
            appData = AppData.initAdSdkIfNeeded();
            if (pageType > 0) {
                listModel = createLoader(activity, 0L, pageType);
            }
            super.initList();
            onEditStateChanged();
        }
    }

    /**
     * Builds the popup menu with night or day icons; action ids 1 to 6 are what
     * PopupItemClickListener switches on, and the add order fixes the item indexes used by
     * showItemMenu.
     */
    @Override
    protected void initActions() {
        popupMenu = new ToggleListView(getActivity(), false);
        ((ToggleListView) popupMenu).setShowItems(true);
        popupMenu.setInterpolator(new AccelerateDecelerateInterpolator());
        int digIconId;
        int buryIconId;
        int replyIconId;
        int reportIconId;
        int closeIconId;
        int deleteId;
        if (appData.isNightMode()) {
            digIconId = R.drawable.ic_pop_digg_night;
            buryIconId = R.drawable.ic_pop_bury_night;
            replyIconId = R.drawable.ic_pop_reply_normal_night;
            reportIconId = R.drawable.ic_pop_report_normal_night;
            closeIconId = R.drawable.ic_pop_close_normal_night;
            deleteId = R.drawable.ic_pop_delete_normal_night;
        } else {
            digIconId = R.drawable.ic_pop_digg;
            buryIconId = R.drawable.ic_pop_bury;
            replyIconId = R.drawable.ic_pop_reply_normal;
            reportIconId = R.drawable.ic_pop_report_normal;
            closeIconId = R.drawable.ic_pop_close_normal;
            deleteId = R.drawable.ic_pop_delete_normal;
        }
        diggAction = new PanelItem(1, getString(R.string.ss_action_digg), getResources().getDrawable(digIconId));
        buryAction = new PanelItem(2, getString(R.string.ss_action_bury), getResources().getDrawable(buryIconId));
        PanelItem replyAction = new PanelItem(3, getString(R.string.reply), getResources().getDrawable(replyIconId));
        PanelItem closeAction = new PanelItem(6, null, getResources().getDrawable(closeIconId));
        PanelItem deleteAction = new PanelItem(4, getString(R.string.ss_action_delete), getResources().getDrawable(deleteId));
        PanelItem reportAction = new PanelItem(5, getString(R.string.action_report), getResources().getDrawable(reportIconId));
        popupMenu.addItem(diggAction);
        popupMenu.addItem(buryAction);
        popupMenu.addItem(replyAction);
        popupMenu.addItem(deleteAction);
        popupMenu.addItem(reportAction);
        popupMenu.addItem(closeAction);
        popupMenu.setOnItemClickListener(new PopupItemClickListener(this));
    }

    /**
     * Starts a refresh unless one is already loading, then wires the buttons found in
     * onCreateView; those views must exist in the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!listModel.isLoading()) {
            listModel.refresh();
        }
        deleteButton.setOnClickListener(new DeleteClickListener2(this));
        cancelButton.setOnClickListener(new DeleteCancelClickListener2(this));
    }

    /**
     * Looks up the edit toolbar and its buttons in the inflated view; the edit methods use them
     * without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        editToolbar = view.findViewById(R.id.profile_edit_toolbar);
        deleteButton = (TextView) view.findViewById(R.id.edit_del);
        cancelButton = (TextView) view.findViewById(R.id.edit_cancel);
        return view;
    }

    /**
     * Leaving the screen ends edit mode for type-3 lists.
     */
    @Override
    public void onStop() {
        super.onStop();
        updateEditToolbar();
    }

    @Override
    protected int getNoLoginImageRes() {
        return nightMode ? R.drawable.ugc_tip_no_login_night : R.drawable.ugc_tip_no_login;
    }

    @Override
    protected int getNoNetworkImageRes() {
        return nightMode ? R.drawable.ugc_tip_no_connection_night : R.drawable.ugc_tip_no_connection;
    }

    /**
     * Recolours footer and notify text for the current mode, redraws rows and re-evaluates the
     * empty view against the loading state; skipped when detached.
     */
    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Resources res = activity.getResources();
            if (nightMode) {
                footerText.setTextColor(res.getColor(R.color.list_footer_text_night));
                notifyView.setTextColor(res.getColor(R.color.list_notify_text_night));
            } else {
                footerText.setTextColor(res.getColor(R.color.list_footer_text));
                notifyView.setTextColor(res.getColor(R.color.list_notify_text));
            }
            ((MessageAdapter) adapter).notifyDataSetChanged();
            updateEmptyView(listModel.isLoading());
        }
    }
}
