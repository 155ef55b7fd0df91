/*
 * Queues alert items and shows each as a dialog once enough foreground time has passed.
 * enqueueAlerts, reached from handler messages, sorts up to 21 valid items by past time, starts
 * their image loads through AlertImageCallback and schedules checkRunnable. checkAlert then looks
 * at the queue head, waits for its image, fires its dialog and reschedules. Activity resume and
 * pause start and stop this scheduling. Resume also throttles a market check (every 15 min) and a
 * feedback check (every 30 min), whose results arrive through handleMsg.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.AlertItem;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.feedback.FeedbackRequest;
import com.ss.android.newmedia.query.MarketCheckTask;
import com.ss.android.sdk.activity.SdkActivity;
import com.ss.android.dialog.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertManager implements WeakHandler.HandlerCallback {

    private final AsyncLoader.LoaderProxy<String, AlertItem, Void, Void, AlertItem> imageCallback;

    /**
     * Disk image store shared with AlertImageCallback; its cache check decides whether an alert
     * image counts as ready.
     */
    final AvatarCache imageStore;
    
    private final AsyncLoader<String, AlertItem, Void, Void, AlertItem> alertCache;

    final ImageCache requestTracker;

    private final LayoutInflater inflater;
    
    private final ImageLoader imageLoader;

    /** Half an hour */
    private static final long FEEDBACK_INTERVAL = 1800000;

    /** Fifteen minutes */
    private static final long MARKET_CHECK_INTERVAL = 900000;
    
    final Context context;

    final WeakHandler handler;

    final AppConfig controller;

    final String appKey;

    /**
     * Timestamps in milliseconds of the last feedback and market checks; zero means never, so the
     * first resume runs both checks.
     */
    private long lastFeedbackTime = 0;

    private long lastMarketCheckTime = 0;

    /**
     * Held weakly so the manager does not keep a dismissed dialog alive; isDialogShowing treats a
     * cleared reference as not showing.
     */
    private WeakReference<Dialog> dialogRef;

    /**
     * Pending alerts sorted by ascending past time; scheduleCheck and checkAlert only examine the
     * head.
     */
    final List<AlertItem> alertQueue = new ArrayList<AlertItem>(8);

    private final Runnable checkRunnable;

    private final Comparator<AlertItem> alertComparator;

    public AlertManager(Context context, AppConfig controller) {
        // Only the application context is kept, so the manager holds no activity; activities are
        // reached through controller.activityRef.
        this.context = context.getApplicationContext();
        this.controller = controller;
        checkRunnable = new AlertCheckTask(this);
        alertComparator = new AlertComparator(this);
        imageCallback = new AlertImageCallback(this);
        handler = new WeakHandler(this.context.getMainLooper(), this);
        appKey = controller.getCommonConfig().getAppKey();
        alertCache = new AsyncLoader<String, AlertItem, Void, Void, AlertItem>(imageCallback);
        imageStore = new AvatarCache(this.context);
        requestTracker = new ImageCache();
        inflater = LayoutInflater.from(this.context);
        
        final Resources res = this.context.getResources();
        final int alertImageW = res.getDimensionPixelSize(R.dimen.alert_image_width);
        final int alertImageH = res.getDimensionPixelSize(R.dimen.alert_image_height);
        imageLoader = new ImageLoader(context, requestTracker, 4, 4 * 2, 1, imageStore, alertImageW, alertImageH);
    }

    /**
     * Posts checkRunnable after a delay worked out from the queue head, replacing any pending
     * post, and does nothing when the queue is empty. A non-positive delay becomes 5000 ms. While
     * sessionForegroundTime is below the head's past time in seconds, the wait becomes (pastTime -
     * totalForegroundTime) * 1000 if that is not shorter. Example: delay 0, pastTime 30 and
     * totalForegroundTime 10 give 20000 ms; with totalForegroundTime 28 the result would be 2000,
     * so 5000 is kept.
     */
    private void scheduleCheck(long delay) {
        if (!alertQueue.isEmpty()) {
            long pastTime = alertQueue.get(0).getPastTime();
            if (pastTime < 0)
                pastTime = 0;
            if (delay <= 0)
                delay = 5000;
            if (controller.sessionForegroundTime < pastTime) {
                long nextDelay = (pastTime - controller.totalForegroundTime) * 1000;
                if (nextDelay >= delay)
                    delay = nextDelay;
            }
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, delay);
            Logger.d("AlertManager", "schedule alert " + alertQueue.size() + " with delay " + delay);
        }
    }

    /**
     * Runs on the handler and returns unless the queue has items and a current activity exists
     * that, if it implements ActivityInterface, is active. It then either waits for the head's
     * image, fires the head, or reschedules.
     */
    final void checkAlert() {
        Logger.v("AlertManager", "check alert " + alertQueue.size());
        if (alertQueue.isEmpty() || controller.activityRef == null)
            return;
        Activity activity = controller.activityRef.get();
        if (activity == null)
            return;
        if (activity instanceof ActivityInterface && !((ActivityInterface) activity).isActive())
            return;
        AlertItem item = alertQueue.get(0);
        long pastTime = item.getPastTime();
        // seconds in foreground since the last resume, kept within [1, 3600]
        long elapsed = (System.currentTimeMillis() - controller.resumeTime) / 1000;
        if (elapsed <= 0)
            elapsed = 1;
        if (elapsed > 3600)
            elapsed = 3600;
        // Example: a sessionForegroundTime of 100 and 30 s since resume give 130, so an item with
        // past time 120 fires and one with 150 is rescheduled.
        long currentTime = controller.sessionForegroundTime + elapsed;
        Logger.d("AlertManager", "check past time " + controller.sessionForegroundTime + " " + elapsed + " " + pastTime);
        // An item with an image URL is not shown before its image is ready; the load is requested
        // again and the check is retried after the default 5 s.
        if (!StringUtils.isEmpty(item.getImageUrl()) && !item.isImageReady()) {
            alertCache.loadData(item.getImageUrl(), item, null, null);
            scheduleCheck(0);
        } else if (currentTime >= pastTime) {
            // The item is removed before its dialog is built, so an item whose dialog comes back
            // null is dropped and this branch schedules no further check.
            alertQueue.remove(0);
            Logger.d("AlertManager", "fire alert " + item.getId());
            Dialog dialog = item.createDialog(activity, imageLoader, inflater);
            if (dialog != null) {
                setCurrentDialog(dialog);
                // The next alert is considered no sooner than 20 s after this one.
                scheduleCheck(20000);
            }
        } else {
            scheduleCheck(0);
        }
    }

    /**
     * Does nothing for SdkActivity. Otherwise it reschedules the alert check, runs the throttled
     * market and feedback checks, and resumes both image loaders.
     */
    public void onActivityResume(Activity activity) {
        if (activity instanceof SdkActivity) {
            return;
        }

        long current = System.currentTimeMillis();        
        scheduleCheck(0);
        
        // Runs at most once per 15 minutes and only with network. lastMarketCheckTime is updated
        // only when the check starts, so a resume while offline retries on a later resume.
        if (current - lastMarketCheckTime > MARKET_CHECK_INTERVAL && NetworkUtils.isNetworkAvailable(context)) {            
            boolean marketInstalled = false;
            try {
                Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ss.android.example"));
                // Whether any activity can handle the market URI is passed to MarketCheckTask; a
                // thrown exception counts as not handled.
                List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null && !info.isEmpty()) {
                    marketInstalled = true;
                }
            } catch (Exception e) {
                marketInstalled = false;
            }

            lastMarketCheckTime = current;
            MarketCheckTask checkTask = new MarketCheckTask(context, handler, marketInstalled);
            checkTask.start();
        }

        if (current - lastFeedbackTime > FEEDBACK_INTERVAL) {
            lastFeedbackTime = current;
            // Given this handler; handleMsg reacts to messages with what 10 that carry a
            // FeedbackRequest.
            FeedbackActivity.checkFeedback(context, appKey, handler);
        }

        if (alertCache != null)
            alertCache.resume();

        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    /**
     * Cancels the pending alert check so nothing fires while paused, and pauses the loaders;
     * onActivityResume undoes both.
     */
    public void onActivityPause(Activity activity) {
        handler.removeCallbacks(checkRunnable);
        if (alertCache != null)
            alertCache.pause();
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    public void setCurrentDialog(Dialog dialog) {
        if (dialog != null) {
            dialogRef = new WeakReference<Dialog>(dialog);
        } else {
            dialogRef = null;
        }
    }

    /**
     * Replaces the queue with up to 21 valid items from a successful result. count is checked
     * after each add, so the loop stops once 21 are taken. An empty or failed result leaves the
     * current queue and the pending check untouched.
     */
    private void enqueueAlerts(boolean success, List<AlertItem> items) {
        if (!success || items == null || items.size() <= 0)
            return;
        int count = 0;
        List<AlertItem> list = new ArrayList<AlertItem>();
        for (AlertItem it : items) {
            if (it == null || !it.isValid()) {
                continue;
            }
            list.add(it);
            count++;
            if (count > 20)
                break;
        }

        Logger.v("AlertManager", "alert count " + list.size());
        if (list.size() > 0) {
            // Sorting by past time puts the earliest-due alert at the head, which checkAlert
            // examines.
            Collections.sort(list, alertComparator);
            alertQueue.clear();
            handler.removeCallbacks(checkRunnable);
            alertQueue.addAll(list);
            for (AlertItem it : alertQueue) {
                // Starts every item's image load through AlertImageCallback, which marks the item
                // ready once the file is stored.
                alertCache.loadData(it.getImageUrl(), it, null, null);
            }
            // Checks are scheduled only while an activity is held; otherwise the next
            // onActivityResume schedules them.
            if (controller.activityRef != null) {
                Activity activity = controller.activityRef.get();
                if (activity != null) {
                    scheduleCheck(0);
                    return;
                }
            }
        }
    }
    
    /**
     * Returns the notify setting when the stored last version code is zero or less; for a positive
     * version code, the OR with true makes the result true.
     */
    private boolean hasFeedbackPending(Context context) {
        boolean hasNewFeedback = controller.isNotifyOn();
        return controller.getLastVersionCode() <= 0 ? hasNewFeedback : hasNewFeedback | true;
    }

    /**
     * Shows a view/cancel prompt whose view button opens FeedbackActivity through
     * FeedbackClickListener, and records the dialog for isDialogShowing.
     */
    void showFeedbackDialog(Context context) {
        final FeedbackClickListener clickListener = new FeedbackClickListener(this, context);
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setTitle(R.string.info_has_new_feedback).setPositiveButton(
                R.string.label_view, clickListener).setNegativeButton(
                R.string.label_cancel, null);
        setCurrentDialog(builder.show());
    }

    public boolean isDialogShowing() {
        Dialog dialog = dialogRef != null ? dialogRef.get() : null;
        return dialog != null && dialog.isShowing();
    }

    /**
     * Zeroing both timestamps makes the next resume run the market and feedback checks again; the
     * controller is also marked with setNeedSave(true).
     */
    public void reset() {
        lastMarketCheckTime = 0;
        lastFeedbackTime = 0;
        alertQueue.clear();
        controller.setNeedSave(true);
    }

    /**
     * Does nothing while FeedbackActivity is in front. Otherwise it prompts only when the activity
     * is an active ActivityInterface with pending feedback, and it sets the recommend flag whether
     * or not it prompted.
     */
    public void checkFeedbackPrompt() {
        Activity activity = null;
        if (controller.activityRef != null)
            activity = controller.activityRef.get();
        if (!(activity instanceof FeedbackActivity)) {
            if (activity instanceof ActivityInterface) {
                ActivityInterface intf = (ActivityInterface) activity;
                if (intf.isActive()) {
                    boolean hasFeedback = hasFeedbackPending((Context) intf);
                    if (hasFeedback)
                        showFeedbackDialog((Context) intf);
                }
            }
            controller.setRecommendFlag(true);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (AppConfig.getInstance() == null)
            return;
        if (msg == null)
            return;
        if (msg.what == 10004) {
            // With success false, enqueueAlerts returns at once, so a 10004 message leaves the
            // queue as it is.
            enqueueAlerts(false, null);
        } else if (msg.what == 10003) {
            try {
                enqueueAlerts(true, (List<AlertItem>) msg.obj);
            } catch (Exception e) {
            }
        } else if (msg.what == 10 && msg.obj instanceof FeedbackRequest) {
            FeedbackRequest r = (FeedbackRequest) msg.obj;
            // A single new item of type 1 is enough to trigger the feedback prompt.
            if (r.newItems != null && r.newItems.size() > 0) {
                boolean hasFeedback = false;
                int len = r.newItems.size();
                for (int i = 0; i < len; ++i) {
                    if (r.newItems.get(i).type == 1) {
                        hasFeedback = true;
                        break;
                    }
                }
                if (hasFeedback)
                    checkFeedbackPrompt();
            }
        }
    }

}
