/*
 * Base for feed list screens. onCreate registers with AppData as a data listener.
 * onActivityCreated builds the FeedHandler, DiggBuryController and EssayActionManager, reads
 * category and user arguments, then calls the subclass hooks setupAdapter and initData in that
 * order. The items list and the dataLoading flag are shared state: they decide whether onVisible
 * asks for data or redraws, and whether an activity result is handled. Selecting an item saves the
 * list position in AppData under getFeedId and starts DetailActivity for a result; listed request
 * codes later reach handleResult. Notices are shown in emptyNotifyView with a zoom-in animation.
 */
package com.ss.android.essay.base.feed.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ui.FeedHost;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.FeedPageState;
import com.ss.android.essay.base.feed.worker.FeedActionCallback;
import com.ss.android.essay.base.feed.worker.FeedHandler;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.newmedia.data.NoticeData;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.sdk.app.DoneListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedFragment extends BaseFragment implements FeedActionCallback, FeedItemCallback, DoneListener,
        AppData.AppDataListener {

    /**
     * Built in onActivityCreated against the parent fragment when that parent is a FeedHost,
     * otherwise against this fragment; ShareDialogCallback reads it and skips work while it is
     * null.
     */
    protected EssayActionManager shareHelper;

    public Activity activity;

    protected int listId;
    protected int categoryId;
    protected int categoryLevel;
    protected FeedHandler handler;

    protected boolean isLoading;
    /**
     * Incremented on every onActivityCreated call.
     */
    protected int loadCount;
    protected List<FeedItem> items = new ArrayList<>();
    /**
     * Index in items of the entry last opened in the detail screen, or -1 for none; handleResult
     * compares it with the index the detail screen returns.
     */
    protected int clickedIndex = -1;
    /**
     * Index in items to scroll to on the next refresh, or -1 for none; it is reset in
     * onActivityCreated and just before handleResult runs.
     */
    protected int pendingIndex = -1;
    protected AppData appManager;
    protected SpipeDataManager sdkAppManager;
    protected DiggBuryController actionManager;
    protected NoticeData noticeData;
    protected long userId;
    protected String userName;
    protected TextView titleView;
    protected TextView emptyNotifyView;
    protected View rootView;
    protected TextView subtitleView;

    /**
     * While true, onVisible does not request data and onActivityResult ignores detail results.
     */
    public boolean dataLoading = false;
    /**
     * Reused object that carries position and items into AppData.saveListPositionById.
     */
    protected FeedPageState feedState = new FeedPageState();

    /**
     * Removed from emptyNotifyView's pending callbacks before each new notice animation and in
     * onDestroyView.
     */
    protected Runnable hideNotifyTask = new FeedReloadRunnable(this);

    /**
     * Attached to shareHelper in onActivityCreated.
     */
    private EssayActionManager.ActionListener shareListener = new EssayActionForwarder(this);

    protected abstract void handleResult(Intent data);

    /**
     * Defaults to true, so onResume calls onVisible; override to skip that.
     */
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /** Returns the layout ID for the fragment to display. */
    protected abstract int getLayoutId();

    /** Returns the request code to use. */
    protected int getRequestCode() {
        // 100 is one of the request codes that onActivityResult routes to handleResult.
        return 100;
    }

    /** Returns whether the comment section should be shown by default */
    protected boolean shouldShowComments() {
        return true;
    }

    /** Returns whether more data is available in this fragment. */
    protected abstract boolean hasMore();

    /** Handles setting up the {@link FeedListFragment.FeedListAdapter} to show items. */
    protected abstract void setupAdapter();

    /** Performs initial setup of the views. */
    protected abstract void initViews(View contentView, LayoutInflater inflater);

    /** Called before the contents of the fragment are initialized. */
    protected void onPreCreate() { }

    /** Initiates loading of the fragment data. */
    protected abstract void initData();

    protected void onDataRefreshed() { }

    /** Called when the list is empty or more data should be loaded. */
    protected void onEmptyData() { }

    /**
     * If no load is running and items is empty, it asks for data through onEmptyData and skips the
     * redraw. Otherwise it redraws when the fragment is not hidden. Example: items empty while
     * dataLoading is true leaves fill false, so refreshView runs if the fragment is visible.
     */
    public void onVisible() {
        boolean fill = false;
        if(!dataLoading) {
            if (items.isEmpty()) {
                onEmptyData();
                fill = true;
            }
        }
        if (!fill) {
            if (!isHidden()) {
                refreshView();
            }
        }
    }

    protected abstract void refreshView();

    /**
     * AppData changed (a night mode switch): the rows are drawn again.
     */
    @Override
    public void onDataChanged() {
        refreshView();
    }

    protected void onDataCleared() { }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        activity = getActivity();
		handler = new FeedHandler(this, activity);
		// appManager is already set because onCreate runs before onActivityCreated.
		actionManager = new DiggBuryController(activity, appManager, null, null);

        // set up an action manager and listen to share/action callbacks.
        Fragment parent = this.getParentFragment();
        if (parent instanceof FeedHost) {
            shareHelper = new EssayActionManager(activity, (FeedHost)parent);
        } else {
            shareHelper = new EssayActionManager(activity, this);
        }
        shareHelper.setListener(shareListener);

		// Arguments are read before setupAdapter and initData so both see them. A missing user_id
		// gives -1, and a missing int key gives 0.
		Bundle args = getArguments();
		if (args != null) {
			categoryId = args.getInt("category_id");
			categoryLevel = args.getInt("category_level");
            userName = args.getString("user_name");
            userId = args.getLong("user_id", -1);
		}

        // Flags and pendingIndex are reset each time the activity is created, before the adapter
        // is built and data loading starts.
        loadCount++;
        dataLoading = false;
        isLoading = false;
        pendingIndex = -1;
        setupAdapter();

        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for these codes reaches handleResult only if the result is RESULT_OK, data is
        // non-null, the fragment is active, no load is running and items is non-empty.
        // pendingIndex is cleared first, so handleResult sets it.
        switch(requestCode) {
            case 100:
            case 201:
            case 202:
            case 203:
            case 204:
            case 301:
            case 302:
            case 303:
            case 304:
            case 401:
            case 402:
            case 403:
            case 404:
                if(resultCode == Activity.RESULT_OK && data != null && isActive() && !dataLoading && items != null && !items.isEmpty()) {
                    pendingIndex = -1;
                    handleResult(data);
                }
                break;
            default:
                // Other codes go to super only when shareHelper exists and checkShareEnabled
                // returns false for the code; with a null shareHelper, nothing is forwarded.
                if (isActive() && shareHelper != null && !shareHelper.checkShareEnabled(requestCode)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Subclass hook, run before AppData is obtained.
        onPreCreate();
        appManager = AppData.initAdSdkIfNeeded();
        sdkAppManager = SpipeDataManager.getInstance();
        // Paired with removeDataListener in onDestroy; while registered, onDataChanged redraws the
        // rows.
        appManager.addDataListener(this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout need not contain empty_notify_view. When it is absent, emptyNotifyView stays
        // null, and showNotify, showNoticeTip and hideNotice return early.
        View contentView = inflater.inflate(getLayoutId(), container, false);

        emptyNotifyView = (TextView) contentView.findViewById(R.id.empty_notify_view);
        if (emptyNotifyView != null) {
            emptyNotifyView.setOnClickListener(new TipsClickListener(this));
        }

        this.initViews(contentView, inflater);
        return contentView;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        if (appManager != null) {
            appManager.removeDataListener(this);
        }
        if (handler != null) {
            // A null token drops every pending message and runnable on the handler, including
            // scroll tasks posted by subclasses.
            handler.removeCallbacksAndMessages(null);
        }
	}
	
	@Override
	public void onDestroyView() {
        if (emptyNotifyView != null) {
            emptyNotifyView.removeCallbacks(hideNotifyTask);
        }
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
        if (shouldRefreshOnResume()) {
            onVisible();
        }
	}

	protected abstract void notifyDataChanged();

	/**
	 * Sets the text, shows the view, cancels any pending hideNotifyTask and starts the zoom-in
	 * animation, whose listener is a NotifyAnimationListener.
	 */
	public void showNotify(String tips) {
		if(!isActive() || emptyNotifyView == null) {
			return;
		}
		emptyNotifyView.setText(tips);
		emptyNotifyView.setVisibility(View.VISIBLE);
        emptyNotifyView.removeCallbacks(hideNotifyTask);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.feed_notify_zoom_in);
		anim.setAnimationListener(new NotifyAnimationListener(this));
		emptyNotifyView.startAnimation(anim);
	}

    /**
     * The parameter shadows the field. Each entry that is non-null and has an essay is unpinned,
     * has repinCount lowered by one with a floor of 0 (0 → -1 → 0), has sortOrder2 reset and is
     * removed from this.items by object. The parameter list itself is not changed.
     */
    protected void deleteItems(List<FeedItem> items, ItemType type) {
        int N = items.size();
        List<Essay> entities = new ArrayList<Essay>();
        for(int index = 0; index < N; index ++) {
            FeedItem feedItem = items.get(index);
            if(feedItem != null && feedItem.essay != null) {
                Essay essay = feedItem.essay;
                essay.pinned = false;
                essay.repinCount --;
                if(essay.repinCount < 0) {
                    essay.repinCount = 0;
                }
                essay.sortOrder2 = 0;
                entities.add(essay);
                this.items.remove(feedItem);
            }
        }
        // Action 5 runs over the collected essays even when the list is empty, and is followed by
        // a redraw, a success toast and the onDeleteFinished hook.
        actionManager.performBatchAction(5, entities);
        notifyDataChanged();
        ViewUtils.showToast(getActivity(), R.string.toast_delete_success);
        onDeleteFinished();
    }

    protected void onDeleteFinished() { }

    protected void showConfirmDialog(String content) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        builder.setMessage(content);
        // Positive button runs DataClearClickListener; the negative button has no listener and
        // only dismisses the dialog.
        builder.setPositiveButton(R.string.batch_label_confirm_delete, new DataClearClickListener(this));
        builder.setNegativeButton(R.string.batch_label_cancel_delete, null);
        builder.show();
    }

    /**
     * listId 50 is replaced by AppData.composeId of category id and level; any other listId is
     * returned unchanged, e.g. 3 stays 3.
     */
    protected int getFeedId() {
        int feedId = listId;
        if(50 == feedId) {
            feedId = AppData.composeId(categoryId, categoryLevel);
        }
        return feedId;
    }

    protected abstract void refreshData(String str);

    protected void showNoticeTip() {
        if(!isActive() || emptyNotifyView == null || noticeData == null) {
            return;
        }
        // Duration is converted to milliseconds, e.g. 3 s becomes 3000, and passed to
        // AnimationEndListener.
        long dismissTime = noticeData.durationSeconds * 1000L;
        emptyNotifyView.setText(noticeData.text);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Event logging uses getActivity() and is skipped when it is null, while the animation
            // below uses the activity field.
            EventLogger.onEvent(activity, "notify", "tips_show");
        }
        emptyNotifyView.removeCallbacks(hideNotifyTask);
        emptyNotifyView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.feed_notify_zoom_in);
        anim.setAnimationListener(new AnimationEndListener(this, dismissTime));
        emptyNotifyView.startAnimation(anim);
    }

    protected void hideNotice() {
        if (isActive() && emptyNotifyView != null) {
            emptyNotifyView.setVisibility(View.GONE);
        }
    }

    /**
     * onlyOne picks the single-item or multi-item wording for the same confirm dialog.
     */
    protected void showDeleteFavorDialog(boolean onlyOne) {
        if(onlyOne) {
            showConfirmDialog(getString(R.string.batch_delete_one_favor_info));
        } else {
            showConfirmDialog(getString(R.string.batch_delete_more_favor_info));
        }
    }

    protected void onItemAttached(FeedItem item) { }

    protected void prepareDetailIntent(Intent intent, FeedItem item) { }

    @Override
    public void setItemSelected(FeedItem item, boolean viewComments) {
        // A null or empty list means no index can match, so nothing opens.
        if (items == null || items.isEmpty()) {
            return;
        }
        // items of view type 7 do not open the detail page
        if(item.viewType != 7) {
            // indexOf uses equals; an item not in the list gives -1 and nothing opens.
            int index = items.indexOf(item);
            if(index >= 0 && index < items.size()) {
                clickedIndex = index;
                feedState.position = index;
                feedState.items = items;
                int feedId = getFeedId();
                // Position and list are stored under the same feedId that goes into the extras,
                // and subclasses read them back with getListPosition(getFeedId()).
                appManager.saveListPositionById(feedId, feedState);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("list_id", listId);
                intent.putExtra("feed_id", feedId);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("category_level", categoryLevel);
                intent.putExtra("view_comments", viewComments);

                prepareDetailIntent(intent, item);

                // start from the parent fragment when there is one
                Fragment parent = this.getParentFragment();
                // When started from the parent, the result goes to the parent's onActivityResult,
                // so this fragment's handler sees it only if the parent passes it on.
                if(parent != null) {
                    parent.startActivityForResult(intent, getRequestCode());
                } else {
                    startActivityForResult(intent, getRequestCode());
                }
            }
        }
    }

    public interface FeedListCallback {
        public List<FeedItem> getItems();
        public void onLoadingChanged(boolean loading);
    }

}
