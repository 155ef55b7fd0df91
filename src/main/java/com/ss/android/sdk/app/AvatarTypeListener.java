/*
 * Any choice other than 0 opens the gallery. When the helper has a fragment, the request goes
 * through it so the result returns to that fragment; otherwise the activity makes the request. If
 * no app can handle the intent, a toast is shown on the activity instead.
 */
package com.ss.android.sdk.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.R;

import java.io.File;

/**
 * Item 0 takes a photo into the helper's cache file (result 10004), item 1 picks one from the
 * gallery (result 10003).
 */
class AvatarTypeListener implements DialogInterface.OnClickListener {
    final AvatarHelper helper;

    AvatarTypeListener(AvatarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        int requestCode;
        if (which == 0) {
            File dir = new File(helper.cacheDir);
            // Creates the cache directory so the camera app has somewhere to write the photo.
            dir.mkdirs();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to a fixed file in the cache directory instead of coming back in the
            // result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, helper.cacheFileName)));
            requestCode = 10004;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            requestCode = 10003;
        }
        try {
            if (helper.fragment != null) {
                helper.fragment.startActivityForResult(intent, requestCode);
            } else {
                helper.activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // The toast always uses the activity, even when the request went through the fragment.
            ViewUtils.showToast(helper.activity, R.string.photo_error_no_photo);
        }
    }
}
