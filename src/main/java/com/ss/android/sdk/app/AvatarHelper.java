/*
 * Drives avatar changes and editing of the description text. showAvatarChooser offers the avatar
 * source types. onActivityResult takes a picked image (10003) or the cached file (10004) and
 * passes its URI to cropImage, which starts the crop intent as request 10002 for a 360x360 square.
 * The crop result is saved to the cache path, and onImageSaved notifies the callback and starts
 * AvatarSaveTask. showDescriptionDialog edits the description with a 100-character limit and a
 * live count of remaining characters.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ThemeUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;

import java.io.File;

public class AvatarHelper {
    final Fragment fragment;
    final Activity activity;

    final WeakHandler uploadHandler;
    /**
     * May be null; every call site checks it before use.
     */
    final AvatarCallback callback;

    final Resources resources;
    /**
     * Directory under this app's package in external storage. Together with cacheFileName it is
     * where the crop result is saved and where request 10004 reads from.
     */
    final String cacheDir;
    final String cacheFileName;

    /**
     * Applied to the description field. The length filter caps input at 100 characters, the same
     * 100 used for the remaining count, and then PassThroughInputFilter runs.
     */
    final InputFilter[] inputFilters = {
            new InputFilter.LengthFilter(100),
            new PassThroughInputFilter(this)
    };

    public interface AvatarCallback {
        void onAvatarPathReady(String path);
        void onImageSaving();
    }

    public AvatarHelper(Activity activity, Fragment fragment,
                        WeakHandler uploadHandler,
                        AvatarCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.uploadHandler = uploadHandler;
        this.callback = callback;

        this.cacheDir =
                Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/" + this.activity.getPackageName() +  "/cache" + "/head";
        this.cacheFileName = "head.data";

        this.resources = this.activity.getResources();
    }

    /**
     * Reports the path to the callback first, then starts UserInfoTask with uploadHandler to
     * upload it.
     */
    final void uploadAvatar(String path) {
        if (callback != null) {
            callback.onAvatarPathReady(path);
        }
        new UserInfoTask(activity, uploadHandler, path, 0, 2).start();
    }

    public void showAvatarChooser() {
        String[] avatarTypes = resources.getStringArray(R.array.account_avatar_type);
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        // AvatarTypeListener handles the chosen item.
        builder.setItems(avatarTypes, new AvatarTypeListener(this));
        builder.show();
    }

    /**
     * Does nothing for a null uri. When needDown is false, the last path segment must be a numeric
     * media id. On API 19 and later a segment such as image:42 is split on the colon to give 42,
     * and the uri becomes the external images content URI with id 42. A non-numeric segment throws
     * NumberFormatException, which is printed; the extras below it are skipped, but the intent is
     * still started.
     */
    void cropImage(Uri uri, boolean needDown) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            try {
                if (!needDown) {
                    String photoPath = uri.getLastPathSegment();
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (!StringUtils.isEmpty(photoPath) && photoPath.contains(":")) {
                            photoPath = photoPath.split(":")[1];
                        }
                    }
                    long photoId = Long.parseLong(photoPath);
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                }

                // These extras request a 1:1 crop scaled to 360x360 as JPEG with the bitmap
                // returned in the result. Request 10002 reads that bitmap back as "data".
                intent.putExtra("return-data", false);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("scale", true);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 360);
                intent.putExtra("outputY", 360);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("scaleUpIfNeeded", true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starting from the fragment sends the result to the fragment's onActivityResult. If
            // starting the crop fails, the file already at the cache path is passed on uncropped.
            try {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 10002);
                } else {
                    activity.startActivityForResult(intent, 10002);
                }
            } catch (Exception e)  {
                onImageSaved(new File(cacheDir + "/" + cacheFileName).getAbsolutePath());
            }
        }
    }

    public void editDescription(final String desc) {
        showDescriptionDialog(false, desc, null);
    }

    /**
     * The failure message is shown above the field only when error is set and message is
     * non-empty. The positive button hands the EditText to DescriptionConfirmListener. The
     * negative button has no listener.
     */
    public void showDescriptionDialog(boolean error, String desc, String message) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        View v = LayoutInflater.from(ThemeUtils.getDialogContext(activity, builder))
                .inflate(R.layout.ss_modify_userdesc, null);
        final TextView tvLeft = (TextView) v.findViewById(R.id.left_number);
        final EditText et = (EditText) v.findViewById(R.id.input);
        et.setFilters(inputFilters);
        et.setText(desc);
        if (!StringUtils.isEmpty(desc)) {
            // The length filter can shorten a desc longer than 100 characters, so desc.length()
            // can exceed the field's text and setSelection throws. The catch keeps the dialog
            // usable in that case.
            try {
                et.setSelection(desc.length());
            } catch (Throwable t) {
               //ignore
            }
        }

        final String fmtLeft = resources.getString(R.string.account_left_number);
        // Example: a 30-character description shows 70 remaining. DescriptionWatcher keeps the
        // label updated with the same format as the text changes.
        tvLeft.setText(String.format(fmtLeft, 100 - et.getText().toString().length()));
        et.addTextChangedListener(new DescriptionWatcher(this, tvLeft, fmtLeft));
        if (error && !StringUtils.isEmpty(message)) {
            builder.setMessage(activity.getString(R.string.ss_modify_failed) + message);
        }
        builder.setTitle(R.string.account_desc_dialog_title);
        builder.setView(v);
        builder.setPositiveButton(resources.getString(R.string.account_btn_ok), new DescriptionConfirmListener(this, et));
        builder.setNegativeButton(resources.getString(R.string.account_btn_cancel), null);
        final AlertDialog d = builder.create();
        d.setOnShowListener(new DescriptionShowListener(this, et));
        d.show();
    }

    /**
     * Returns true only when the request moved on to cropping or saving. It returns false for
     * cancelled results, unknown request codes and the failure paths, so the host can fall back to
     * its own handling.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;

        if (requestCode == 10003) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return ret;
            }
            if (data == null) {
                return ret;
            }

            // The picked URI must resolve to an existing file; otherwise a no-photo toast is
            // shown.
            Uri uri = data.getData();
            String path = UrlUtils.getPathFromUri(activity, uri);
            if (StringUtils.isEmpty(path)) {
                ViewUtils.showToast(activity, R.string.photo_error_no_photo);
                return ret;
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    ViewUtils.showToast(activity, R.string.photo_error_no_photo);
                    return ret;
                }
            }

            // cropImage(uri, false) reads the last path segment as a numeric media id, so a file:
            // URI is first converted through resolveFileUri.
            if ("file".equals(uri.getScheme())) {
                uri = UrlUtils.resolveFileUri(activity, path);
            }

            cropImage(uri, false);
            ret = true;
        } else if (requestCode == 10004) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return ret;
            }
            Uri photoUri = null;
            // Registers the cached file with MediaStore to get a content URI. Any failure leaves
            // photoUri null and the result returns false. needDown true makes cropImage use this
            // URI as it is.
            try {
                String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        cacheDir + "/" + cacheFileName, cacheFileName, "");
                if (!StringUtils.isEmpty(url)) {
                    photoUri = Uri.parse(url);
                }
            } catch (Exception e) {
                //ignore
            }
            if (photoUri != null) {
                cropImage(photoUri, true);
                return true;
            }
        } else if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return ret;
            }
            ret = true;
            // ret is already true, but missing data or missing extras return false. Only missing
            // data shows a toast.
            if (data == null) {
                ViewUtils.showToast(activity, R.string.photo_error_no_photo);
                return false;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return false;
            }

            // The cropped bitmap from the result extras replaces the cache file, and that path
            // goes on to onImageSaved.
            Bitmap bitmap = (Bitmap) bundle.get("data");
            FileUtils.saveBitmap(bitmap, cacheDir, cacheFileName);
            onImageSaved(cacheDir + "/" + cacheFileName);
        }

        return ret;
    }

    /**
     * Tells the callback that saving has begun, then starts AvatarSaveTask on the file.
     */
    void onImageSaved(String imageFile) {
        if (callback != null) {
            callback.onImageSaving();
        }
        new AvatarSaveTask(this, imageFile).start();
    }
}
