/*
 * Runs the "share when favoriting" flow: after a pinned item is favorited, it either asks the
 * user, prompts for login, or posts the item to the user's bound social platforms. favorite()
 * picks the path from AppConfig flags. The dialog listeners update the share-when-favor flag and
 * call shareOrLogin. That call posts right away through shareToPlatforms, or stores the item as
 * pending and starts login with a request code that onLoginResult later maps back to a repin, dig
 * or comment share. The posting thread reports back through the WeakHandler to handleMsg, which
 * shows success or failure toasts.
 */
package com.ss.android.essay.base.share.essay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.MediaItem;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.PostMessageThread;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteShare implements WeakHandler.HandlerCallback
{
    final AppConfig appConfig;
    final Context context;
    /**
     * Snapshot taken at construction and used only for the names in the success toast;
     * shareToPlatforms reads the session's platforms afresh.
     */
    private ChannelInfo[] shareChannels;
    /**
     * Together with pendingGroupId, this is written by shareOrLogin before login and read by
     * onLoginResult; it is not cleared afterwards.
     */
    private MediaItem pendingItem;
    private long pendingGroupId;
    private final ActivityHost host;
    private final SpipeDataManager sessionManager;

    /**
     * Whether or not notify when an automatic share succeeds
     */
    private final boolean notifyOnSuccess;
    /**
     * Delivers the posting thread's result messages to handleMsg on this object.
     */
    private final WeakHandler handler = new WeakHandler(this);
    
    public FavoriteShare(Context context, ActivityHost host, AppConfig appConfig, boolean notifyOnSuccess) {
        this.context = context;
        this.host = host;
        this.appConfig = appConfig;
        this.notifyOnSuccess = notifyOnSuccess;
        sessionManager = SpipeDataManager.getInstance();
        setChannels(sessionManager.getPlatforms());
    }
    
    /**
     * Only these two names are mapped; any other platform name gives null.
     */
    private String mapPlatformName(String platform) {
        String ret = null;
        if ("sina_weibo".equals(platform))
            ret = "sinaweibo";
        else if ("qq_weibo".equals(platform))
            ret = "txweibo";
        return ret;
    }
    
    /**
     * Uses the same exclusion rule as shareToPlatforms (unbound, qzone, weixin, kaixin, renren,
     * mobile) but over the constructor snapshot, and returns localized display names instead of
     * ids.
     */
    private ArrayList<String> getSharePlatformNames() {
        ArrayList<String> ret = new ArrayList<String>();
        for (ChannelInfo channel : shareChannels)
        {
            if (channel.bound && !"qzone_sns".equals(channel.name) && !"weixin".equals(channel.name)
                    && !"kaixin_sns".equals(channel.name) && !"renren_sns".equals(channel.name)
                    && !"mobile".equals(channel.name))
                ret.add(context.getString(channel.nameResId));
        }
        return ret;
    }
    
    private void showToastRes(int iconResId, int stringResId) {
        ViewUtils.showToast(context, stringResId);
    }

    /**
     * The positive button opens the login screen; the negative button only dismisses the dialog.
     */
    public static void showLoginPrompt(Context context)
    {
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.ss_hint_login_when_favor);
        builder.setPositiveButton(R.string.ss_hint_login_when_favor_confirm, new LoginClickListener(context));
        builder.setNegativeButton(R.string.ss_hint_login_when_favor_cancel, null);
        builder.show();
    }
    
    /**
     * Maps the error code in arg1 to a message; codes not listed keep the "unknown" text. Code 105
     * also refreshes the session. Code 108 syncs the session and, when obj is a String, checks it
     * for expired platforms. The toast is skipped for automatic shares or when the view is gone.
     */
    private void handleSendFailure(Message msg, boolean autoShare) {
        int errorRes = R.string.ss_send_fail_unknown;
        switch (msg.arg1) {
            case 105:
                if (sessionManager != null)
                    sessionManager.refreshSession();
                errorRes = R.string.ss_send_fail_session_expire;
                break;
            case 12:
                errorRes = R.string.ss_send_fail_no_connection;
                break;
            case 108:
                if (sessionManager != null) {
                    sessionManager.syncCurrentSession(context);
                    if ((msg.obj != null) && (msg.obj instanceof String))
                        sessionManager.checkExpiredPlatforms((String)(msg.obj), context);
                }
                errorRes = R.string.ss_send_fail_session_expire;
                break;
            case 14:
                errorRes = R.string.ss_send_fail_network_timeout;
                break;
            case 15:
                errorRes = R.string.ss_send_fail_network_error;
                break;
        }

        if (host.isViewValid() && !autoShare)
            showToastRes(R.drawable.ic_toast_post_fail, errorRes);
    }

    /**
     * Confirming turns share-when-favor on and shares in forward mode; cancelling turns it off.
     */
    private void showShareConfirm(final MediaItem mediaItem, final long groupId) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setMessage(R.string.ss_hint_share_when_favor);
        builder.setPositiveButton(R.string.ss_label_share_when_favor_confirm, new ShareConfirmListener(this, mediaItem, groupId));
        builder.setNegativeButton(R.string.ss_label_share_when_favor_cancel, new ShareCancelListener(this));
        builder.show();
    }

    /**
     * Request codes: 1004 for forward (repin), 1006 for dig, 1005 otherwise; forward wins over
     * dig. When the host is a Fragment that is not added, the item is still stored as pending but
     * login is not started.
     */
    final void shareOrLogin(MediaItem mediaItem, long groupId, boolean forwardWhenNoItemFavorite, boolean doDig) {
        if (sessionManager.hasBoundPlatform())
            shareToPlatforms(mediaItem, groupId, forwardWhenNoItemFavorite, doDig);
        else {
            pendingItem = mediaItem;
            pendingGroupId = groupId;
            Intent i = new Intent(context, EssayLoginActivity.class);
            int requestCode = 1005;
            if (forwardWhenNoItemFavorite)
                requestCode = 1004;
            else if (doDig)
                requestCode = 1006;
            if (!(host instanceof Fragment) || ((Fragment)host).isAdded())
                host.startActivityForResult(i, requestCode);
        }
    }

    /**
     * Returns early if the view is gone, and stays silent for automatic shares unless
     * notifyOnSuccess is set. For example, the names ["A","B"] become A + delimiter + B, formatted
     * into the success pattern; an empty list shows the plain success text.
     */
    private void showSendSuccess(boolean autoShare) {
        if (host == null || !host.isViewValid())
            return;
        
        ArrayList<String> platformNames = getSharePlatformNames();
        if (autoShare && !notifyOnSuccess)
            return;
        else if (platformNames.isEmpty())
            ViewUtils.showToast(context, R.string.ss_send_success);
        else {
            StringBuffer str = new StringBuffer();
            str.append(platformNames.get(0));
            for (int i = 1; i < platformNames.size(); i++) {
                str.append(context.getString(R.string.ss_send_success_delimiter));
                str.append(platformNames.get(i));
            }
            String showStr = String.format(context.getString(R.string.ss_send_success_pattern), str);
            ViewUtils.showToast(context, showStr);
        }
    }

    /**
     * Scans from the end and removes only the last "qzone_sns" entry, then stops; the other
     * entries keep their order. For example, [a, qzone_sns, b] becomes [a, b].
     */
    private void setChannels(ChannelInfo[] channels)
    {
        ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>(Arrays.asList(channels));
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if ("qzone_sns".equals(((ChannelInfo)list.get(i)).name))
            {
                list.remove(i);
                break;
            }
        }
        shareChannels = new ChannelInfo[list.size()];
        this.shareChannels = ((ChannelInfo[])list.toArray(shareChannels));
    }

    /**
     * Returns silently unless there is an item and the user is logged in.
     */
    private void shareToPlatforms(MediaItem mediaItem, long groupId, boolean forwardWhenNoItemFavorite, boolean doDig)
    {
        if (mediaItem == null)
            return;
        if ((sessionManager == null) || (!sessionManager.isLogin()))
            return;
        List<String> platforms = new ArrayList<String>();
        StringBuilder platformsStrBuilder = new StringBuilder();
        // Builds both the list of platform ids and a comma-joined string of mapped codes. For
        // example, bound sina_weibo and qq_weibo give "sinaweibo,txweibo".
        for (ChannelInfo info : sessionManager.getPlatforms())
        {
            if ((!info.bound) || ("qzone_sns".equals(info.name)) 
                    || ("weixin".equals(info.name))
                    || ("kaixin_sns".equals(info.name)) || ("renren_sns".equals(info.name)) 
                    || ("mobile".equals(info.name)))
                continue;
            
            platforms.add(info.name);
            if (platformsStrBuilder.length() == 0) {
                platformsStrBuilder.append(mapPlatformName(info.name));
            } else {
                platformsStrBuilder.append(",");
                platformsStrBuilder.append(mapPlatformName(info.name));
            }
        }
        // Nothing is posted when no eligible platform is bound.
        if (platforms.isEmpty())
            return;
        
        // Forward takes priority and gives "repin"; otherwise doDig gives "digg", or "bury" if the
        // user buried the item; everything else gives "comment".
        String platformStr = forwardWhenNoItemFavorite ? "repin" : "comment";
        if (!forwardWhenNoItemFavorite && doDig) {
            platformStr = "digg";
            if (mediaItem.userBury)
                platformStr = "bury";
        }
        
        boolean isRepinOrDig = forwardWhenNoItemFavorite || doDig;
        boolean newConnection = NetworkUtils.isNetworkAvailable(context);
        // When offline, only a plain comment share shows a toast; repin and dig fail silently.
        if (!newConnection)
        {
            if (!isRepinOrDig)
                showToastRes(R.drawable.ic_toast_post_fail, R.string.ss_send_fail_no_connection);
            return;
        }

        // Post the message to the selected platforms
        String source = "client_share";
        // 101 is the same value that handleMsg, reading arg2, treats as an automatic share.
        int enableShareRepostByForward = 0;
        if (isRepinOrDig)
            enableShareRepostByForward = 101;
        
        PostMessageThread postThread = 
                new PostMessageThread(context, handler, platforms, null, mediaItem, groupId, platformStr, true, 
                enableShareRepostByForward, 0L, platformsStrBuilder.toString(), appConfig.getAppName(), source);
        postThread.start();
        // Logs a separate event only for the two weibo platforms.
        for (String platform : platforms) {
            if (StringUtils.equal(platform, "sina_weibo"))
                EventLogger.onEvent(context, "xiangping", "fav_share_to_sina_weibo", mediaItem.remoteId, 0L);
            else if (StringUtils.equal(platform, "qq_weibo"))
                EventLogger.onEvent(context, "xiangping", "fav_share_to_qq_weibo", mediaItem.remoteId, 0L);
        }
    }

    /**
     * Returns true when a pending item exists and the code is one that shareOrLogin uses; the
     * codes map back to the same forward/dig flags.
     */
    public boolean onLoginResult(int requestCode)
    {
        boolean ret = true;
        if (pendingItem == null)
            ret = false;
        else if (requestCode == 1005)
            shareToPlatforms(pendingItem, pendingGroupId, false, false);
        else if (requestCode == 1004)
            shareToPlatforms(pendingItem, pendingGroupId, true, false);
        else if (requestCode == 1006)
            shareToPlatforms(pendingItem, pendingGroupId, false, true);
        else
            ret = false;
        return ret;
    }

    /**
     * Ignores items that are null or not pinned. The checks run in order: share-when-favor first;
     * then a one-time login prompt if login was requested and the user is logged out; otherwise a
     * one-time share confirm. Once the login prompt has been shown, a logged-out call with isLogin
     * returns false without reaching the share confirm. Returns true only when one of the one-time
     * dialogs is shown.
     */
    public boolean favorite(MediaItem mediaItem, long groupId, boolean isLogin)
    {
        if (mediaItem == null || !mediaItem.pinned)
            return false;
        
        if (appConfig.isShareWhenFavor()) {
            EventLogger.onEvent(context, "xiangping", "favorite_forward");
            if (sessionManager.hasBoundPlatform())
                shareOrLogin(mediaItem, groupId, true, false);
            else
                showShareConfirm(mediaItem, groupId);
        } else if (isLogin && !sessionManager.isLogin()) {
            if (!appConfig.hasShowLoginDlgWhenFavor()) {
                appConfig.setHasShowLoginDlgWhenFavor(true);
                showLoginPrompt(context);
                return true;
            }
        } else if (!appConfig.isShareFavorShowed()) {
            appConfig.setShareFavorShowed(context, true);
            showShareConfirm(mediaItem, groupId);
            return true;
        }
        return false;
    }
    
    /**
     * Same as the full overload with group id 0.
     */
    public boolean favorite(final MediaItem mediaItem, final boolean isLogin) {
        return favorite(mediaItem, 0L, isLogin);
    }

    /**
     * Ignores messages once the host is inactive. 1009 means success and 1010 means failure. On
     * success, a Comment in obj together with arg1 108 triggers an expired-platform check using
     * the comment's share URL.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!host.isActive())
            return;

        boolean autoShare = msg.arg2 == 101;
        switch (msg.what) {
            case 1009:
                if (host.isViewValid()) {
                    showSendSuccess(autoShare);
                    Comment comment = null;
                    if ((msg.obj != null) && (msg.obj instanceof Comment))
                        comment = (Comment)msg.obj;

                    if ((comment != null) && (sessionManager != null) && 
                            (msg.arg1 == 108))
                        sessionManager.checkExpiredPlatforms(comment.shareUrl, context);
                }
                break;
            case 1010:
                handleSendFailure(msg, autoShare);
                break;
        }
    }
}
