/*
 * Image message holder that also shows send state. It prefers the message's own image for sizing
 * and loading, reads it from a local file path when one is present, and shows a retry icon or a
 * progress label depending on the message status. The retry icon's taps go to RetryClickListener.
 */
package com.ss.android.essay.base.pm.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.File;

public class PmProgressViewHolder extends PmImageViewHolder {
    TextView progressText;
    ImageView statusIcon;

    @Override
    public void bind(Message2 message, boolean showTime, int position) {
        // super.bind runs this class's getImageInfo and loadImage, so the local image is sized and
        // loaded before the status views are set.
        super.bind(message, showTime, position);
        // Status 5 shows the retry icon and status 4 shows the progress text; other statuses hide
        // both.
        if (5 == message.status) {
            this.statusIcon.setVisibility(0);
        } else {
            this.statusIcon.setVisibility(8);
        }
        if (4 == this.message.status) {
            this.progressText.setVisibility(0);
        } else {
            this.progressText.setVisibility(8);
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.statusIcon = (ImageView) view.findViewById(R.id.pm_status);
        // The icon's level is fixed at 5 here and is not changed by bind.
        this.statusIcon.setImageLevel(5);
        this.statusIcon.setOnClickListener(new RetryClickListener(this));
        this.progressText = (TextView) view.findViewById(R.id.progress);
    }

    @Override
    protected int getPlaceholderRes() {
        return R.drawable.pm_bg_white;
    }

    @Override
    protected ImageInfo getImageInfo() {
        // The message's own image wins; otherwise the thumbnail, then the large image, are used.
        return this.message.image != null ? this.message.image : super.getImageInfo();
    }

    public void setProgress(int progress) {
        // Expects a whole percentage, shown as for example "42%".
        this.progressText.setText(progress + "%");
    }

    @Override
    protected void loadImage() {
        // Without a local path the remote thumbnail load of the parent is used.
        if (this.message.image == null || StringUtils.isEmpty(this.message.image.mUri)) {
            super.loadImage();
            return;
        }
        // Local file still being sent: load it directly from disk.
        this.imageView.setController(((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(this.message.image.mUri))).setPostprocessor(this.postprocessor).setResizeOptions(new ResizeOptions(this.scaledWidth, this.scaledHeight)).build())).setOldController(this.imageView.getController())).build());
    }
}
