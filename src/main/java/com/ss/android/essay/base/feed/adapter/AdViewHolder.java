/*
 * Binds one ad entry of the feed to its row views and drives the row's animated image. The
 * constructor finds the views, attaches one shared AdClickListener to the row, button, avatar and
 * name, and applies the night filter. bindAd stores the AdEssay in adData, which the listener
 * reads on tap, logs an impression unless a refresh is pending, and fills text, image and button
 * label. The adapter's visibility callbacks onShow, onHide and onUnbind start and stop the image
 * animation, and animationStarted keeps repeated onShow calls from starting it again.
 */
package com.ss.android.essay.base.feed.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.BaseViewHolder;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class AdViewHolder extends BaseViewHolder implements EssayListAdapter.VisibilityAware {
    private SimpleDraweeView imageView;
    public TextView contentView;
    private TextView buttonView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView labelView;
    /**
     * Package-visible, like adData, so AdClickListener can log and open with it.
     */
    Context context;
    /**
     * Row width passed by the caller; it is used to derive the image height and to reject rows
     * narrower than 40.
     */
    private int itemWidth;
    AdEssay adData;
    private View.OnClickListener clickListener;

    /**
     * Set by onShow once it starts the animation, and cleared by bindAd and stopAnimation so the
     * next onShow may start it again.
     */
    private boolean animationStarted = false;
    /**
     * The gif URI the current controller was built for; loadAdImage compares against it to decide
     * whether the controller can be reused.
     */
    private Uri loadedGifUri;

    public AdViewHolder(Context context, View view, int width) {
        super(view);
        this.clickListener = new AdClickListener(this);
        this.context = context;
        this.itemWidth = width;
        contentView = (TextView) view.findViewById(R.id.ad_content);
        imageView = (SimpleDraweeView) view.findViewById(R.id.ad_image);
        buttonView = (TextView) view.findViewById(R.id.ad_btn);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.ad_avatar);
        nameView = (TextView) view.findViewById(R.id.ad_name);
        labelView = (TextView) view.findViewById(R.id.ad_label);
        view.setOnClickListener(this.clickListener);
        buttonView.setOnClickListener(this.clickListener);
        avatarView.setOnClickListener(this.clickListener);
        nameView.setOnClickListener(this.clickListener);

        // The night color filter is set once, at construction, and only in night mode. bindAd
        // never revisits it.
        if(AppData.initAdSdkIfNeeded().isNightMode()){
            imageView.setColorFilter(AppData.getNightColorFilter());
        }
    }

    public void bindAd(AdEssay adEssay) {
        adData = adEssay;

        // The holder is reused for other ads, so the flag is reset to let onShow start the newly
        // bound animation.
        animationStarted = false;

        // While the pending refresh flag is set, the impression event and track URL are skipped.
        // The flag is cleared below in every case, so only the first bind after it is set stays
        // silent.
        if(!AppData.initAdSdkIfNeeded().hasPendingRefresh()){
            // Here any non-null gif URL, even an empty one, counts as having an image.
            boolean hasImg = adData.gifUrl != null;

            JSONObject extraObj = null;
            try{
                extraObj = new JSONObject();
                if(!StringUtils.isEmpty(adData.logExtra))
                    extraObj.put("log_extra", adData.logExtra);
            }catch (Exception e){
                extraObj = null;
            }

            EventLogger.onEvent(context, "embeded_ad", "show", adEssay.adId, hasImg ? 1 : 0 , extraObj);
            UrlUtils.sendTrackUrl(adEssay.trackUrl, context);
        }
        AppData.initAdSdkIfNeeded().setPendingRefresh(false);


        // 处理头像和作者
        if (!StringUtils.isEmpty(adEssay.avatarUrl2)) {
            // With no avatar URL, the view keeps whatever image it last showed for this holder.
            avatarView.setImageURI(Uri.parse(adEssay.avatarUrl2));
        }
        if (StringUtils.isEmpty(adEssay.avatarName)) {
            nameView.setText(R.string.ad_label_default_name);
        } else {
            nameView.setText(adEssay.avatarName);
        }

        // 广告文案
        contentView.setText(adEssay.displayInfo);

        // 广告标签
        labelView.setVisibility(StringUtils.isEmpty(adEssay.adLabel) ? View.GONE : View.VISIBLE);
        labelView.setText(adEssay.adLabel);

        // 处理广告图片
        if (adEssay.displayType == AdEssay.TYPE_THREE) {
                // The image is shown only for TYPE_THREE, a row at least 40 wide, a non-empty
                // image URL and positive width and height.
                boolean isNormal = itemWidth >= 40 && !StringUtils.isEmpty(
                        adEssay.displayImage) && adEssay.displayImageWidth > 0 && adEssay.displayImageHeight > 0;
                // Skip the division when the width is zero
                int iHeight = adEssay.displayImageWidth != 0
                        ? itemWidth * adEssay.displayImageHeight / adEssay.displayImageWidth : 0;
                // Example: itemWidth 720 with a 600x1800 image gives 720*1800/600 = 2160, which is
                // over 2000, so the image is hidden; a 600x1200 image gives 1440 and is shown.
                isNormal = isNormal && iHeight <= 2e3;

                if (isNormal) {
                    // The ratio comes from the source dimensions, so the view's height follows its
                    // laid-out width rather than iHeight.
                    imageView.setAspectRatio((float) adEssay.displayImageWidth / adEssay.displayImageHeight);
                    imageView.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(adEssay.displayImage);

                    if(StringUtils.isEmpty(adEssay.gifUrl)){
                        imageView.setImageURI(uri);
                    } else{
                        Uri gifUri = Uri.parse(adEssay.gifUrl);

                        // The gif is loaded only on 4G or wifi, or when it is already cached;
                        // otherwise only the still image is shown.
                        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(this.context);
                        boolean hasNetwork = type == NetworkUtils.NetworkType.MOBILE_4G ||
                                type == NetworkUtils.NetworkType.WIFI;
                        if(!hasNetwork && !ListImageLoader.isCached(gifUri)){
                            imageView.setImageURI(uri);
                        }else {
                            // The still image serves as the low-res placeholder while the gif
                            // loads.
                            loadAdImage(gifUri, uri);
                        }
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }

        } else {
            imageView.setVisibility(View.GONE);
        }

        // 处理广告按钮
        if (AdEssay.SOURCE_APP.equals(adEssay.type2)) {
            // For app ads the label reflects whether the package is installed at bind time. It
            // does not change if that changes while the row stays bound.
            if (UrlUtils.isInstalled(context, adEssay.packageName, adEssay.openUrl)) {
                buttonView.setText(R.string.ad_label_launch);
            } else {
                buttonView.setText(R.string.ad_label_download);
            }
        } else {
            buttonView.setText(R.string.ad_label_detail);
        }
    }

    /**
     * If the current controller already has an animatable for uri, it is restarted and uri is not
     * requested. Otherwise a new controller shows thumb as the low-res image and autoplays uri.
     */
    private void loadAdImage(Uri uri, Uri thumb) {
        // A null uri leaves the view unchanged.
        if (uri == null) {
            return;
        }
        DraweeController controller = imageView.getController();
        Animatable animatable =  (controller == null) ? null : controller.getAnimatable();

        // A new controller is built when there is no animatable yet, such as when the gif has not
        // finished loading, or when the view last showed a different gif. Passing the old
        // controller lets Fresco reuse it.
        if (animatable == null || !uri.equals(loadedGifUri)) {
            loadedGifUri = uri;
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            controller = builder.setOldController(controller).setLowResImageRequest(ImageRequest.fromUri(thumb)).setImageRequest(
                    ImageRequest.fromUri(uri)).setAutoPlayAnimations(true).build();
            imageView.setController(controller);
        } else {
            animatable.start();
        }
    }

    @Override
    public void onShow() {
        DraweeController controller = imageView.getController();

        Animatable animatable = (controller == null) ? null : controller.getAnimatable();
        // If the gif has not loaded yet, there is no animatable and nothing starts here; the
        // autoplay set in loadAdImage covers that case.
        if (animatable != null && !animationStarted) {
            animatable.start();
            animationStarted = true;
        }
    }

    @Override
    public void onHide() {
        stopAnimation();
    }

    @Override
    public void onUnbind() {
        stopAnimation();
    }

    /**
     * Shared by hide and unbind. The flag is cleared even when there is no animatable, so the next
     * onShow can start playback.
     */
    private void stopAnimation(){
        DraweeController controller = imageView.getController();
        Animatable animatable = (controller == null) ? null : controller.getAnimatable();

        if (animatable != null) {
            animatable.stop();
        }
        animationStarted = false;
    }
}
