/*
 * Binds a MediaItem to a pair of digg and bury TextViews, updates their counts and selection
 * locally on click, and reports the action to the server. A click reaches onActionClicked through
 * the two listeners. If the user has already voted, the click only shows a hint. Otherwise
 * diggOrBury sets the item's flag and count, redraws, and calls performActionFull, which notifies
 * mAppCallback and starts an ActionThread with mHandler. Replies come into handleMsg and pass
 * through handleActionResult, which may show a send-result toast, save settings and merge server
 * counts back into the item.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.model.ShareCard;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiggBuryController implements WeakHandler.HandlerCallback
{
    /**
     * Created with this controller as its callback and handed to every ActionThread started by the
     * instance methods.
     */
    protected final Handler mHandler = new WeakHandler(this);
    protected final Context mContext;
    protected final AppConfig mAppCallback;

    protected final View.OnClickListener mDiggClickListener = new DiggClickListener(this);
    protected final View.OnClickListener mBuryClickListener = new BuryClickListener(this);

    /** UI **/
    protected TextView mDiggView;
    protected TextView mBuryView;

    /**
     * Each format string takes one integer, the count. The done variants are used for the button
     * the user has already chosen.
     */
    String mDiggFormat;
    String mDiggDoneFormat;
    String mBuryFormat;
    String mBuryDoneFormat;

    protected MediaItem mItem;
    protected long groupId;
    /**
     * Weak, so the controller does not keep the Activity alive. It is set only when a view
     * constructor receives an Activity, and it is used only for the expired-platform check.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * When true, refreshButtons leaves the enabled state alone and changes only text and
     * selection.
     */
    protected boolean buttonsLocked;

    /**
     * Non-null only when built from a CommentHostActivity; showHint then shows its tip instead of
     * a toast.
     */
    protected CommentHostActivity mHintHost;

    /**
     * Minimal constructor. The views, formats, mActionHelper and allowedPlatforms stay null. As a
     * result refreshButtons returns early, channel filtering is skipped and handleActionResult
     * never saves settings.
     */
    public DiggBuryController(Context context, final AppConfig appCallback)
    {
        buttonsLocked = false;
        mContext = context.getApplicationContext();
        mAppCallback = appCallback;
    }

    /**
     * Format strings are read from the passed context, not the application context. A null view is
     * allowed and simply gets no listener.
     */
    public DiggBuryController(Context context, final AppConfig appCallback, final TextView digg, final TextView bury)
    {
        buttonsLocked = false;
        if (context instanceof CommentHostActivity)
            mHintHost = (CommentHostActivity)context;
        else
            mHintHost = null;
        mContext = context.getApplicationContext();
        if (context instanceof Activity)
            mActivityRef = new WeakReference<Activity>((Activity)context);
        mActionHelper = SpipeDataManager.getInstance();
        mAppCallback = appCallback;
        mDiggView = digg;
        mBuryView = bury;
        mItem = null;
        if (mDiggView != null)
            mDiggView.setOnClickListener(mDiggClickListener);
        if (mBuryView != null)
            mBuryView.setOnClickListener(mBuryClickListener);
        mDiggFormat = context.getString(R.string.ss_action_digg_fmt);
        mBuryFormat = context.getString(R.string.ss_action_bury_fmt);
        mDiggDoneFormat = context.getString(R.string.ss_action_digg_done_fmt);
        mBuryDoneFormat = context.getString(R.string.ss_action_bury_done_fmt);
        initPlatforms();
    }

    /**
     * Same as the previous constructor, except that buttonsLocked ends up as the locked argument.
     */
    public DiggBuryController(Context context, final AppConfig appCallback, final boolean locked, final TextView digg, final TextView bury)
    {
        buttonsLocked = false;
        if (context instanceof CommentHostActivity)
            mHintHost = (CommentHostActivity)context;
        else
            mHintHost = null;
        mContext = context.getApplicationContext();
        if (context instanceof Activity)
            mActivityRef = new WeakReference<Activity>((Activity)context);
        mActionHelper = SpipeDataManager.getInstance();
        mAppCallback = appCallback;
        mDiggView = digg;
        mBuryView = bury;
        mItem = null;
        buttonsLocked = locked;
        if (mDiggView != null)
            mDiggView.setOnClickListener(mDiggClickListener);
        if (mBuryView != null)
            mBuryView.setOnClickListener(mBuryClickListener);
        mDiggFormat = context.getString(R.string.ss_action_digg_fmt);
        mBuryFormat = context.getString(R.string.ss_action_bury_fmt);
        mDiggDoneFormat = context.getString(R.string.ss_action_digg_done_fmt);
        mBuryDoneFormat = context.getString(R.string.ss_action_bury_done_fmt);
        initPlatforms();
    }

    /**
     * Sends a share-card action with a null handler instead of mHandler. It does nothing when card
     * is null, when the action id has no name, or when no network is available.
     */
    public static void sendAction(Context context, final ShareCard card, int action)
    {
        if (card != null)
        {
            String s = SpipeDataManager.getActionName(action);
            if (!StringUtils.isEmpty(s))
            {
                boolean flag = NetworkUtils.isNetworkAvailable(context);
                if (flag)
                {
                    long l = System.currentTimeMillis();
                    (new ActionThread(context, null, s, l, card, 2)).start();
                }
            }
        }
    }
    /**
     * Empty hook that diggOrBury calls with the chosen view, passing true for digg and false for
     * bury, before the redraw.
     */
    protected void onButtonStateChanged(TextView view, boolean clicked)
    {

    }

    /**
     * Whitelist of the two channel names that performActionWithText keeps; channels with any other
     * name are removed.
     */
    private void initPlatforms()
    {
        allowedPlatforms = new HashSet<String>();
        allowedPlatforms.add("sina_weibo");
        allowedPlatforms.add("qq_weibo");
    }

    /**
     * The performAction overloads all end in performActionWithText, with defaults of group id 0,
     * no channels, notify true, offset 1 and empty text.
     */
    public void performAction(int i, final MediaItem item)
    {
        performActionWithList(i, item, 0L, null);
    }

    public void performActionWithList(int i, final MediaItem item, long l, final List<ChannelInfo> channels)
    {
        performActionFull(i, item, l, channels, true, 1);
    }

    public void performActionFull(int actionId, final MediaItem item, long groupId, final List<ChannelInfo> channels, boolean notify, int offset)
    {
        performActionWithText(actionId, item, groupId, channels, notify, offset, "");
    }

    /**
     * Returns early when the action id has no name or item is null. mAppCallback hears of the
     * action before the network check, so it is notified even offline, while the request is sent
     * only when a network is available.
     */
    public void performActionWithText(int actionId, final MediaItem item, long groupId, final List<ChannelInfo> channels, boolean notify, int offset, final String text)
    {
        String actionName = SpipeDataManager.getActionName(actionId);
        if (StringUtils.isEmpty(actionName) || item == null)
            return;
        // The same timestamp goes to onItemAction and to the ActionThread. handleActionResult
        // later hands data.createdAt to onItemActionUpdated.
        long createdAt = System.currentTimeMillis();
        if (mAppCallback != null && notify)
            mAppCallback.onItemAction(actionId, createdAt, item);
        // drop the channels whose platform is not in allowedPlatforms
        if (channels != null && channels.size() > 0 && allowedPlatforms != null)
        {
            // Removal edits the caller's list in place, so the caller sees the filtered channels
            // afterwards.
            for (Iterator<ChannelInfo> it = channels.iterator(); it.hasNext();)
            {
                ChannelInfo channelInfo = it.next();
                if (!allowedPlatforms.contains(channelInfo.name))
                    it.remove();
            }
        }
        if (NetworkUtils.isNetworkAvailable(mContext))
        {
            ActionThread actionThread = new ActionThread(mContext, mHandler, actionName, createdAt, item, groupId, channels, offset);
            actionThread.setSource(text);
            actionThread.start();
        }
    }

    public void performActionForText(int i, final MediaItem item, final String text)
    {
        performActionWithText(i, item, 0L, null, true, 1, text);
    }

    public void performBatchAction(int actionId, final List<? extends MediaItem> items)
    {
        performBatchActionWithList(actionId, items, null);
    }

    /**
     * Does nothing for an unnamed action or a null or empty list. Otherwise every item is reported
     * to mAppCallback with one shared timestamp, and all items are sent in a single ActionThread.
     */
    public void performBatchActionWithList(int actionId, final List<? extends MediaItem> items, final List<ChannelInfo> channels)
    {
        String actionName = SpipeDataManager.getActionName(actionId);
        if (!StringUtils.isEmpty(actionName) && items != null && !items.isEmpty())
        {
            long createdAt = System.currentTimeMillis();
            int count = items.size();
            // Testing mAppCallback in the loop condition skips the whole loop when it is null.
            for (int i = 0; i < count && mAppCallback != null ; i++)
            {
                mAppCallback.onItemAction(actionId, createdAt, (MediaItem)items.get(i));
            }
            if (NetworkUtils.isNetworkAvailable(mContext))
            {
                ActionThread actionThread = new ActionThread(mContext, mHandler, actionName, createdAt, items, channels);
                actionThread.start();
            }
        }
    }

    /**
     * Assumes mItem and both views are non-null, which refreshButtons checks first. At most one
     * button gets its done format, and digg wins if both flags are set. For example, userDigg with
     * 12 diggs formats mDiggDoneFormat with 12.
     */
    protected void updateButtonText()
    {
        String diggStr = mDiggFormat;
        String buryStr = mBuryFormat;
        if (mItem.userDigg)
            diggStr = mDiggDoneFormat;
        else if (mItem.userBury)
            buryStr = mBuryDoneFormat;
        mDiggView.setText(String.format(diggStr, new Object[] {
            Integer.valueOf(mItem.diggCount)
        }));
        mBuryView.setText(String.format(buryStr, new Object[] {
            Integer.valueOf(mItem.buryCount)
        }));
    }

    public void bindItem(final MediaItem item)
    {
        bindItemWithGroup(item, 0L);
    }

    /**
     * Binding also replaces the group id sent with later actions; bindItem uses 0.
     */
    public void bindItemWithGroup(final MediaItem item, final long gid)
    {
        mItem = item;
        groupId = gid;
        refreshDisplay();
    }

    /**
     * Applies the vote optimistically: the flag and count change and the buttons redraw before the
     * request goes out, with action id 1 for digg or 2 for bury and offset 3. It does not check
     * the existing flags; onActionClicked does. It is ignored when no item is bound.
     */
    public void diggOrBury(boolean dig)
    {

        if (mItem != null)
        {
            int actionId;
            if (dig)
            {
                actionId = 1;
                mItem.userDigg = true;
                mItem.diggCount++;
                onButtonStateChanged(mDiggView, true);
                EventLogger.onEvent(mContext, "xiangping", "digg");
            } else
            {
                actionId = 2;
                mItem.userBury = true;
                mItem.buryCount++;
                onButtonStateChanged(mBuryView, false);
                EventLogger.onEvent(mContext, "xiangping", "bury");
            }
            refreshDisplay();
            performActionFull(actionId, mItem, groupId, null, true, 3);
        }
    }

    protected void refreshDisplay()
    {
        refreshButtons(true);
    }

    /**
     * If userDigg is set, either button only refreshes and shows the digg hint; if userBury is
     * set, the same happens with the bury hint. Only an unvoted item takes the clicked choice.
     * refreshButtons gets canPerformAction(), so an override returning false leaves the text
     * unchanged.
     */
    public void onActionClicked(boolean digg)
    {
        if (mItem != null)
        {
            if (mItem.userDigg)
            {
                refreshButtons(canPerformAction());
                showHint(true);
            } else
            if (mItem.userBury)
            {
                refreshButtons(canPerformAction());
                showHint(false);
            } else
            {
                diggOrBury(digg);
            }
        }
    }

    /**
     * Hook; returning true here makes repeat clicks also redraw the button text.
     */
    protected boolean canPerformAction()
    {
        return true;
    }

    /**
     * Does nothing until an item and both views exist. The voted button is selected, and both
     * buttons are disabled once either vote exists. With no vote both are enabled, unless
     * buttonsLocked.
     */
    protected void refreshButtons(boolean updateText)
    {
        if (mItem == null || mDiggView == null || mBuryView == null)
            return;
        if (updateText)
            updateButtonText();
        boolean enable = false;
        mDiggView.setSelected(false);
        mBuryView.setSelected(false);
        if (mItem.userDigg)
            mDiggView.setSelected(true);
        else
        if (mItem.userBury)
            mBuryView.setSelected(true);
        else
            enable = true;
        if (!buttonsLocked)
        {
            mDiggView.setEnabled(enable);
            mBuryView.setEnabled(enable);
        }
    }

    /**
     * Ignores failures, null data or item, and keys whose action code is not positive.
     */
    void handleActionResult(boolean flag, ActionData data)
    {
        if (data == null || data.groupItem == null || !flag)
            return;
        int actionId = SpipeDataManager.getActionCode(data.key);
        if (actionId <= 0)
            return;
        boolean save = false;
        MediaItem mediaItem = data.groupItem;
        // Channel feedback runs only when the result carries channels. Visible results toast the
        // channels that succeeded. Priorities 105 and 108 only mark settings for saving, and 108
        // also runs the expired-platform check.
        if (data.groupItems != null && !data.groupItems.isEmpty())
        {
            if (data.visible)
            {
                // Names split from data.subtitle on commas are left out of the toast. For example,
                // subtitle "a" with channels a and b lists only b's label.
                Set platformSet = new HashSet();
                if (!StringUtils.isEmpty(data.subtitle))
                {
                    save = true;
                    String platforms[];
                    try
                    {
                        platforms = data.subtitle.split(",", -1);
                        if (platforms != null)
                            platformSet.addAll(Arrays.asList(platforms));
                    }
                    catch (Exception ex) { }
                    // The expired-platform check needs an Activity that is still referenced, is an
                    // ActivityHost and is active; otherwise it is skipped.
                    if (mediaItem != null && mActionHelper != null && mActivityRef != null && mActivityRef.get() != null
                            && mActivityRef.get() instanceof ActivityHost && ((ActivityHost)mActivityRef.get()).isActive())
                        mActionHelper.checkExpiredPlatforms(data.subtitle, mActivityRef.get());
                }
                StringBuffer buffer = new StringBuffer();
                boolean firstInfo = true;
                Iterator it = data.groupItems.iterator();
                while (it.hasNext())
                {
                    ChannelInfo channelInfo = (ChannelInfo)it.next();
                    if (!platformSet.contains(channelInfo.name))
                    {
                        // The delimiter goes only between labels, never before the first.
                        if (!firstInfo)
                        {
                            buffer.append(mContext.getString(R.string.ss_send_success_delimiter));
                        } else
                        {
                            firstInfo = false;
                        }
                        buffer.append(mContext.getString(channelInfo.nameResId));
                    }
                }

                // The toast still shows when every channel is left out, with an empty list in the
                // pattern.
                String successMsg = String.format(mContext.getString(R.string.ss_send_success_pattern), new Object[] {
                        buffer
                });
                ViewUtils.showToast(mContext, successMsg);
            } else
            if (data.priority == 105)
            {
                save = true;
            } else
            if (data.priority == 108)
            {
                if (mediaItem != null && mActionHelper != null && mActivityRef != null && mActivityRef.get() != null &&
                        !StringUtils.isEmpty(data.subtitle) && (mActivityRef.get() instanceof ActivityHost) && ((ActivityHost)mActivityRef.get()).isActive())
                    mActionHelper.checkExpiredPlatforms(data.subtitle, mActivityRef.get());
                save = true;
            }
            // Saves only when one of the branches above set save and mActionHelper exists.
            if (save && mActionHelper != null)
            {
                mActionHelper.saveSettings(mContext);
            }
        }
        // When data.enabled is false, the callback is told the update was not accepted and no
        // counts are merged.
        if (mAppCallback != null && !data.enabled)
        {
            mAppCallback.onItemActionUpdated(actionId, data.createdAt, mediaItem, false);
            return;
        }
        // Counts never go backwards. Digg, bury and like counts only rise to the server value, so
        // a local 5 against a server 3 stays 5, while the comment count is overwritten. Negative
        // fields are skipped. accept becomes true if any field, including offset, is non-negative.
        boolean accept = false;
        if (data.pageIndex >= 0)
        {
            if (mediaItem.diggCount < data.pageIndex)
                mediaItem.diggCount = data.pageIndex;
            accept = true;
        }
        if (data.pageSize >= 0)
        {
            if (mediaItem.buryCount < data.pageSize)
                mediaItem.buryCount = data.pageSize;
            accept = true;
        }
        if (data.maxCount >= 0)
        {
            if (mediaItem.likeCount < data.maxCount)
                mediaItem.likeCount = data.maxCount;
            accept = true;
        }
        if (data.offset >= 0)
            accept = true;
        if (data.limit >= 0)
        {
            mediaItem.commentCount = data.limit;
            accept = true;
        }
        if (mAppCallback != null)
            mAppCallback.onItemActionUpdated(actionId, data.createdAt, mediaItem, accept);
    }

    /**
     * Shows the host's tip when one exists, otherwise a toast through ViewUtils.
     */
    protected void showHint(boolean digg)
    {
        int hintResId;
        if (digg)
            hintResId = R.string.ss_hint_digg;
        else
            hintResId = R.string.ss_hint_bury;
        if (mHintHost != null)
            mHintHost.showTip(0, hintResId);
        else
            ViewUtils.showToast(mContext, hintResId, 17);
    }

    /**
     * 1005 and 1006 carry one ActionData as success or failure. For 1033, each batch entry counts
     * as successful when its actionCount is 1005. Other messages are ignored.
     */
    @Override
    public void handleMsg(Message msg)
    {
        switch (msg.what)
        {
            case 1005:
                if (msg.obj instanceof ActionData)
                    handleActionResult(true, (ActionData)msg.obj);
                break;
            case 1006:
                if (msg.obj instanceof ActionData)
                    handleActionResult(false, (ActionData)msg.obj);
                break;
            case 1033:
                if (msg.obj instanceof ActionDataBatch)
                {
                    ActionDataBatch batch = (ActionDataBatch)msg.obj;
                    int count = batch.actions.size();
                    for (int i = 0; i < count; i++)
                        handleActionResult(batch.actions.get(i).actionCount == 1005, batch.actions.get(i));

                }
                break;
        }
    }

    /**
     * Null until initPlatforms runs in a view constructor.
     */
    HashSet<String> allowedPlatforms;
    /**
     * Shared SpipeDataManager instance; null after the minimal constructor.
     */
    protected SpipeDataManager mActionHelper;

}
