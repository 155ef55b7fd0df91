/*
 * Receives player callbacks for a VideoContentViewHolder and turns them into event logs, share
 * launches and player commands. Each callback reads the owner's essay, feed item, context,
 * playController and controller when it runs, so it sees the holder's current binding; the logged
 * essay id falls back to 0 when no essay is set. Play and pause are logged only in float mode, and
 * replay is logged under one of two categories before playback restarts. Full-screen changes go to
 * the play controller when one exists.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.app.Activity;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.popup.ExposedRefAction;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.essay.base.share.essay.EssayShareLauncher;
import com.ss.android.essay.base.video.ControllerCallback;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.qq.QqShareHelper;

import de.greenrobot.event.EventBus;

/***
 * video action event callback
 *
 */
class VideoActionListener implements ControllerCallback
{
	/**
	 * Holder whose fields every callback reads; ShareResultListener also reaches its context
	 * through this field.
	 */
	final VideoContentViewHolder owner;

	VideoActionListener(VideoContentViewHolder owner)
	{
		this.owner = owner;
	}
    @Override
    public void onPlayStart() {
        if (owner.playController.isFloatMode()) {
            long essayId = owner.essay != null ? owner.essay.remoteId : 0;
            EventLogger.onEvent(owner.context, "ac_little_video", "play", essayId, 0);
        }
    }

	/**
	 * Logs the share event, then maps shareTo to a target: 0 weixin, 1 weixinMoments, 2 qq, 3
	 * weibo, 4 qzone, 5 tencentWeibo; any other value is logged but shares nothing. For 0, 1, 2
	 * and 4 it first checks that the needed app is installed, and if it is not, it shows a toast
	 * instead of sharing.
	 */
	@Override
	public void onShareTo(int shareTo)
	{
        long essayId = owner.essay != null ? owner.essay.remoteId : 0;
        EventLogger.onEvent(owner.context, "ac_video_full_screen_share", "share", essayId, 0);
		// The owner's context is cast to Activity, so it must be one; a failed share shows a toast
		// through ShareResultListener.
		EssayShareLauncher shareLauncher = new EssayShareLauncher((Activity)owner.context,owner.essay, "", new ShareResultListener(this));
		if(0 == shareTo)
		{
            if (!UrlUtils.isWeixinInstalled(this.owner.context)) {
                Toast.makeText(owner.context,R.string.login_no_weixin_app_toast,Toast.LENGTH_SHORT).show();
            } else {
                shareLauncher.shareDirectly(ShareTargetTypes.weixin);
            }
		}
		//wechat timeline
		else if(1 == shareTo)
		{
            if (!UrlUtils.isWeixinInstalled(this.owner.context)) {
                Toast.makeText(owner.context,R.string.login_no_weixin_app_toast,Toast.LENGTH_SHORT).show();
            } else {
                shareLauncher.shareDirectly(ShareTargetTypes.weixinMoments);
            }
		}
		else if(2 == shareTo )
		{
            if (!QqShareHelper.isQqInstalled(this.owner.context)) {

                Toast.makeText(owner.context,R.string.toast_qq_not_install,Toast.LENGTH_SHORT).show();

            } else {
                shareLauncher.shareDirectly(ShareTargetTypes.qq);
            }
		}
		// Qzone
		else if(4 == shareTo )
		{
            if(!QqShareHelper.isQqInstalled(this.owner.context)) {
                Toast.makeText(owner.context,R.string.toast_qq_not_install,Toast.LENGTH_SHORT).show();
            } else {
                shareLauncher.shareDirectly(ShareTargetTypes.qzone);
            }
		}
		else if(5 == shareTo )
		{
			shareLauncher.shareDirectly(ShareTargetTypes.tencentWeibo);
		}
		else if( 3 == shareTo)
		{
			shareLauncher.shareDirectly(ShareTargetTypes.weibo);
		}
	}

    @Override
    public void onPlayPause() {
        if (owner.playController.isFloatMode()) {
            long essayId = owner.essay != null ? owner.essay.remoteId : 0;
            EventLogger.onEvent(owner.context, "ac_little_video", "pause", essayId, 0);
        }
    }

    /**
     * With no play controller, replay is logged under the play-over category and play is skipped,
     * but the owner's controller still shows its controls.
     */
    @Override
	public void onReplay()
	{
        long essayId = owner.essay != null ? owner.essay.remoteId : 0;
        if (owner.playController != null && owner.playController.isFloatMode()) {
            EventLogger.onEvent(owner.context, "ac_little_video", "replay", essayId, 0);
        } else {
            EventLogger.onEvent(owner.context, "ac_play_video_over", "replay", essayId, 0);
        }
		VideoPlayController playController = owner.playController;
		if(null != playController)
		{
			playController.play();
		}
		owner.controller.showControls();
	}

	/**
	 * Without a feed item nothing is logged or posted; otherwise an ExposedRefAction carrying the
	 * item goes to the default EventBus.
	 */
	@Override
	public void onShare()
	{
		if(null == owner.feedItem)
		{
			return;
		}
        long essayId = owner.essay != null ? owner.essay.remoteId : 0;
        EventLogger.onEvent(owner.context, "ac_play_video_over", "share", essayId, 0);
		EventBus.getDefault().post(new ExposedRefAction(owner.feedItem));
	}

    /**
     * Both full-screen callbacks return early when there is no play controller; entering also
     * tracks the change first, while exiting does not.
     */
    @Override
    public void onEnterFullScreen(){
        if(null == owner.playController)
        {
            return;
        }
        // The full-screen button: logged, then the player enters full screen.
        owner.trackFullScreen();
        owner.playController.enterFullScreen();
    }
    @Override
    public void onExitFullScreen(){
        if(null == owner.playController)
        {
            return;
        }
        owner.playController.exitFullScreen();
    }


}
