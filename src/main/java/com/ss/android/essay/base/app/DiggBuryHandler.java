/*
 * Reacts to a digg or bury on a feed item by logging analytics events, playing the matching exit
 * animation and sending a timestamped web event with the updated count. The base
 * DiggBuryController supplies mItem, mContext and the two buttons. This class overrides its
 * state-change and text-update hooks, and updateButtonText writes the formatted counts back onto
 * the buttons.
 */
package com.ss.android.essay.base.app;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.sdk.view.ActionAnimView;

public class DiggBuryHandler extends DiggBuryController
{
	/**
	 * detailMode chooses detail_ or list_ event labels. A non-empty eventSource adds one extra
	 * event, but only for list actions on items without an activity.
	 */
	private boolean detailMode;
    private ActionAnimView upDiggAnim, downBuryAnim;
    private String eventSource;

    public DiggBuryHandler(Context ctx, AppData appData,
                           TextView diggBtn, TextView buryBtn, ActionAnimView upDiggAnim,
                           ActionAnimView downBuryAnim, boolean detailMode, String eventSource) {

        super(ctx, appData, true, diggBtn, buryBtn);
        this.upDiggAnim = upDiggAnim;
        this.downBuryAnim = downBuryAnim;
        this.detailMode = detailMode;
        this.eventSource = eventSource;
    }

	@Override
	protected boolean canPerformAction() {
		return false;
	}

	@Override
	protected void onButtonStateChanged(TextView diggButton, boolean digg) {
        // Only an Essay can carry an activity; any other item keeps act null and is logged with
        // the plain labels. Example: a list digg on an essay without an activity, with eventSource
        // "feed", logs (feed, digg) and then (xiangping, list_digg, remoteId, 0).
        ActivityItem act = null;
        if (mItem instanceof Essay)
        {
        	act = ((Essay) mItem).activity;
        }

        AppData appData = AppData.initAdSdkIfNeeded();
	    if (digg) {
	        if (detailMode) {
	            if (act == null) {
	                EventLogger.onEvent(mContext, "xiangping", "detail_digg", mItem.remoteId, 0);
                } else {
                    EventLogger.onEvent(mContext, "activities_xiangping", "detail_digg", mItem.remoteId, 0);
                }
	        } else {
	            if (act == null) {
	                if (!StringUtils.isEmpty(eventSource)) {
	                    EventLogger.onEvent(mContext, eventSource, "digg");
	                }
	                EventLogger.onEvent(mContext, "xiangping", "list_digg", mItem.remoteId, 0);
                } else {
                    EventLogger.onEvent(mContext, "activities_xiangping", "list_digg", mItem.remoteId, 0);
                }
	        }
	        if (upDiggAnim != null)
	            upDiggAnim.playExitAnimation();

	        // The count sent is read from mItem at this point, so it is whatever value the
	        // controller holds after the state change.
	        appData.dispatchWebEventWithTime("user_action:digg", mItem.remoteId, mItem.diggCount);
	    } else {
	        if (detailMode) {
	            if (act == null) {
	                EventLogger.onEvent(mContext, "xiangping", "detail_bury", mItem.remoteId, 0);
                } else {
                    EventLogger.onEvent(mContext, "activities_xiangping", "detail_bury", mItem.remoteId, 0);
                }
	        } else {
	            if (act == null) {
	                if (!StringUtils.isEmpty(eventSource)) {
	                    EventLogger.onEvent(mContext, eventSource, "bury");
	                }
	                EventLogger.onEvent(mContext, "xiangping", "list_bury", mItem.remoteId, 0);
                } else {
                    EventLogger.onEvent(mContext, "activities_xiangping", "list_bury", mItem.remoteId, 0);
                }
	        }
	        if (downBuryAnim != null)
	            downBuryAnim.playExitAnimation();
	        appData.dispatchWebEventWithTime("user_action:bury", mItem.remoteId, mItem.buryCount);
	    }
	}

	@Override
	protected void updateButtonText() {
		mDiggView.setText(ViewUtils.formatCount(mItem.diggCount));
		mBuryView.setText(ViewUtils.formatCount(mItem.buryCount));
	}
}
