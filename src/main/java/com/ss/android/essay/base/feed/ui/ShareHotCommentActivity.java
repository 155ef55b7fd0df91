/*
 * Screen that generates a shareable image for one essay's hot comments and lets the user save or
 * share it. initViews reads the group id from the intent, registers the share SDK when an app key
 * exists, finds the views and starts generation; GodCommentImageThread reports back through a
 * WeakHandler to handleMsg. When what is 4331 the message carries the image url with width and
 * height in arg1 and arg2, laid out at screen width and loaded with a HotCommentImageLoadListener;
 * any other what shows the retry button and logs generate_fail. The generated flag decides whether
 * leaving by back logs an unknown result.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.MediaDownloader;
import com.ss.android.essay.base.feed.worker.GodCommentImageThread;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.comment.CommentShareLauncher;
import com.ss.android.essay.base.widget.LoadingView;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareHotCommentActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback {
    private View saveButton;
    private View shareButton;
    private IWXAPI wxApi;
    /**
     * Passed to each GodCommentImageThread so its result comes back to handleMsg on this activity.
     */
    private WeakHandler shareCallback = new WeakHandler(this);
    private long groupId;
    /**
     * Null until a successful result; save and share both use it.
     */
    private String imageUrl;
    private LoadingView loadingView;
    private MoreActionDialog shareDialog;
    /**
     * Cleared at the end of initViews and set by any result that reaches handleMsg while the view
     * is valid.
     */
    private boolean generated;

    View retryButton;
    View opBar;
    View scrollView;
    private SimpleDraweeView fullImage;

    final void saveImage() {
        // Does nothing before an image url exists; the file is named after the current time in
        // milliseconds plus ".jpg".
        if (!StringUtils.isEmpty(imageUrl)) {
            new MediaDownloader(this).downloadImage(new ImageInfo(imageUrl, ""), System.currentTimeMillis() + ".jpg");
        }
    }

    final void showShareDialog() {
        // Created once and reused by every later share tap.
        if (this.shareDialog == null) {
            this.shareDialog = new MoreActionDialog(this, R.style.more_action_dialog);
        }
        this.shareDialog.showSimpleMenu((MoreActionDialog.ActionListener) null);
        // The launcher gets the current image url and the group id.
        new CommentShareLauncher(this, imageUrl, this.groupId).showShareDialog(this.shareDialog);
    }


    /**
     * Puts the screen into its generating state, then starts a new thread; findViews must have run
     * first, since the views are used without null checks.
     */
    final void startGenerate() {
        if (this.loadingView != null) {
            this.loadingView.setImageDrawable(getResources()
                    .getDrawable(AppData.initAdSdkIfNeeded().isNightMode() ? R.drawable.generating_animation_night
                            : R.drawable.generating_animation));
            this.loadingView.startAnimation();
            this.loadingView.setVisibility(View.VISIBLE);
        }
        this.scrollView.setVisibility(View.VISIBLE);
        this.opBar.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        // Started last, after the views are set, so the result never finds them in the old state.
        new GodCommentImageThread(this.shareCallback, this.groupId).start();
    }

    /**
     * Reverses startGenerate: hides the scroll view and op bar, shows retry, hides loading and
     * toasts.
     */
    private void showGenerateFailed() {
        this.opBar.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.scrollView.setVisibility(View.GONE);
        hideLoading();
        ViewUtils.showToast(this, R.string.hot_comment_image_generate_fail);
    }

    final void hideLoading() {
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    // Drops the image from the disk caches and the pipeline caches.
    void evictImageCache(ImageRequest imageRequest, Uri uri) {
        com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(cacheKey);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(cacheKey);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromDiskCache(imageRequest);
    }

    void logEvent(String event, String label) {
        EventLogger.onEvent(this, event, label);
    }

    /**
     * Logs the event with a single "result" entry and value 0.
     */
    void logEventWithResult(String event, String result) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("result", result);
        EventLogger.onEvent(this, event, hashMap, 0);
    }

    private void showGeneratedImage(String url, int width, int height) {
        // While loading shows, its animation switches from generating to loading until the image
        // arrives.
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.stopAnimation();
            this.loadingView.setImageDrawable(
                    getResources().getDrawable(AppData.initAdSdkIfNeeded().isNightMode() ? R.drawable.loading_animation_night
                            : R.drawable.loading_animation));
            this.loadingView.startAnimation();
        }
        int screenWidth = ViewUtils.getScreenWidth(this);
        // Height follows the image's aspect ratio at screen width: a 720x1440 image on a 1080-wide
        // screen gives 1.0 * 1080 * 1440 / 720 = 2160.
        int imageHeight = (int) (1.0 * screenWidth * height / width);
        // Keeps the image at least as tall as the space below the status, title and tab bars.
        int availableHeight = (int) (((float) (((ViewUtils.getScreenHeight(this) - ViewUtils.getStatusBarHeight(this))
                - getResources().getDimension(R.dimen.title_bar_height))
                - getResources().getDimension(R.dimen.tab_bar_height))));
        // Example: if the bars leave 1700 pixels and the image scales to 900, the view is 1700
        // tall.
        if (imageHeight < availableHeight) {
            imageHeight = availableHeight;
        }
        ViewGroup.LayoutParams layoutParams = this.fullImage.getLayoutParams();
        // Creates layout params when the view has none; otherwise edits the existing ones.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, imageHeight);
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = imageHeight;
        }
        this.fullImage.setLayoutParams(layoutParams);
        Uri parse = Uri.parse(url);
        ImageRequest imageRequest = ImageRequest.fromUri(parse);
        // The controller loads the request and reports to a HotCommentImageLoadListener built with
        // this activity, the request and the parsed uri.
        com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco
                .newDraweeControllerBuilder().setControllerListener(new HotCommentImageLoadListener(this, imageRequest, parse))).setImageRequest(imageRequest)).build();
        this.fullImage.setController(controller);
    }


    /**
     * True only when the extras hold a non-zero group_id; missing extras, missing key or 0 all
     * give false.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.groupId = extras.getLong("group_id", 0);
                if (this.groupId != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findViews() {
        this.titleView.setText(R.string.share_hot_comment);
        this.saveButton = findViewById(R.id.save_btn);
        this.shareButton = findViewById(R.id.share_btn);
        this.opBar = findViewById(R.id.op_bar);
        this.retryButton = findViewById(R.id.retry_btn);
        this.loadingView = (LoadingView) findViewById(R.id.loading_view);
        this.scrollView = findViewById(R.id.scroll_view);
        this.fullImage = (SimpleDraweeView) findViewById(R.id.full_image);
        this.retryButton.setOnClickListener(new ShareHotCommentCloseListener(this));
        this.saveButton.setOnClickListener(new ShareHotCommentSaveListener(this));
        this.shareButton.setOnClickListener(new ShareHotCommentShareListener(this));
    }

    @Override
    public void handleMsg(Message message) {
        // Results arriving after the view is gone are dropped.
        if (isViewValid()) {
            // Set on success and failure alike, so back after any result logs nothing extra.
            this.generated = true;
            if (message.what == 4331) {
                this.imageUrl = (String) message.obj;
                showGeneratedImage((String) message.obj, message.arg1, message.arg2);
            } else {
                showGenerateFailed();
                logEventWithResult("share_godcomment", "generate_fail");
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        boolean parseIntent = parseIntent();
        if (!parseIntent) {
            finish();
        }
        // The share SDK is created and registered only when an app key is set.
        String wxAppId = AppData.initAdSdkIfNeeded().getAppKey();
        if (!StringUtils.isEmpty(wxAppId)) {
            this.wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
            this.wxApi.registerApp(wxAppId);
        }
        findViews();
        startGenerate();
        // Cleared after startGenerate; handleMsg runs through the handler, so no result can set it
        // before this line.
        this.generated = false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_hot_comment;
    }

    @Override
    public void onBackPressed() {
        // Back before any result logs share_godcomment with result "unknow".
        if (!this.generated) {
            logEventWithResult("share_godcomment", "unknow");
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animation is paused and resumed only while the loading view is visible.
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.startAnimation();
        }
    }
}
