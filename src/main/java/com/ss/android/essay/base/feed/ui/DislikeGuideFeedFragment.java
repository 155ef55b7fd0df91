/*
 * Shows a mixed feed keyed by mixType and, once, a popup guide pointing at the first item that
 * allows dislike. checkDelayedLoad posts ShowDislikeGuideRunnable 600 ms later while the app still
 * reports the first dislike show; the runnable calls showDislikeGuide and clears that flag only
 * when the popup was shown. Disliking an item arrives as a RefHolderAction through onEvent, which
 * drops the item from the list at once and deletes its cached row on a background ApiThread.
 * mixType comes from the "mix_type" argument, is saved and restored with instance state, and goes
 * into every request and detail intent.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.popup.EssayInfoAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.popup.RefHolderAction;
import com.ss.android.essay.base.channel.ChannelManager;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.FeedRequest;
import com.ss.android.essay.base.feed.ui.FeedListFragment.FeedListAdapter;

import java.util.List;

public class DislikeGuideFeedFragment extends BaseFeedFragment2 {

    /**
     * Read from the arguments in onActivityCreated, defaulting to -101 when the key is absent;
     * also serves as the feed id and is matched against channel tabs in getTabName.
     */
    protected int mixType;				// mix type

    /**
     * When non-empty, getTabName returns it as is instead of looking up a channel.
     */
    protected String customTabName;

    /**
     * Stays null until showDislikeGuide creates it; closed by DislikeGuideDismissListener, and
     * closed and cleared in onPause.
     */
    PopupWindow dislikePopup;

    /**
     * this method will make a Dislike Popup to user<br>
     * step: <br>
     * 1. get the first disliked-allowed item in list<br>
     * 2. if the item found and in current screen, will show guide on it.<br>
     * @return if DislikeGuide show.
     */
    final boolean showDislikeGuide(){

        // Finds the first item whose isAllowDislike is true; if there is none, i ends equal to
        // items.size() and nothing is shown.
        if (items != null && !items.isEmpty()){
            int i = 0;
            for (i = 0; i < items.size(); i ++){
                if (items.get(i).isAllowDislike()){
                    break;
                }
            }
            // The adapter position is shifted by the header count so it can be compared with the
            // list view's visible positions; for example, adapter position 2 with one header gives
            // index 3.
            if (i < items.size()){
                // if in visible range
                int index = adapter.getPosition(items.get(i)) +
                        listView.getHeaderViewsCount();
                int startX = listView.getFirstVisiblePosition();
                int endX = listView.getLastVisiblePosition();
                // The guide appears only when that row lies between the first and last visible
                // positions; otherwise false is returned and the first-show flag stays set for a
                // later checkDelayedLoad.
                if (index >= startX && index <= endX){
                    final View view = listView.getChildAt(index);
                    if (view != null){
                        Resources res = activity.getResources();
                        LayoutInflater inflater =
                                LayoutInflater.from(activity);
                        View disLikeView =
                                inflater.inflate(R.layout.popup_dislike_guide, null);
                        dislikePopup = new PopupWindow(disLikeView,
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        // Being outside-touchable and focusable, with a background drawable set,
                        // lets a touch outside the popup close it.
                        dislikePopup.setOutsideTouchable(true);
                        dislikePopup.setFocusable(true);
                        dislikePopup.setBackgroundDrawable(new BitmapDrawable(res,""));
                        disLikeView.setOnClickListener(new DislikeGuideDismissListener(this));

                        // The popup is placed from the window's top-right corner: 10 dp in from
                        // the right edge and 32 dp below the row's top in window coordinates.
                        int offsetX =
                                (int)ViewUtils.dip2Px(activity, 10);
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        int offsetY = location[1] +
                                (int)ViewUtils.dip2Px(activity, 32);

                        // If the view is no longer valid, the popup is built but not shown and the
                        // method returns false.
                        if (this.isViewValid()){ // only show while the fragment is alive

                            dislikePopup.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
                                    offsetX, offsetY);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes a disliked item: drops it from the in-memory list, deletes its cached row under this
     * mixType on a background thread, refreshes the list and shows the dislike notice. A null item
     * or one without an essay is ignored.
     */
    private void showShareDialog(FeedItem ref) {
        if (ref != null && ref.essay != null) {
            items.remove(ref);
            // The cache delete runs off the UI thread, so the list update below does not wait for
            // it.
            new ApiThread
                    (new RemoveDislikedItemRunnable(this, ref),
                    "remove-db-list-item-thread", true).start();
            notifyDataChanged();
            showNotify(getString(R.string.dislike_notify));
        }
    }

    @Override
    protected String getTabName() {
        // Without a custom name, the result is the umengEvent of the channel whose listId equals
        // mixType plus "_topbar"; for example, a matching tab with umengEvent "x" yields
        // "x_topbar". Returns null when no channel matches.
        if (StringUtils.isEmpty(customTabName)) {
            List<ChannelTab> channelTabs = ChannelManager.getInstance(getActivity()).getChannels();
            for (int i=0, size=channelTabs.size(); i<size; i++) {
                ChannelTab tab = channelTabs.get(i);
                if (tab.listId == mixType) {
                    return tab.umengEvent+"_topbar";
                }
            }
            return null;
        } else {
            return customTabName;
        }

    }

    @Override
    protected void checkDelayedLoad() {
        // The guide is scheduled only while the first-dislike flag is set; the runnable checks the
        // flag again after the 600 ms delay, since it may have changed meanwhile.
        if (appManager.isFirstDislikeShow()) {
            handler.postDelayed(new ShowDislikeGuideRunnable(this), 600);
        }
        super.checkDelayedLoad();
    }

    @Override
    protected void prepareDetailIntent(Intent intent, FeedItem item){
        super.prepareDetailIntent(intent, item);
        // The statistics string has the form "mix_feed_" plus mixType, e.g. "mix_feed_5" for
        // mixType 5.
        intent.putExtra("mix_type", mixType);
        intent.putExtra("action_statistics_string", "mix_feed_" + String.valueOf(mixType));
    }

    @Override
    protected void prepareRequest(FeedRequest feedRequest) {
        super.prepareRequest(feedRequest);
        feedRequest.mixType = mixType;
    }

    @Override
    protected int getFeedId() {
        return mixType;
    }

    @Override
    protected void onPreCreate() {
        // listId 64 marks this feed; mixType is kept apart and added to every request in
        // prepareRequest.
        listId = 64;
    }

    @Override
    protected void onEmptyData() {
        // Logs the current time in milliseconds before the base class starts the load.
        Logger.d("ExecuteTime", "put into thread pool time " + String.valueOf(System.currentTimeMillis()));
        super.onEmptyData();
    }

    @Override
    protected FeedListAdapter createAdapter() {
        int height = this.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        String from = "mix_feed_" + String.valueOf(mixType);
        // The adapter receives the tab name, the "mix_feed_" source string and mixType, the same
        // values used for statistics in prepareDetailIntent.
        return new EssayListAdapter(activity, false, this, shareHelper, getTabName(), false,
                height, "feed", from, true, mixType, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // mixType is read before super.onActivityCreated, so it is already set when the base setup
        // runs; -101 is used when the argument is missing.
        if (bundle != null) {
            mixType = bundle.getInt("mix_type", -101);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onEvent(PopupAction popupAction) {
        // A RefHolderAction removes its item from this feed before its popup is shown; an
        // EssayInfoAction first lets the adapter react to the list's scroll state; every other
        // action goes to the base class.
        if (popupAction instanceof RefHolderAction) {
            RefHolderAction refHolderAction = (RefHolderAction) popupAction;
            FeedItem ref = refHolderAction.getRef();
            showShareDialog(ref);
            popupAction.show(getActivity());
        } else if (popupAction instanceof EssayInfoAction) {
            adapter.onListScrolled(listView);
            popupAction.show(getActivity());
        } else {
            super.onEvent(popupAction);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is closed and dropped on pause; nothing happens if the guide was never shown
        // or is already closed.
        if (dislikePopup != null && dislikePopup.isShowing()) {
            dislikePopup.dismiss();
            dislikePopup = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saved here and read back in onViewStateRestored.
            outState.putInt("mix_type", mixType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // With no default given, a missing key gives 0 here rather than -101.
            mixType = savedInstanceState.getInt("mix_type");
        }
    }
}
