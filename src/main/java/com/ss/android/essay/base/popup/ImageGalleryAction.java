/*
 * Opens an ImageViewerDialog on a list of images at a start index, for an essay, with saving
 * enabled according to the original flag. The constructors copy the images into an owned list;
 * show checks the index, the context type and the activity state, then reuses or builds the
 * dialog.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.widget.ImageViewerDialog;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryAction implements PopupAction
{

    /**
     * Own list: addAll copies the element references, so later changes to the caller's list do not
     * affect the gallery.
     */
    private final List<ImageInfo> images = new ArrayList<ImageInfo>();
    private final int index;
    private final boolean original;
    private final Essay essay;
    private ImageViewerDialog imageDialog;

    public ImageGalleryAction(Essay essay, ImageInfo image, boolean original)
    {
        if (image == null)
        {
            throw new IllegalArgumentException("no input imageinfo");
        }

        images.add(image);
        index = 0;
        this.original = original;
        this.essay = essay;
    }

    /**
     * position is not checked here; show ignores the call when it is out of range.
     */
    public ImageGalleryAction(Essay essay, List<ImageInfo> images, int position, boolean original)
    {
        if (images == null)
        {
            throw new IllegalArgumentException("no input imageinfos");
        }

        this.images.addAll(images);
        index = position;
        this.original = original;
        this.essay = essay;
    }

    @Override
    public void show(Context context)
    {
        // Example: with three images, position 3 or -1 makes show return without opening anything.
        if (images.isEmpty() || index < 0 || index >= images.size())
        {
            return;
        }

        // Only contexts implementing ActivityInterface qualify, and only while isActive reports
        // true; otherwise the call is dropped.
        if (context != null && context instanceof ActivityInterface)
        {
            ActivityInterface activity = (ActivityInterface) context;
            if (activity.isActive())
            {
                // While the dialog is already visible, the call is ignored and its contents are
                // not replaced.
                if (imageDialog == null || (imageDialog != null && !imageDialog.isShowing()))
                {
                    // Created once with a ShareIconManager for this context and reused on later
                    // shows.
                    if (imageDialog == null)
                    {
                        ShareIconManager shareManager = new ShareIconManager(context);
                        imageDialog = new ImageViewerDialog(activity, shareManager);
                    }
                    // Settings and images are applied before every show, so a reopened dialog
                    // starts again at index.
                    imageDialog.setSaveEnabled(original);
                    imageDialog.setEssay(essay);
                    imageDialog.setImages(images, index);
                    imageDialog.show();
                }
            }
        }

    }

}
