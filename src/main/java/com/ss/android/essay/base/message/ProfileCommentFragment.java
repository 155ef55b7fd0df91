/*
 * Shows a user's comment history as a pull-to-refresh list inside a profile screen and lets the
 * owner reply to, open or delete entries. CommentListManager loads pages and reports back through
 * onLoadStart, onResult and onLoadEnd. The fragment copies its items into a list shared with
 * MessageAdapter2 and updates the footer, swipe spinner and empty tip. onCreate must run before
 * onCreateView, which needs the parent AbsProfileFragment's headers, and onCreateView before
 * onActivityCreated, which resolves the user, builds the adapter and starts a refresh unless one
 * is running. Edit mode, held in loadingMore, drives the delete toolbar, and removals are reported
 * to a MyProfileFragment parent.
 */
package com.ss.android.essay.base.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.profile.ui.AbsProfileFragment;
import com.ss.android.essay.base.profile.ui.MyProfileFragment;
import com.ss.android.essay.base.widget.CommentDialog;
import com.ss.android.essay.base.widget.ProfileListTipView;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.sdk.BaseCommentDialog;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.activity.TextViewProvider;
import com.ss.android.sdk.app.DeleteCommentThread;
import com.ss.android.sdk.app.LoadStateView;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.base.NightModeManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileCommentFragment extends BaseFragment
    implements CommentListManager.ListObserver, MessageAdapter2.ItemActionListener,
        AbsProfileFragment.ScrollListenerSetter, CommentHostActivity
{

  private BaseCommentDialog sendDialog;
  private CommentListManager dataSource;
  private boolean isOwnProfile;
  private long userId;
  private int listType;
  /**
   * Holds edit mode: isEditMode returns it, toggleEditMode flips it, and exitEditMode and
   * hideEmptyIfNoData clear it.
   */
  private boolean loadingMore = false;
  private LoadMoreFooter footerHolder;
  private SpipeDataManager userSession;
  private AppData appConfig;
  private TextView footerTextView;
  /**
   * The adapter is built over this same list, and refreshList refills it in place from the data
   * source, so the adapter sees the new rows after notifyDataSetChanged.
   */
  private final List<UpdateMessage> items = new ArrayList();
  private ImageView emptyImage;
  MessageAdapter2 adapter;
  private ListView listView;
  private TextView headerActionButton;
  private View headerView;
  private ProfileListTipView tipView;
  private View editToolbar;
  private TextView cancelButton;
  private TextView deleteButton;
  private boolean nightMode = false;
  /**
   * The item last picked through its more button; replyToComment, deleteCurrent and the post-login
   * branch of onActivityResult all read it.
   */
  private UpdateMessage selectedComment;
  private TipShower listScrollHelper;
  private AbsProfileFragment parentProfile;
  private AbsListView.OnScrollListener scrollListener;
  private SwipeRefreshLayout refreshLayout;

  private Essay newEssay(long id, int type) {
    return new Essay(id);
  }

  /**
   * Builds the manager for the resolved userId and list type 3 and registers it with AppData as a
   * duration listener; initViews calls it only while dataSource is null.
   */
  private CommentListManager createDataSource(Context context) {
    CommentListManager commentListManager = new CommentListManager(context, userId, listType);
    this.appConfig.addDurationListener(commentListManager);
    return commentListManager;
  }

  /**
   * Ignores its list argument and always binds the adapter to the items field, so the adapter and
   * refreshList work on one list.
   */
  private MessageAdapter2 createAdapter(Context paramContext, List<UpdateMessage> paramList)
  {
    return new MessageAdapter2(paramContext, this.items, this);
  }

  /**
   * Only a MyProfileFragment parent is told how many entries were removed; any other parent is not
   * notified.
   */
  private void notifyParentTab(int paramInt)
  {
    if ((this.parentProfile instanceof MyProfileFragment)) {
      ((MyProfileFragment)this.parentProfile).decreaseListCount(paramInt);
    }
  }

  /**
   * Triggers paging when the last row, footer included, is on screen. With first 8, visible 4 and
   * total 12, 8 + 4 equals 12, so loadMoreIfNeeded runs. A total of 1 or an empty adapter skips
   * it. The parent's listener then receives the same scroll event.
   */
  final void onScrollInternal(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if ((totalItemCount > 1) && (totalItemCount == firstVisibleItem + visibleItemCount) && (this.adapter.getCount() != 0))
      loadMoreIfNeeded();
    if (this.scrollListener != null)
      this.scrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  private void logEvent(String paramString) {
    EventLogger.onEvent(getActivity(), "comments_history", paramString);
  }

  private void logEventWithParam(String paramString1, String paramString2)
  {
    EventLogger.onEvent(getActivity(), paramString1, paramString2);
  }

  /**
   * Both choices use the same confirm and cancel labels. Only the positive button's listener
   * differs: ConfirmDialogClickListener for a batch delete and CancelDialogClickListener
   * otherwise. The negative button just dismisses the dialog.
   */
  void showDeleteDialog(String message, boolean batch) {
    AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
    builder.setMessage(message);
    if (batch) {
      builder.setPositiveButton(R.string.batch_label_confirm_delete, new ConfirmDialogClickListener(this));
    } else {
      builder.setPositiveButton(R.string.batch_label_confirm_delete, new CancelDialogClickListener(this));
    }
    builder.setNegativeButton(R.string.batch_label_cancel_delete, null);
    builder.show();
  }

  /**
   * With notify false, only the shared list is refilled, which lets initViews call this before the
   * adapter exists. With notify true, a position from 0 to the adapter count is selected, and -1
   * keeps the current scroll position.
   */
  private void refreshList(boolean paramBoolean, int paramInt) {
    this.items.clear();
    this.items.addAll(this.dataSource.getItems());
    if (paramBoolean) {
      this.adapter.notifyDataSetChanged();
      if ((paramInt >= 0) && (paramInt <= this.adapter.getCount()))
        this.listView.setSelection(paramInt);
    }
  }

  /**
   * Remembers the item and starts a reply only for types 41, 40, 10, 11, 20 and 32; replyToComment
   * narrows that further to items whose isType20 holds.
   */
  private void handleItemClick(View paramView, UpdateMessage paramSocialMessage) {
    this.selectedComment = paramSocialMessage;

    if ((paramSocialMessage.type == 41) || (paramSocialMessage.type == 40) ||
      (paramSocialMessage.type == 10) || (paramSocialMessage.type == 11) ||
      (paramSocialMessage.type == 20)|| (paramSocialMessage.type == 32)) {
        replyToComment();
    }
  }

  /**
   * Hides the tip first, then shows it only when the list is empty and no load is running. On the
   * own profile, login state picks the not-logged-in tip or the no-comment tip; another user's
   * profile gets its own no-comment text. Each icon has a night variant.
   */
  private void updateEmptyView(boolean paramBoolean) {
    this.tipView.setVisibility(8);
    if ((this.items.isEmpty()) && (!paramBoolean)) {
      boolean bool2 = this.userSession.isLogin();
      boolean bool3 = this.appConfig.isNightMode();
      int i;
      if (this.isOwnProfile) {
        if (!bool2) {
          i = bool3 ? R.drawable.ic_no_login_night : R.drawable.ic_no_login;
          this.tipView.setTipResources(i, R.string.profile_not_login_title, R.string.profile_not_login_content);
        } else {
          i = bool3 ? R.drawable.ic_no_comment_night : R.drawable.ic_no_comment;
          this.tipView.setTipResources(i, 0, R.string.profile_my_no_comment);
        }
      } else {
        i = bool3 ? R.drawable.ic_no_comment_night : R.drawable.ic_no_comment;
        this.tipView.setTipResources(i, 0, R.string.profile_user_no_comment);
      }
      this.tipView.setVisibility(0);
    }
  }

  /**
   * Must run after userId is read from the arguments and before initViews, because
   * createDataSource uses the userId this leaves behind.
   */
  private void initUserState()
  {
    this.listType = 3;
    SpipeDataManager user = SpipeDataManager.getInstance();
    // Own profile means logged in with a matching id, or logged out with no user id. For example,
    // user 42 logged in and viewing user_id 42 is own, and so is a logged-out viewer with user_id
    // 0.
    this.isOwnProfile = ((user.isLogin()) && (user.getUserId() == this.userId) || (!user.isLogin()) && (this.userId <= 0L));

    // The own id is then replaced by 0, so later userId <= 0 checks (edit, delete, header action)
    // treat the own and logged-out cases alike; in the example, userId becomes 0.
    if ((user.isLogin()) && (user.getUserId() == this.userId))
      this.userId = 0L;
  }

  /**
   * Needs listView from onCreateView. The tip header is added after the parent's two headers, so
   * it sits below them.
   */
  private void initViews() {
    this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_list_tip_header_wrapper, null, false);
    this.tipView = ((ProfileListTipView)this.headerView.findViewById(R.id.profile_tip_view_layout));
    this.listView.addHeaderView(this.headerView);
    this.tipView.setVisibility(8);
    ActionClickListener actionClickListener;
    FragmentActivity activity;
    // Only for own or logged-out profiles does the host's title view, when the activity provides
    // one, become a visible action button.
    if (this.userId <= 0L) {
      activity = getActivity();
      if ((activity instanceof TextViewProvider)) {
        this.headerActionButton = ((TextViewProvider)activity).getTitleView();
      }
      if (this.headerActionButton != null) {
        this.headerActionButton.setVisibility(View.VISIBLE);
        actionClickListener = new ActionClickListener(this);
        this.headerActionButton.setOnClickListener(actionClickListener);
      }
    }
    FragmentActivity activity1 = getActivity();
    this.userSession = SpipeDataManager.getInstance();
    this.appConfig = AppData.initAdSdkIfNeeded();
    // Created once; it also registers as a duration listener on AppData.
    if (this.dataSource == null)
      this.dataSource = createDataSource(activity1);
    this.items.clear();
    refreshList(false, -1);
    this.adapter = createAdapter(activity1, this.items);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnScrollListener(new ListScrollListener(this));
    this.sendDialog = new BaseCommentDialog(getActivity());
    int i = -1;
    Bundle arguments = getArguments();
    // With "use_cached_list", cached items are shown and the list jumps to position getIndex().
    // Otherwise, or while the index is -1, nothing is notified.
    if ((arguments != null) && (arguments.getBoolean("use_cached_list", false)))
      i = this.dataSource.getIndex();
    if (i >= 0)
      refreshList(true, i);
  }

  final void notifyParentRefresh()
  {
    if ((this.parentProfile instanceof MyProfileFragment))
      ((MyProfileFragment)this.parentProfile).showToolbar();
  }

  /**
   * Called on each load event to bring the footer, the swipe spinner and the empty tip in line
   * with the data source's state.
   */
  private void updateLoadState() {
    boolean dataLoading = this.dataSource.isLoading();
    if (dataLoading) {
      // A head refresh keeps the footer hidden; a load-more shows its loading state. When idle,
      // the swipe spinner also stops.
      if (this.dataSource.isRefreshing())
        this.footerHolder.hideAll();
      else
        this.footerHolder.showLoading();
    }
    else {
      this.footerHolder.hideAll();
      this.refreshLayout.setRefreshing(false);
    }
    updateEmptyView(dataLoading);
  }

  /**
   * When nothing is left, edit mode is forced off and the delete toolbar is hidden, since there is
   * nothing to select.
   */
  private void hideEmptyIfNoData()
  {
    if (this.items.isEmpty()) {
      this.loadingMore = false;
      this.adapter.onLoadingChanged(this.loadingMore);
      this.editToolbar.setVisibility(View.GONE);
    }
  }

  final void exitEditMode() {
    // Acts only when edit mode is on; it also asks a MyProfileFragment parent to show its
    // toolbar again.
    if (this.loadingMore) {
      this.loadingMore = false;
      this.adapter.onLoadingChanged(this.loadingMore);
      this.editToolbar.setVisibility(this.loadingMore ? View.VISIBLE : View.GONE);
      notifyParentRefresh();
      hideEmptyIfNoData();
    }
  }

  private int getFooterLayoutId()
  {
    return R.layout.list_footer;
  }

  /**
   * Batch delete of the adapter's selection, performed only when userId <= 0. Without a network it
   * only shows a toast and changes nothing.
   */
  final void deleteSelected() {
    FragmentActivity activity = getActivity();
    if (activity == null)
      return;
    if (!NetworkUtils.isNetworkAvailable(activity)) {
      ViewUtils.showToast(activity, R.string.ss_error_no_connections);
      return;
    }

    List<UpdateMessage> socialMessageList = this.adapter.getSelectedItems();
    if (this.userId <= 0L){
        logEvent("delete_button");
        int i = 0;
        int j = socialMessageList.size();
        UpdateMessage socialMessage;
        // Entries are removed from the data source first; their comment ids are then sent together
        // in one DeleteCommentThread.
        for (i = 0; i < j; i++) {
          socialMessage = socialMessageList.get(i);
          this.dataSource.removeItem(socialMessage);
        }

        List<Long> ids = new ArrayList();
        for (i = 0; i < socialMessageList.size(); i++) {
            ids.add(Long.valueOf(((UpdateMessage)socialMessageList.get(i)).commentId));
        }
        if ((activity != null) && (NetworkUtils.isNetworkAvailable(activity))){
            new DeleteCommentThread(activity, ids).start();
        }
      // Selection mode and the toolbar are turned off directly, and onSelectionChanged resets the
      // delete button's label; exitEditMode then clears the flag if it was set.
      this.adapter.onLoadingChanged(false);
      this.editToolbar.setVisibility(View.GONE);
      onSelectionChanged();

      exitEditMode();
      int k = 0;
      // The parent's count drops by the number of selected entries, for example 3 when three were
      // selected.
      notifyParentTab(socialMessageList !=null ? socialMessageList.size():k);
    }
  }

  /**
   * Deletes the single item stored in selectedComment, so an item must have been picked first;
   * unlike deleteSelected it has no userId check. The parent's count drops by 1.
   */
  final void deleteCurrent() {
    FragmentActivity activity = getActivity();
    if (activity == null)
      return;
    if (!NetworkUtils.isNetworkAvailable(activity)) {
      ViewUtils.showToast(activity, R.string.ss_error_no_connections);
      return;
    }
      logEvent("delete_button");
      this.dataSource.removeItem(this.selectedComment);
      new DeleteCommentThread(activity, null, this.selectedComment.commentId, true).start();
      exitEditMode();
      notifyParentTab(1);

  }

  private void applyNightMode() {
    Context context = getActivity();
    if (context == null) {
      return;
    }

    Resources localResources = context.getResources();
    if (this.nightMode)
      this.emptyImage.setColorFilter(AppConfig.getPorterDuffFilter());
    else
      this.emptyImage.setColorFilter(null);

    if (this.nightMode)
      this.footerTextView.setTextColor(localResources.getColor(R.color.list_footer_text_night));
    else {
      this.footerTextView.setTextColor(localResources.getColor(R.color.list_footer_text));
    }

    this.adapter.notifyDataSetChanged();
    updateEmptyView(this.dataSource.isLoading());
  }

  /**
   * Does nothing on another user's profile. It flips the adapter's selection mode and shows or
   * hides the toolbar to match, but leaves loadingMore unchanged.
   */
  final void switchEditMode() {
    if (isViewValid()) {
      if (this.userId > 0L){
        return;
      }
        logEvent("edit_button");
        boolean bool = !this.adapter.isSelectionMode();
        this.adapter.onLoadingChanged(bool);
        this.editToolbar.setVisibility(bool ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Opens a CommentDialog on the item's essay, addressed to commentId2 when it is positive and to
   * commentId otherwise. When logged out, selectedComment is kept and login starts with request
   * 1003 so onActivityResult can resume the reply.
   */
  private void replyToComment(){
      if(this.selectedComment != null){
          if(this.selectedComment.isType20()){
              Context context = getActivity();

              logEventWithParam("about_comment", "reply");

              UpdateMessage socialMessage = this.selectedComment;
              Essay essay;
              logEvent("repost_menu");
              if (this.userSession.isLogin()) {
                  // Cleared before the dialog opens, so a later login result finds no item and
                  // opens no second reply.
                  this.selectedComment = null;
                  Comment comment = new Comment();
                  comment.commentId = socialMessage.commentId2 >0 ? socialMessage.commentId2 : socialMessage.commentId;
                  comment.userName = socialMessage.userName;
                  comment.userId = socialMessage.userId;
                  if(socialMessage.type == 20){
                      comment.text = socialMessage.text;
                      comment.text = socialMessage.getReplyComment();
                  }
                  essay = newEssay(socialMessage.groupId, socialMessage.type);
                  CommentDialog dialog = new CommentDialog(getActivity());
                  dialog.showEssayWithSource(essay, comment.commentId, comment.userName);
              } else {
                  Intent intent = new Intent(context, EssayLoginActivity.class);
                  startActivityForResult(intent, 1003);
              }
          }
      }
  }

  private boolean isAnonymousProfile()
  {
    return this.userId <= 0L;
  }

  private void checkNightModeChange() {
    boolean night = NightModeManager.isNightMode();
    if (this.nightMode != night) {
      this.nightMode = night;
      applyNightMode();
    }
  }

  private void refreshData() {
    this.dataSource.loadMore();
  }

  /**
   * Runs only when idle and when the source reports more pages. On Wi-Fi the next page loads at
   * once; on another connection the footer offers load-more instead; offline the footer stays
   * hidden.
   */
  private void loadMoreIfNeeded() {
    if (!this.dataSource.isLoading()) {
      this.footerHolder.hideAll();
      if (this.dataSource.hasMore()) {
        FragmentActivity activity = getActivity();
        if (activity != null)
          if (NetworkUtils.isWifi(activity))
            this.dataSource.loadMore();
          else if (NetworkUtils.isNetworkAvailable(activity))
            this.footerHolder.showLoadMore();
      }
    }
  }

  /**
   * Entry point for pull-to-refresh. It shows a toast instead of refreshing when a load is already
   * running, when offline, or when logged out on an own or anonymous profile, and only the
   * logged-out case also stops the spinner. Otherwise it shows the spinner and refreshes the data
   * source.
   */
  final void triggerRefresh() {
    if (isViewValid()) {
      if (this.dataSource.isLoading()) {
        ViewUtils.showToast(getActivity(), R.string.ss_hint_loading);
      } else if (!NetworkUtils.isNetworkAvailable(getActivity()))
        ViewUtils.showToast(getActivity(), R.string.ss_error_no_connections);
      else {
        if ((isAnonymousProfile()) && (!this.userSession.isLogin())) {
          this.refreshLayout.setRefreshing(false);
          ViewUtils.showToast(getActivity(), R.string.ss_hint_not_login);
        } else {
          this.refreshLayout.setRefreshing(true);
          this.dataSource.refresh();
        }
      }
    }
  }

  /**
   * The TipShower is created on the first call and released in onDestroy; without an activity or
   * list, nothing is shown.
   */
  @Override
  public void showTip(int listOffset, int topMargin) {
    if (this.listScrollHelper == null) {
      FragmentActivity localFragmentActivity = getActivity();
      if (localFragmentActivity == null) {
        return;
      }

      this.listScrollHelper = new TipShower(localFragmentActivity);
    }

    if (this.listView != null)
      this.listScrollHelper.showTip(this.listView, listOffset, topMargin);
  }

  /**
   * Opens the detail screen for a positive target id, loading by id with detail_type 1 for a reply
   * and 3 otherwise.
   */
  @Override
  public void onItemChecked(long targetId, boolean isReply) {
    FragmentActivity activity = getActivity();
    if((activity == null) || (targetId <=0)){
      return;
    }
    logEventWithParam("about_comment", "detail");
    Intent intent = new Intent(activity, DetailActivity.class);
    intent.putExtra("get_detail_by_id", true);
    intent.putExtra("detail_id", targetId);
    intent.putExtra("detail_type", isReply ? 1 : 3);
    startActivity(intent);
  }

  @Override
  public void onUserClick(long userId, String name, String avatarUrl) {
      FragmentActivity activity = getActivity();
      // Opens no profile for an invalid id, for the user this profile belongs to, or for the
      // logged-in user when this is their own profile (userId reset to 0).
      if ((activity == null) || (userId <= 0L) || (userId == this.userId)
          || ((this.userId <= 0L) && (this.userSession.isLogin()) && (this.userSession.getUserId() == userId)))
        return;
      logEventWithParam("about_comment", "other_profile");

      Intent intent = AppData.initAdSdkIfNeeded().createHomePageIntent(activity, userId, name, avatarUrl, 0);
      if (intent != null){
          startActivity(intent);
      }
  }

  @Override
  public void onMoreClick(View localView, UpdateMessage item) {
    handleItemClick(localView, item);
  }

  @Override
  public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  /**
   * A changed result refills the list. When refreshCount is positive, the list jumps to the top,
   * and a toast with the new count appears only if items were already shown before this result, so
   * a first load stays silent. A positive error while logged in shows the unknown-error toast. For
   * example, 5 shown items and refreshCount 3 give a toast formatted with 3.
   */
  @Override
  public void onResult(boolean changed, int error, int refreshCount) {
    if (isViewValid()) {
      boolean isEmpty = this.items.isEmpty();
      if (changed)
        refreshList(true, -1);
      if ((!this.userSession.isLogin()) || (error <= 0)) {
        if (refreshCount > 0) {
          this.listView.setSelection(0);
          if (!isEmpty) {
            String message= getString(R.string.ss_pattern_update);
            ViewUtils.showToast(getActivity(), String.format(message, new Object[] { Integer.valueOf(refreshCount) }));
          }
        }
      } else
        ViewUtils.showToast(getActivity(), R.string.ss_error_unknown);
      updateLoadState();
    }
  }

  public boolean isEditMode()
  {
    return loadingMore;
  }

  /**
   * Unlike exitEditMode, it does not notify the parent, and hideEmptyIfNoData turns edit mode
   * straight back off when the list is empty.
   */
  public void toggleEditMode() {
    this.loadingMore = (!this.loadingMore);
    this.adapter.onLoadingChanged(this.loadingMore);
    this.editToolbar.setVisibility(this.loadingMore ? View.VISIBLE : View.GONE);
    hideEmptyIfNoData();
  }

  @Override
  public void onLoadStart() {
    if (isViewValid()) {
      updateLoadState();
      // A refresh start leaves edit mode.
      if (this.dataSource.isRefreshing())
        exitEditMode();
    }
  }

  /**
   * The empty tip is updated only while the view exists, but more data is still requested whenever
   * the fragment is resumed, visible, and either not anonymous or logged in.
   */
  @Override
  public void onLoadEnd() {
    if (isViewValid()){
        updateEmptyView(this.dataSource.isLoading());
    }
    if(this.isResumed() && !this.isHidden() && ((!isAnonymousProfile()) || (this.userSession.isLogin()))){
        this.dataSource.tryLoadMore();
    }
  }

  /**
   * Disables the delete button when nothing is selected and writes the selected count into the
   * batch_delete_info pattern, for example 2 for two items.
   */
  @Override
  public void onSelectionChanged() {
    if (this.deleteButton != null) {
      List<UpdateMessage> socialMessageList = this.adapter.getSelectedItems();
      if (socialMessageList.isEmpty())
        this.deleteButton.setEnabled(false);
      else {
        this.deleteButton.setEnabled(true);
      }
      String message = getString(R.string.batch_delete_info);
      this.deleteButton.setText(String.format(message, new Object[] { Integer.valueOf(socialMessageList.size()) }));
    }
  }

  /**
   * Order matters: userId comes from the arguments, initUserState may reset it, initViews creates
   * the data source with it, and only then is this fragment registered as a listener and a refresh
   * started if none is running. The delete and cancel buttons found in onCreateView get their
   * listeners last.
   */
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);

    Bundle bundle = getArguments();
    if (bundle != null) {
      this.userId = bundle.getLong("user_id", 0L);
    }
    initUserState();
    initViews();
    updateLoadState();
    this.dataSource.addListener(this);
    if(!this.dataSource.isLoading()){
        this.dataSource.refresh();
    }
      deleteButton.setOnClickListener(new DeleteConfirmClickListener(this));
      cancelButton.setOnClickListener(new DeleteCancelClickListener(this));
    logEvent("enter");
  }

  /**
   * Request 1003 is the login started by replyToComment. Once logged in, and if the dialog is not
   * already showing, it opens sendDialog for the stored item with a reply prefix, addressed to
   * item.commentId.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1003) {
      if (this.selectedComment != null) {
        UpdateMessage item = this.selectedComment;
        if ((this.userSession.isLogin()) && (!this.sendDialog.isShowing())) {
          Comment comment = new Comment();
          comment.commentId = item.commentId;
          comment.userName = item.userName;
          comment.userId = item.userId;
          comment.text = item.text;
          String commentPrefix = comment.getReplyPrefix(this.userSession);
          Essay essay = newEssay(item.groupId, item.type);
          this.sendDialog.setLoading(true);
          this.sendDialog.show(essay, commentPrefix, comment.commentId);
        }
      }
    }
    else
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      // The parent fragment must be an AbsProfileFragment, since onCreateView reads its header
      // views and heights.
      this.parentProfile = ((AbsProfileFragment)getParentFragment());
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
    View localView = layoutInflater.inflate(R.layout.profile_comment_fragment, parent, false);
    this.emptyImage = ((ImageView)localView.findViewById(R.id.empty_view_image));
    this.listView = ((ListView)localView.findViewById(R.id.listview));
    this.refreshLayout = ((SwipeRefreshLayout)localView.findViewById(R.id.swipe_refresh));

    View view = layoutInflater.inflate(getFooterLayoutId(), this.listView, false);
    this.footerTextView = ((TextView)view.findViewById(R.id.ss_text));
    View localView2 = view.findViewById(R.id.ss_footer_content);
    this.footerHolder = new LoadMoreFooter(localView2);
    this.listView.addFooterView(view, null, false);
    this.footerHolder.hideAll();
    this.editToolbar = localView.findViewById(R.id.profile_edit_toolbar);
    this.deleteButton = ((TextView)localView.findViewById(R.id.edit_del));
    this.cancelButton = ((TextView)localView.findViewById(R.id.edit_cancel));
    // The parent's two headers come first, so the list's own content starts below the profile
    // area.
    this.listView.addHeaderView(this.parentProfile.getEmptyHeaderView());
    this.listView.addHeaderView(this.parentProfile.getSecondHeaderView());

    this.refreshLayout.setOnRefreshListener(new ProfileRefreshListener(this));

    boolean nightMode = AppData.initAdSdkIfNeeded().isNightMode();
    int swipeColor = nightMode ? R.color.s4_night : R.color.s4;
    this.refreshLayout.setColorSchemeColors(getResources().getColor(swipeColor));

    // The swipe spinner starts below the profile header and travels one swipe dimension further.
    // With an info height of 300 and a second header of 50, it starts at 350 and ends at 350 plus
    // that dimension.
    int infoHeight = this.parentProfile.getProfileInfoView().getInitHeight();
    int headerheight = this.parentProfile.getSecondHeaderView().getMeasuredHeight();
    int profileLayoutHeight = infoHeight + headerheight;
    int swipeRefershHeight = getResources().getDimensionPixelOffset(R.dimen.swipepefresh_progress_end);
    this.refreshLayout.setProgressViewOffset(false, profileLayoutHeight, swipeRefershHeight+profileLayoutHeight);

    return localView;
  }

  @Override
  public void onDestroy() {
    // Releases the tip helper and unregisters from the data source so its callbacks stop after
    // destruction.
    if (this.listScrollHelper != null) {
      this.listScrollHelper.release();
    }

    this.listScrollHelper = null;
    this.sendDialog = null;
    if (this.dataSource != null)
      this.dataSource.removeListener(this);
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    // Becoming visible while resumed and online asks for more data, provided the profile is not
    // anonymous or the user is logged in.
    if(!hidden && isResumed()){
        Context context = getActivity();
        if((context !=null && NetworkUtils.isNetworkAvailable(context)) &&((!isAnonymousProfile()) || (this.userSession.isLogin()))){
            this.dataSource.tryLoadMore();
        }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // checkNightModeChange reapplies the colours only when the global night mode differs from the
    // cached flag.
    if ((!this.isHidden()) && ((!isAnonymousProfile()) || (this.userSession.isLogin())))
      this.dataSource.tryLoadMore();
    checkNightModeChange();
  }

  @Override
  public void onStop() {

      super.onStop();
      // Leaving the screen ends edit mode.
      exitEditMode();
  }

  protected class LoadMoreFooter extends LoadStateView
  {
    public LoadMoreFooter(View view)
    {
        super(view);
    }

    /**
     * Retrying from the footer loads the next page through refreshData.
     */
    @Override
    protected void onRetry()
    {
        ProfileCommentFragment.this.refreshData();
    }
  }
}
