/*
 * Binds one essay's footer: the counts, the selected state of the comment count, and the listeners
 * that route taps to detail or to the more-actions dialog. bind stores the essay in the essay
 * field, which showMoreActions, ShareCountListener and MoreActionListener read later, so bind must
 * run before any of those. Taps reach openDetail through DetailClickListener and
 * FooterClickListener. showMoreActions builds a MoreActionDialog whose choices go to
 * MoreActionListener, and a share made through the launcher reports back to ShareCountListener.
 * When the view is hidden, onHide records an impression for the bound essay with the current time.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.DiggBuryHandler;
import com.ss.android.essay.base.impression.ImpressionTracker;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.popup.BlankAction;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.essay.base.share.essay.EssayShareLauncher;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.view.ActionAnimView;

import de.greenrobot.event.EventBus;

/***
 * Footer of a feed item: digg/bury, comment count and the more-actions entry.
 */
public class EssayViewHolder extends BaseViewHolder implements
        EssayListAdapter.VisibilityListener {

    private final FeedItemCallback feedListener;
    private final TextView diggView;
    private final TextView buryView;
    private final TextView commentCountView;
    private final View commentLayout;
    private final View moreActionLayout;
    final EssayActionManager shareManager;
    final TextView moreActionView;
    final Context context;
    private final ActionAnimView diggAnim;
    private final ActionAnimView buryAnim;
    private final DiggBuryHandler diggBuryController;
    private final View rootView;
    /**
     * Essay from the most recent bind with a non-null essay; it is package-visible because the
     * listeners in this package read it and update its share count.
     */
    Essay essay;

    /**
     * Used as the event category for the detail event, and also passed to the digg/bury handler
     * and to onTrack.
     */
    final String pageName;

    public EssayViewHolder(Context context, View rootView, EssayActionManager shareManager
            , FeedItemCallback feedListener, String pageName) {
        super(rootView);
        // Only the context is checked; rootView has already gone to super and is used directly for
        // the view lookups below.
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        this.context = context;
        this.rootView = rootView;
        this.pageName = pageName;
        this.shareManager = shareManager;
        this.feedListener = feedListener;
        diggView = (TextView) rootView.findViewById(R.id.digg);
        buryView = (TextView) rootView.findViewById(R.id.bury);
        commentCountView = (TextView) rootView.findViewById(R.id.comment_count);
        commentLayout = rootView.findViewById(R.id.comment_count_layout);
        moreActionLayout = rootView.findViewById(R.id.more_action_layout);
        moreActionView = (TextView) rootView.findViewById(R.id.more_action);
        diggAnim = (ActionAnimView) rootView.findViewById(R.id.digg_anim);
        buryAnim = (ActionAnimView) rootView.findViewById(R.id.bury_anim);
        // The handler is given both count views and both animation views, and bind rebinds it to
        // each new essay.
        diggBuryController = new DiggBuryHandler(this.context, AppData.initAdSdkIfNeeded(), diggView, buryView,
                diggAnim, buryAnim, false, this.pageName);

    }

    /***
     * @see MoreActionDialog.ActionListener
     * @see EssayActionManager
     */
    final void showMoreActions(FeedItem item, boolean isFromList) {
        if (item == null || item.essay == null) {
            return;
        }
        final Essay essay = item.essay;
        boolean isPinned = essay.pinned;
        boolean isSelf;
        // The user counts as self when the essay's userId is non-zero and equals the signed-in
        // user id; otherwise the isFromList flag decides, so from a list every essay is treated as
        // self. Example: userId 0 with isFromList false gives false.
        if (0 != essay.userId && essay.userId == SpipeDataManager.getInstance().getUserId()) {
            isSelf = true;
        } else {
            isSelf = isFromList;
        }

        MoreActionDialog moreActionDialog = new MoreActionDialog(context,
                R.style.more_action_dialog);
        MoreActionDialog.ActionListener listener = new MoreActionListener(this, essay, item);

        // imageType is 2 for video, 1 when either the large or the middle image exists, and 0
        // otherwise; a video with images still gets 2 because the video check comes first.
        int imageType = 0;
        if (essay.isVideo)//是否是视频
        {
            imageType = 2;
        } else if (essay.largeImage != null ||essay.middleImage != null) {
            imageType = 1;
        }

        moreActionDialog.setOptions(isSelf, isPinned, false, imageType, listener);
        // The context is cast to Activity, so this path needs the holder to hold an Activity
        // context; the launcher shows the dialog built above, and a successful share bumps the
        // count through ShareCountListener.
        new EssayShareLauncher((Activity)context, this.essay, "", new ShareCountListener(this))
                .showShareDialog(moreActionDialog);
        // onTrack is empty here; a subclass can override it to log that the dialog opened.
        onTrack(this.context, this.pageName);

        if (this.essay.isVideo) {
            EventBus.getDefault().post(new BlankAction());
        }
    }

    /**
     * Without a feed callback this does nothing and logs nothing; otherwise the detail event is
     * logged before the item is selected. scrollToBottom is true from the comment count area and
     * false from the root view.
     */
    final void openDetail(FeedItem item, boolean scrollToBottom) {
        if (feedListener == null) {
            return;
        }
        EventLogger.onEvent(context, pageName, "detail");
        feedListener.setItemSelected(item, scrollToBottom);
    }

    @Override
    public void onUnbind() {
    }


    /**
     * Formats all three counts with ViewUtils.formatCount, whereas bind writes the raw comment
     * count with String.valueOf.
     */
    public void setCounts(int diggCount, int buryCount, int commentCount) {
        diggView.setText(ViewUtils.formatCount(diggCount));
        buryView.setText(ViewUtils.formatCount(buryCount));
        commentCountView.setText(ViewUtils.formatCount(commentCount));
    }

    /**
     * Hook called from showMoreActions with the context and page name; it does nothing by default.
     */
    protected void onTrack(Context c, String eventName) {

    }


    /**
     * A null item or essay hides the whole footer; otherwise the footer is made visible again,
     * which undoes a hide left on a reused view by an earlier bind.
     */
    public void bind(FeedItem item, boolean isFromList) {
        if (item == null || item.essay == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final Essay essay = item.essay;
        this.essay = essay;
        diggBuryController.bindItem(essay);
        commentCountView.setText(String.valueOf(essay.commentCount));
        moreActionView.setText(String.valueOf(essay.getShareCount()));
        // The selected state is cleared as well as set, so a reused view does not keep it from an
        // essay that had hot comments.
        if (essay.hasHotComments) {
            commentCountView.setSelected(true);
        } else {
            commentCountView.setSelected(false);
        }

        // One listener serves both the comment and the more-action areas, and it tells them apart
        // by view id.
        View.OnClickListener footerListner = new FooterClickListener(this, item, isFromList);
        commentLayout.setOnClickListener(footerListner);
        moreActionLayout.setOnClickListener(footerListner);
        // A tap anywhere else on the footer opens detail without scrolling.
        rootView.setOnClickListener(new DetailClickListener(this, item));
    }


    @Override
    public void onShow() {
    }

    /**
     * Records an impression for the essay from the last bind, stamped with the current time in
     * milliseconds.
     */
    @Override
    public void onHide() {
        ImpressionTracker tracker = ImpressionTracker.getInstance();
        tracker.trackGroupImpression(context, this.essay, System.currentTimeMillis(), false);
    }


}
