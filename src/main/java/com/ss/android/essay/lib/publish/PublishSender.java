/*
 * Sends the final publish request on a background UploadThread and hands the result message to one
 * SenderCallback. send, sendWithActivity and sendWithOrigin fill in defaults and all end in
 * startUpload; startUploadWithMaterials is the path for several material ids. The busy flag allows
 * one request at a time: it is set when a thread starts and cleared by handleMsg or by a
 * successful cancel. Results come back on the WeakHandler, which calls handleMsg.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class PublishSender implements WeakHandler.HandlerCallback {

    public interface SenderCallback {

        public void onResult(final Message result);
    }

    protected Context context;

    protected WeakHandler handler;

    /**
     * While this is true, both start methods return without doing anything.
     */
    protected boolean busy = false;
    protected int categoryId;
    private SpipeDataManager accountManager;
    private SenderCallback callback;

    /**
     * Weak reference to the latest request thread, used only by cancel.
     */
    protected WeakReference<UploadThread> threadRef;

    public PublishSender(final Context context) {
        this.context = context;
        accountManager = SpipeDataManager.getInstance();
        handler = new WeakHandler(this);
    }

    /**
     * Comma separated names of the bound platforms that are selected for sharing.
     */
    protected String getAccountIds() {
        final ChannelInfo[] list = accountManager.getBoundPlatforms(true);
        StringBuilder ids = new StringBuilder();
        for (ChannelInfo info : list) {
            if (info.bound) {
                if (info.selected) {
                    ids.append(info.name + ",");
                }
            }
        }
        // Drops the trailing comma: selected platforms a and b give "a,b", and none gives an empty
        // string.
        String idStr = "";
        if (ids.toString().length() > 0) {
            idStr = ids.subSequence(0, ids.toString().length() - 1).toString();
        } else {
            idStr = ids.toString();
        }

        return idStr;
    }

    public void setCallback(final SenderCallback callback) {
        this.callback = callback;
    }

    public void send(final String tag, final String text, final String webUri, final int categoryId, final String
            apiUrl, final long activityId, final int anonymous) {
        // Content type and material id -1 make UploadThread send neither content_type nor
        // material_id.
        sendWithActivity(tag, text, webUri, categoryId, apiUrl, activityId, -1, -1, anonymous);
    }

    public void sendWithActivity(final String tag, final String text, final String webUri,
                                 final int categoryId, final String apiUrl, final long activityId, final int
                                         contentType, final long materialId, final int anonymous) {
        // An origin id of -1 is not above 0, so no origin_material_id is sent.
        sendWithOrigin(tag, text, webUri, categoryId, apiUrl, activityId, contentType, materialId, -1, anonymous);
    }

    public void sendWithOrigin(final String tag, final String text, final String webUri, final int categoryId,
                               final String apiUrl, final long activityId, final int contentType, final long materialId,
                               final long originMaterialId, final int anonymous) {
        startUpload(tag, text, webUri, categoryId, apiUrl, activityId, contentType, materialId, originMaterialId
                , "", anonymous);
    }

    public void startUpload(final String tag, final String text, final String webUri, final int categoryId, final String
            apiUrl, final long activityId, final int contentType, final long materialId, final long
                                    originMaterialId, final String artworkText, final int anonymous) {
        if (!busy) {
            busy = true;
            this.categoryId = categoryId;
            // The platform is passed empty here, so this path sends no platform field; only
            // startUploadWithMaterials sends the selected platforms.
            UploadThread thread = new UploadThread(handler, categoryId, tag, text, "", context, webUri, apiUrl, activityId, contentType, materialId, originMaterialId, artworkText);
            thread.setAnonymous(anonymous);
            thread.start();
            // The old reference is dropped, so cancel only ever aborts the newest thread.
            if (threadRef != null) {
                threadRef.clear();
                threadRef = null;
            }
            threadRef = new WeakReference<UploadThread>(thread);
        }
    }

    public void startUploadWithMaterials(final String tag, final String text, final String webUri,
                                         final int categoryId, final String apiUrl, final long activityId, final
                                         int contentType, final List<Long> materialIds, final int anonymous) {
        if (!busy) {
            busy = true;
            this.categoryId = categoryId;
            final String ids = getAccountIds();
            UploadThread thread = new UploadThread(handler, categoryId, tag, text, ids, context, webUri, apiUrl,
                    activityId, contentType, materialIds);
            thread.setAnonymous(anonymous);
            thread.start();
            if (threadRef != null) {
                threadRef.clear();
                threadRef = null;
            }
            threadRef = new WeakReference<UploadThread>(thread);
        }
    }

    /**
     * busy is cleared only when a live thread was found and abort2 did not throw. An aborted
     * thread posts no result, so handleMsg is not called for it.
     */
    public void cancel() {
        if (threadRef != null) {
            final UploadThread thread = threadRef.get();
            if (thread != null) {
                try {
                    thread.abort2();
                    busy = false;
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public void handleMsg(final Message msg) {
        // Any result frees the sender and resets categoryId to -1 before the callback runs, so the
        // callback can start a new request.
        busy = false;
        categoryId = -1;
        // 105 is the code UploadThread sets for a session_expired error; the session is refreshed
        // before the callback sees the result.
        if (msg.what == 105) {
            accountManager.refreshSession();
        }
        if (callback != null) {
            callback.onResult(msg);
        }
    }

}
