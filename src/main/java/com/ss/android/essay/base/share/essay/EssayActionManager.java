/*
 * Handles the quick actions a feed essay offers: report, a listener callback, favorite toggling
 * and copying text to the clipboard. onActionSelected picks the action by its negative code after
 * a notice may block unshareable essays. Toggling flips the pinned flag, sends the matching action
 * through DiggBuryController, adjusts the repin count and updates the cached essay. Newly
 * favorited essays then go to FavoriteShare.
 */
package com.ss.android.essay.base.share.essay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.sdk.activity.report.BaseReportActivity;
import com.ss.android.sdk.app.DiggBuryController;

import java.util.List;

public class EssayActionManager {
    private ActionListener listener;
    /**
     * Set by onActionSelected for every action it handles, then read and cleared by copyEssayText.
     */
    private Essay currentEssay;
    private int position = -1;
    final FavoriteShare shareHelper;
    private DiggBuryController shareHandler;
    private AppData app;
    private Context context;

    public EssayActionManager(Activity activity, ActivityHost host) {
        this.context = activity;
        this.app = AppData.initAdSdkIfNeeded();
        this.shareHelper = new FavoriteShare(activity, host, this.app, true);
        this.shareHandler = new DiggBuryController(activity, this.app, null, null);
    }

    private void reportEssay(Essay essay) {
        if(essay != null) {
            // Reason options are stored on the app data before the report screen opens;
            // bundle_type 3 and the essay's remote id go as extras.
            List<BaseReportActivity.ReasonItem> reasons = BaseReportActivity.buildReasonItems(this.context, BaseReportActivity.reasonTitleIds, BaseReportActivity.reasonValues);
            this.app.setReportOptionList(reasons);
            Intent intent = new Intent(this.context, ReportActivity.class);
            intent.putExtra("bundle_id", essay.remoteId);
            intent.putExtra("bundle_type", 3);
            this.context.startActivity(intent);
        }

    }

    /**
     * Returns true only for action -2, after showing the favorite notice; any other code shows
     * nothing and returns false, so the caller goes on with it.
     */
    private boolean showSafeContentNotice(Essay essay, int action) {
        boolean shown = false;
        switch (action) {
        case -2:
            Toast.makeText(this.context, R.string.ugc_safe_content_fav_notice, 0).show();
            shown = true;
        default:
            return shown;
        }
    }

    void copyEssayText() {
        Essay essay = this.currentEssay;
        // Cleared before use, so a stored essay is copied at most once; a second call with nothing
        // new stored does nothing.
        this.currentEssay = null;
        if(essay != null) {
            String tipStr = "";
            // The tap-image tip is added only when a large or middle image is valid; otherwise the
            // pattern gets an empty string in its place.
            if(essay.largeImage != null && essay.largeImage.isValid() || essay.middleImage != null && essay.middleImage.isValid()) {
                tipStr = this.context.getString(R.string.tip_click_image);
            }

            String highTitle = this.context.getString(R.string.clip_title);
            String content = String.format(this.context.getString(R.string.quickaction_copy_pattern), essay.content, tipStr, essay.shareUrl);
            ClipboardUtils.copyText(this.context, highTitle, content);
            ViewUtils.showToast(this.context, R.string.toast_copy);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void onActionSelected(FeedItem item, int action) {
        if(item != null && item.essay != null) {
            Essay essay = item.essay;
            // For an essay that cannot be shared, only action -2 is stopped by the notice; -5, -4,
            // -3 and -1 still run.
            if(!essay.canShare && this.showSafeContentNotice(essay, action)) {
                ;
            } else {
                // Stored before the switch so copyEssayText and the -2 event can read it.
                this.currentEssay = essay;
                switch(action) {
                case -5:
                    this.reportEssay(essay);
                    break;
                case -4:
                    if(this.listener != null) {
                        this.listener.onItemAction(item);
                    }
                    break;
                case -3:
                    this.toggleFavorite(item);
                    break;
                case -2:
                    EventLogger.onEvent(this.context, "favorite", "essay", this.currentEssay.remoteId, 0L);
                    this.toggleFavorite(item);
                    break;
                case -1:
                    this.copyEssayText();
                    EventLogger.onEvent(this.context, "xiangping", "copy_share");
                default:
                }
            }
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public boolean shareEssay(FeedItem item) {
        // Returns false for a null item or essay, or for an unpinned essay; a pinned one is passed
        // to FavoriteShare.favorite with true and that result is returned.
        return item != null && item.essay != null?(item.essay.pinned?this.shareHelper.favorite(item.essay, true):false):false;
    }

    public DiggBuryController getShareHandler() {
        return this.shareHandler;
    }

    public void toggleFavorite(FeedItem item) {
        if(item != null && item.essay != null) {
            Essay essay = item.essay;
            // Pinned is flipped first, and every later step reads the new value.
            essay.pinned = !essay.pinned;
            essay.updateTime = System.currentTimeMillis() / 1000L;
            if(essay.pinned) {
                EventLogger.onEvent(this.context, "xiangping", String.format("%s_favorite", new Object[]{"list"}));
            }

            if(this.shareHandler != null) {
                int action;
                if(essay.pinned) {
                    // Action 4 is sent when the essay is now pinned and 5 when unpinned, with the
                    // same trailing argument 3 in both cases.
                    action = 4;
                } else {
                    action = 5;
                }

                this.shareHandler.performActionFull(action, essay, 0L, null, true, 3);
            }

            if(essay.pinned) {
                ViewUtils.showToast(this.context, R.string.toast_favored, 17);
            } else {
                ViewUtils.showToast(this.context, R.string.toast_unfavored, 17);
            }

            if(essay.pinned) {
                ++essay.repinCount;
            } else {
                --essay.repinCount;
                // The count never drops below zero: unpinning at 0 gives -1, which is reset to 0.
                if(essay.repinCount < 0) {
                    essay.repinCount = 0;
                }
            }

            AppData.initAdSdkIfNeeded().updateCachedEssay(essay);
            if(essay.pinned) {
                this.shareEssay(item);
            }
        }

    }

    public boolean checkShareEnabled(int code) {
        return this.shareHelper.onLoginResult(code);
    }

    /**
     * Implemented by callers that want action -4; it receives the whole feed item.
     */
    public interface ActionListener {
        void onItemAction(FeedItem item);
    }
}
