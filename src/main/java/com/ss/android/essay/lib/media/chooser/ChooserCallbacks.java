/*
 * Keeps one shared set of chooser settings and launches the chooser screen. Callers set the
 * duration range and callback on the getDefault instance before calling startChooser.
 * MediaChooserActivity later reads them back through the package-private getters. startChooser
 * seeds ChooserManager's selection before sending the intent, so ChooserManager.init must already
 * have run. openEditor hands a file task to ChooserManager's worker thread and reports back
 * through a WeakHandler message.
 */
package com.ss.android.essay.lib.media.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.WeakHandler;

import java.util.Arrays;

/**
 * Entry points of the media chooser, and the per-screen settings the chooser reads while it runs:
 * the accepted video duration range and the host's callback.
 */
public class ChooserCallbacks {

    /**
     * Lets the host check what the user picks.
     */
    public interface ChooserCallback {
        /**
         * Empty or null accepts the item; anything else is shown to the user and the pick is
         * refused.
         */
        String validateSelectedMedia(ChooserItem item);

        /**
         * Called with a video the user has just recorded. True means the host took care of it;
         * false lets the chooser return it as the picked video.
         */
        boolean onVideoTaken(ChooserItem item);
    }

    /**
     * Directory for files the chooser and its callers create (camera shots, covers, videos). Set
     * by ChooserManager.init.
     */
    public static String cacheDirectory;

    /**
     * The single settings instance shared by every chooser launch, so a range or callback stays in
     * force for later launches until it is replaced.
     */
    private static final ChooserCallbacks DEFAULT = new ChooserCallbacks();

    private ChooserCallback callback;
    private int minDuration;
    /**
     * With no setTimeout call the range is 0 to Integer.MAX_VALUE, so no video is shaded.
     */
    private int maxDuration = Integer.MAX_VALUE;

    public static ChooserCallbacks getDefault() {
        return DEFAULT;
    }

    /**
     * Videos shorter than minDuration or longer than maxDuration (ms) are shaded in the grid.
     */
    public void setTimeout(int minDuration, int maxDuration) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public void setCallback(ChooserCallback callback) {
        this.callback = callback;
    }

    ChooserCallback getCallback() {
        return callback;
    }

    int getMinDuration() {
        return minDuration;
    }

    int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Opens the chooser for a result. type is the choose mode (2 to 6 pictures, 6 GIFs only, 7 and
     * 8 videos), pickType 1 picks several items with check boxes and 0 returns the first tapped
     * item. The result goes to the fragment when one is given. selectedPaths, when not null,
     * become the initial selection.
     */
    public static void startChooser(Activity activity, Fragment fragment, int requestCode, int type,
            int pickType, int maxCount, String[] selectedPaths) {
        // The activity argument is only used when fragment is null.
        Context context = fragment != null ? fragment.getActivity() : activity;
        if (selectedPaths != null) {
            // Runs before the screen starts, so the grid opens with these paths checked.
            // getInstance throws IllegalStateException when ChooserManager.init has not run. A
            // null array leaves any earlier selection as it was.
            ChooserManager.getInstance().setSelectedPaths(Arrays.asList(selectedPaths));
        }
        Intent intent = new Intent(context, MediaChooserActivity.class);
        intent.putExtra(MediaChooserActivity.EXTRA_TYPE, type);
        intent.putExtra(MediaChooserActivity.EXTRA_PICK_TYPE, pickType);
        intent.putExtra(MediaChooserActivity.EXTRA_MAX_COUNT, maxCount);
        if (fragment != null) {
            // Starting from the fragment sends onActivityResult to that fragment rather than to
            // its activity.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Picks a single item of the given choose mode.
     */
    public static void startChooser(Fragment fragment, int requestCode, int type) {
        // pickType 0 with maxCount 1 returns the first tapped item and leaves the current
        // selection untouched.
        startChooser(null, fragment, requestCode, type, 0, 1, null);
    }

    public static void startChooser(Activity activity, int requestCode, int type) {
        startChooser(activity, null, requestCode, type, 0, 1, null);
    }

    /**
     * Turns a file written by an editor into a chooser item on the chooser's worker thread and
     * sends it to handler as message what. The item carries status (0 picture, 1 video) and is
     * added to the media store, so it shows up in the chooser. The task stays pending in
     * ChooserManager until the receiver calls finishPending.
     */
    public static void openEditor(Context context, final String path, final WeakHandler handler,
            final int what, final int status) {
        // The application context is captured so the queued task holds no reference to the caller,
        // which may be gone by the time the task runs.
        final Context appContext = context.getApplicationContext();
        ChooserManager.getInstance().startPending(new Runnable() {
            @Override
            public void run() {
                // A status of 1 probes the file as a video, reading duration and size from its
                // metadata. Any other value probes it as a picture or GIF.
                ChooserItem item = ChooserItem.fromFile(path, status == 1);
                item.setStatus(status);
                // The scan is started without waiting for it to finish, so the message can arrive
                // before the media store lists the file.
                MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
                // The message is obtained and sent on the worker thread; the receiver handles it
                // on the handler's own thread.
                Message msg = handler.obtainMessage(what);
                msg.obj = item;
                handler.sendMessage(msg);
            }
        });
    }
}
