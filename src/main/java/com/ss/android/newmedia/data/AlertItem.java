/*
 * Parses one server alert from JSON and turns it into a dialog on a given activity. fromJson fills
 * the fields with the optX defaults, isValid accepts only a positive id with a title or a message,
 * and createDialog builds an AlertDialog with an optional image view filled by the ImageLoader and
 * a button wired to an ActionClickListener. imageReady is only stored and read here, through its
 * setter and getter.
 */
package com.ss.android.newmedia.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.ActionClickListener;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.app.ImageLoader;

import org.json.JSONObject;

/**
 * A server alert: a dialog shown once the app has been in the foreground for pastTime seconds.
 * Its button runs the action in extra, through UrlUtils.handleAlertAction.
 */
public class AlertItem {
    private long id;
    private String title;
    private String message;
    private String buttonText;
    private String imageUrl;
    private int pastTime;
    private String appName;
    private JSONObject extra;
    // set once the image is on disk
    private volatile boolean imageReady;

    public static AlertItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AlertItem item = new AlertItem();
        // Missing keys give 0 for numbers and an empty string for text, which isValid and the
        // isEmpty checks below treat as absent; extra may be null.
        item.id = json.optLong("id");
        item.title = json.optString("title");
        item.message = json.optString("message");
        item.buttonText = json.optString("button_text");
        item.imageUrl = json.optString("image_url");
        item.pastTime = json.optInt("past_time");
        item.appName = json.optString("app_name");
        item.extra = json.optJSONObject("extra");
        return item;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPastTime() {
        return pastTime;
    }

    public boolean isImageReady() {
        return imageReady;
    }

    public void setImageReady(boolean ready) {
        imageReady = ready;
    }

    public boolean isValid() {
        // Id 5 with only a message is valid; id 0, or both texts empty, is not.
        return id > 0 && (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(message));
    }

    /**
     * Builds and shows the dialog on activity; the image, when there is one, comes from the disk
     * cache through imageLoader.
     */
    public Dialog createDialog(Activity activity, ImageLoader imageLoader, LayoutInflater inflater) {
        // For a missing or finishing activity nothing shows and the caller gets null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!StringUtils.isEmpty(imageUrl) && imageLoader != null) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            // The ImageInfo carries only the url, with no url list.
            imageLoader.displayImage(image, new ImageInfo(imageUrl, null), true);
            builder.setView(image);
        }
        // An empty button text falls back to the label_view string; the chosen text also goes to
        // the ActionClickListener.
        String button = StringUtils.isEmpty(buttonText) ? activity.getString(R.string.label_view) : buttonText;
        builder.setPositiveButton(button, new ActionClickListener(activity, appName, title, message, button, id,
                extra));
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(R.string.label_cancel, null);
        // Returns the dialog already shown, so the caller can dismiss it later.
        return builder.show();
    }
}
