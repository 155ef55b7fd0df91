/*
 * Builds a compose screen for a post made of text plus either several pictures or one video, keeps
 * it as a per-channel draft and hands it to an uploader. onCreate loads app settings, wires the
 * views in initViews5, then initData resolves the category and channel, loads the draft and
 * installs the thumbnail adapter. selectedItems and isVideoMode are shared state that the pickers,
 * editor callbacks, grid adapter and submit all read and rewrite; most media paths end in
 * refreshThumbs. Media comes back through onActivityResult request codes and through handleMsg
 * messages from the editor. submit caches and validates the draft and starts the uploader, whose
 * onError and onFinished callbacks close the progress dialog and log the outcome.
 */
package com.ss.android.essay.base.publish.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.publish.ApplicationContextTextProvider;
import com.ss.android.essay.base.publish.ConfirmDialog;
import com.ss.android.essay.base.publish.session.PublishSessionManager;
import com.ss.android.essay.base.publish.controller.ChannelPublishStrategy;
import com.ss.android.essay.base.publish.controller.PublishFlow;
import com.ss.android.essay.base.widget.LoadingProgressDialog;
import com.ss.android.essay.lib.draft.DraftItem;
import com.ss.android.essay.lib.draft.ImageDraft;
import com.ss.android.essay.lib.draft.MediaEntry;
import com.ss.android.essay.lib.draft.VideoDraft;
import com.ss.android.essay.lib.ffmpeg.FFmpegManager;
import com.ss.android.essay.lib.media.chooser.ChooserCallbacks;
import com.ss.android.essay.lib.media.chooser.ChooserItem;
import com.ss.android.essay.lib.media.chooser.ChooserManager;
import com.ss.android.essay.lib.publish.PublishManager;
import com.ss.android.essay.lib.publish.UploadThread;
import com.ss.android.essay.media.MediaMakerActivity;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Page for composing and publishing a post with text, pictures or a video.
 */
@SuppressLint("ClickableViewAccessibility")
public class UgcPublishEssayActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback, PublishManager.ManagerListener {
    
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 2101;
    private static final int REQUEST_CODE_LOGIN_DONE = 2099;
    private static final int REQUEST_CODE_EDIT_IMAGE = 2103;
    private static final int REQUEST_CODE_COVER_SELECT = 2104;
    
    /**
     * Read by isVideoFile as case-sensitive substrings matched anywhere in a path.
     */
    private static final String[] videoExtensions = new String[] { "mp4", "mpeg", "3gp", "avi" };

    /**
     * -1 means no category was given; initData replaces it from the intent extra or from a cached
     * activity item.
     */
    private int categoryId = -1;
    
    private View editScrollView;
    EditText inputEditText;
    private TextView limitTextView;
    TextView secretSwitch;
    private View takePictureView;
    private View takeVideoView;
    private GridView thumbGrid;
    
    /**
     * Passed to ChooserCallbacks.openEditor, so editor results come back to handleMsg on this
     * activity's thread.
     */
    private WeakHandler handler = new WeakHandler(this);
    
    private MaterialAdapter thumbAdapter;
    /**
     * Installed on the default ChooserCallbacks in initData and set back to null in onDestroy.
     */
    private ChooserCallbacks.ChooserCallback chooserListener = new VideoChooseCallback(this);
    
    /**
     * Registered in onStart and unregistered in onStop, so FFmpeg download progress only reaches
     * the dialogs while the activity is started.
     */
    private DownloadProgressReceiver downloadReceiver = new DownloadProgressReceiver();
    
    /**
     * Current media: many pictures in picture mode, or one entry in video mode. loadDraft,
     * loadChosenMedia, addSingleItem, removeItem and handleMsg all clear it and refill it.
     */
    final List<MediaEntry> selectedItems = new ArrayList<MediaEntry>();
    
    /**
     * Chooses between picture and video handling in the chooser, the grid, the event names and the
     * cached draft.
     */
    boolean isVideoMode = false;
    /**
     * Stays empty when there is no draft; initData then applies the preset text from settings.
     */
    private String draftText = "";
    
    // draft and upload state of the post
    PublishSessionManager publishManager;
    /**
     * Holds the draft read by loadDraft, or the one built by cacheEntry in submit, whose validate
     * result decides whether upload starts.
     */
    private DraftItem publishRequest;
    PublishManager uploader;
    ChannelInfo channelInfo;

    // publish progress and FFmpeg download dialogs
    ProgressDialog progressDialog;
    LoadingProgressDialog ffmpegDownloadDialog;
    ConfirmDialog ffmpegConfirmDialog;
    
    AppData appSettings;
    private AlertDialog exitDialog;
    
    /**
     * Built in initData from the theme attribute ssCommentInputLimitText and applied by
     * updateLimit to the digits of the counter.
     */
    private ForegroundColorSpan limitSpan = null;

    // activity the post is published to
    private long activityId;
    private TextView activityNameView;
    
    private SpipeDataManager userManager;
    /**
     * Either the channel found by DiscoveryListManager or a fallback ChannelInfo built in
     * initData; channelInfo is set to the same object.
     */
    private ChannelInfo channel;
    
    /**
     * Read and reset in onFinished, so each sticker success event is logged at most once per flag
     * being set.
     */
    private boolean isCharacterSticker;
    private boolean isBrotherSticker;
    
    // video output and cover
    int coverTime = 0;
    /**
     * Output paths created by startVideoMaker; videoPath is later opened in the editor and
     * coverPath becomes the thumbnail of the video entry.
     */
    private String videoPath;
    private String coverPath;
    /**
     * When non-null, onActivityResult hands every RESULT_OK result to it instead of its own
     * switch, and drops it once it reports FINISH or ERROR.
     */
    private PublishFlow publishFlow;

    /**
     * One instance is shared by the scroll view and the thumbnail grid.
     */
    private View.OnTouchListener touchListener = new PublishTouchListener(this);
    
    /**
     * Must run before initData, which uses the views found here, and after appSettings is set,
     * since it reads the placeholder and the new-editor flag from it.
     */
    private void initViews5() {
        initTitleBar();
        editScrollView = findViewById(R.id.edit_scroll_view);
        inputEditText = (EditText) findViewById(R.id.ugc_publish_essay_input_text);
        limitTextView = (TextView) findViewById(R.id.ugc_publish_essay_limit_text);
        activityNameView = (TextView) findViewById(R.id.activity_name);
        secretSwitch = (TextView) findViewById(R.id.secret_switch);
        takePictureView = findViewById(R.id.take_picture);
        takeVideoView = findViewById(R.id.take_video);
        thumbGrid = (GridView) findViewById(R.id.publish_thumb_grid);
        
        editScrollView.setOnTouchListener(touchListener);
        thumbGrid.setOnTouchListener(touchListener);
        
        takePictureView.setOnClickListener(new PublishClickListener(this));
        takeVideoView.setOnClickListener(new SubmitListener(this));
        
        // Caps the text at 300 characters; the same 300 is used when clamping the cursor in
        // loadDraft and moveCursorToEnd and when computing the remaining count.
        inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
        // A hint from settings; initData may later replace it with the channel placeholder.
        final String hint = appSettings.getUgcPlaceholder();
        if (!StringUtils.isEmpty(hint)) {
            inputEditText.setHint(hint);
        }
        
        limitTextView = (TextView) findViewById(R.id.ugc_publish_essay_limit_text);
        inputEditText.addTextChangedListener(new CharCountWatcher(this));
        secretSwitch.setOnClickListener(new ToggleClickListener(this));
        
        // Which deferred task runs depends on a settings flag; posting it on the edit text delays
        // it by 500 or 300 ms after the views are set up.
        if (appSettings.getUgcPublishEssayNew()) {
            inputEditText.postDelayed(new DeferredSaveRunnable(this), 500);
        } else {
            inputEditText.postDelayed(new DeferredTaskRunnable(this), 300);
        }
    }
    
    /**
     * Shows the guide bubble for the secret switch and dims the window while it is open.
     */
    final void showSecretGuide() {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.ic_publish_secret_guide);
        final PopupWindow popup = new PopupWindow(iv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Dims the whole window to 60% opacity; the dismiss listener receives the same params and
        // window so it can restore them.
        params.alpha = 0.6f;
        window.setAttributes(params);
        popup.setOnDismissListener(new PopupDismissListener(this, params, window));
        
        iv.setOnClickListener(new PopupCloseClickListener(this, popup));
        
        // The bubble is placed above the switch: its top is the switch's window y minus the
        // drawable height, plus the status bar height. For example, a switch at y 800, a 120 px
        // drawable and a 50 px status bar give y 730.
        int[] location = new int[2];
        secretSwitch.getLocationInWindow(location);
        
        Resources res = getResources();
        final int h = res.getDrawable(R.drawable.ic_publish_secret_guide).getIntrinsicHeight();
        final int paddingTop = ViewUtils.getStatusBarHeight(this);
        int ly = location[1] - h + paddingTop;
        int right = res.getDimensionPixelOffset(R.dimen.publish_secret_switch_margin_right);
        // With TOP|RIGHT gravity, the x offset counts from the right edge, so the bubble lines up
        // with the switch's right margin.
        popup.showAtLocation(inputEditText, Gravity.TOP | Gravity.RIGHT, right, ly);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ugc_publish_essay_activity;
    }
    
    @Override
    protected int getTitleBarMode() {
        return 1;
    }
    
    /**
     * The right-hand title text becomes the commit button; its listener holds this activity.
     */
    private void initTitleBar() {
        titleView.setText(R.string.ugc_title_publish_essay);
        rightText.setText(R.string.label_commit);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new PublishButtonListener(this));
    }
    
    /**
     * Created once and reused; pickVideo shows it when FFmpeg still has to be downloaded and no
     * download is running.
     */
    final void showFfmpegConfirm() {
        if(ffmpegConfirmDialog == null) {
            ffmpegConfirmDialog = new ConfirmDialog(this);
            ffmpegConfirmDialog.setMessage(getString(R.string.confirm_download_ffmpeg));
            ffmpegConfirmDialog.setButtonListener(new DownloadConfirmClickListener(this));
        }
        
        ffmpegConfirmDialog.show();
    }
    
    /**
     * Created once and reused; DownloadProgressReceiver updates its progress and dismisses it on
     * failure or completion.
     */
    final void showFfmpegDownloading() {
        if (ffmpegDownloadDialog == null) {
            ffmpegDownloadDialog = new LoadingProgressDialog(this);
            ffmpegDownloadDialog.setMessage(getString(R.string.ffmpeg_downloading_tips));
            ffmpegDownloadDialog.setCancelListener(new DownloadCancelClickListener(this));
        }
        
        ffmpegDownloadDialog.show();
    }
    
    /**
     * Loads the saved draft of the current category.
     */
    private void loadDraft() {
        // The draft is looked up by categoryId; null leaves the text, the selection and the mode
        // untouched.
        publishRequest = publishManager.getEntry(categoryId);
        
        if (publishRequest != null) {
            draftText = publishRequest.getText();
            inputEditText.setText(draftText);
            // Passes the characters left: a 120-character draft gives 180.
            updateLimit(300 - draftText.length());
            int length = inputEditText.getText().length();
            // Clamps the cursor to 299 when the text fills all 300 characters, for example a
            // 300-character draft puts the cursor at 299.
            int selection = length >= 300 ? 299 : length;
            inputEditText.setSelection(selection);
            
            // A VideoDraft gives one entry and video mode, and an ImageDraft gives all its items
            // and picture mode; any other draft type keeps the current selection.
            if (publishRequest instanceof VideoDraft) {
                selectedItems.clear();
                selectedItems.add(((VideoDraft)publishRequest).getVideo());
                isVideoMode = true;
            }
            if (publishRequest instanceof ImageDraft) {
                selectedItems.clear();
                selectedItems.addAll(((ImageDraft)publishRequest).getItems());
                isVideoMode = false;
            }
        }
    }
    
    /**
     * Only entries with a thumbnail path reach the grid, so the grid can show fewer tiles than
     * selectedItems holds.
     */
    final void refreshThumbs() {
        ArrayList<String> items = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(selectedItems)) {
            for (MediaEntry entry : selectedItems) {
                if (!StringUtils.isEmpty(entry.thumbnailPath)) {
                    items.add(entry.thumbnailPath);
                }
            }
        }
        thumbAdapter.setItems(items);
        // The strategy's flow type is used as the picture limit, and video mode forces 1, which
        // also hides the adapter's add tile.
        int maxCount = ChannelPublishStrategy.resolveFlowType(channelInfo);
        if (isVideoMode) {
            maxCount = 1;
        }
        thumbAdapter.setMaxCount(maxCount);
        // refresh data
        thumbAdapter.notifyDataSetChanged();
        // The selected state of the two buttons shows which mode is active; exactly one is
        // selected.
        takeVideoView.setSelected(isVideoMode);
        takePictureView.setSelected(isVideoMode ? false : true);
    }
    
    /**
     * Checks run in order: network, then login, then validation; only a valid draft reaches the
     * uploader.
     */
    final void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.showToast(this, R.string.network_unavailable);
        } else {
            if (!SpipeDataManager.getInstance().isLogin()) {
                ViewUtils.showToast(this, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
                // After a successful login, onActivityResult with REQUEST_CODE_LOGIN_DONE calls
                // submit again.
                startActivityForResult(new Intent(this, EssayLoginActivity.class), REQUEST_CODE_LOGIN_DONE);
                return;
            }
            
            // Publish type 1 means the secret switch is on, and 0 means it is off; the same value
            // selects the anonymous submit event.
            int type = secretSwitch.isSelected() ? 1 : 0;
            String text = inputEditText.getText().toString();
            // Stores the current text, media, mode and cover time as the channel's draft before
            // validating, so a rejected post still leaves an up-to-date draft.
            publishRequest = publishManager.cacheEntry(channelInfo.id, text, selectedItems, isVideoMode, coverTime);
            publishManager.setPublishType(type);
            
            // check if it is legitimate to post
            Pair<Boolean, String> result = publishRequest.validate(this);
            // A null result does nothing; a false first shows the second value as a toast.
            if (result != null) {
                if (result.first) {
                    EventLogger.onEvent(this, "publish", 1 == type? "submit_anonymous" : "submit");
                    if (!CollectionUtils.isEmpty(selectedItems)) {
                        if (isVideoMode) {
                            EventLogger.onEvent(this, "publish", "submit_video");
                        } else {
                            EventLogger.onEvent(this, "publish", "submit_pic");
                        }
                    } else {
                        EventLogger.onEvent(this, "publish", "submit_word");
                    }
                    
                    trackPublish();
                    // The progress dialog appears only when the uploader reports that it started;
                    // the outcome arrives later in onError or onFinished.
                    if (uploader.start(this)) {
                        showProgress();
                    }
                } else {
                    ViewUtils.showToast(this, result.second);
                }
            }
        }
    }

    /**
     * Sorts the post by content for analytics. For example, text plus three pictures gives
     * "pics_txt" and video with no text gives "video". No text and no media gives "", and text in
     * video mode with nothing selected gives "txt".
     */
    private String getReferenceType() {
        boolean hasText = !StringUtils.isEmpty(inputEditText.getText().toString());
        boolean onePic = !isVideoMode && selectedItems.size() == 1;
        boolean multiPics = !isVideoMode && selectedItems.size() > 1;
        boolean hasVideo = isVideoMode && !CollectionUtils.isEmpty(selectedItems);

        if (hasText && !onePic && !multiPics && !hasVideo) {
            return "txt";
        } else if (hasText && onePic) {
            return "pic_txt";
        } else if (!hasText && onePic) {
            return "pic";
        } else if (hasText && multiPics) {
            return "pics_txt";
        } else if (!hasText && multiPics) {
            return "pics";
        } else if (!hasText && hasVideo) {
            return "video";
        } else if (hasText && hasVideo) {
            return "post_video_txt";
        }
        return "";
    }

    /**
     * Logs the post's content class at submit time; trackPostResult logs the same class with the
     * outcome.
     */
    private void trackPublish() {
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", getReferenceType());
        EventLogger.onEvent(this, "ac_publish_post", params, 0);
    }
    
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Created once, so the night-mode style is fixed at first use; it cannot be cancelled by back,
     * only through its cancel button.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(this, appSettings.isNightMode());
            progressDialog.setTitle(R.string.tip);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.ugc_toast_publish_commiting));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), new DiscardConfirmListener(this));
        }
        
        progressDialog.show();
    }
    
    /**
     * Built once and reused; its two buttons lead to discarding or saving the draft.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(this);
            builder.setTitle(R.string.tip).setMessage(R.string.ugc_toast_exit_save)
                    .setNegativeButton(R.string.ugc_button_not_save, new DiscardCancelListener(this))
                    .setPositiveButton(R.string.ugc_button_save, new SaveDraftListener(this));
            
            exitDialog = builder.create();
        }
        
        exitDialog.show();
    }
    
    /**
     * Switching from video to pictures needs confirmation only when a video is already selected;
     * an empty video mode switches straight away and clears the chooser state.
     */
    final void pickImage() {
        EventLogger.onEvent(this, "ac_publish_pic", null, 0);
        boolean switchFlag = isVideoMode && !CollectionUtils.isEmpty(selectedItems);
        if (!switchFlag) {
            isVideoMode = false;
            ChooserManager.getInstance().clear();
            openChooser();
        } else {
            AlertDialog.Builder builder = DialogFactory.createBuilder(this);
            builder.setMessage(R.string.publish_switch_to_image);
            builder.setPositiveButton(getString(R.string.label_ok), new ClearSelectionListener(this));
            builder.setNegativeButton(getString(R.string.label_cancel), null);
            builder.show();
        }
    }
    
    /**
     * FFmpeg must be present before any video can be chosen: during a download the progress dialog
     * shows, otherwise the user is asked to start one. After a completed download,
     * DownloadProgressReceiver calls this method again.
     */
    final void pickVideo() {
        EventLogger.onEvent(this, "ac_publish_video", null, 0);
        FFmpegManager manager = FFmpegManager.getInstance(this);
        if (manager.needToDownloadFFmpeg()) {
            if (manager.isDownloading()) {
                showFfmpegDownloading();
            } else {
                showFfmpegConfirm();
            }
        } else {
            // Mirrors pickImage: leaving picture mode asks for confirmation only when pictures are
            // already selected.
            boolean switchFlag = !isVideoMode && !CollectionUtils.isEmpty(selectedItems);
            if (!switchFlag) {
                isVideoMode = true;
                ChooserManager.getInstance().clear();
                openChooser();
            } else {
                AlertDialog.Builder builder = DialogFactory.createBuilder(this);
                builder.setMessage(R.string.publish_switch_to_video);
                builder.setPositiveButton(getString(R.string.label_ok), new ConfirmDiscardListener(this));
                builder.setNegativeButton(getString(R.string.label_cancel), null);
                builder.show();
            }
        }
    }
    
    /**
     * Video mode always gives 0; in picture mode a flow type of 1 or less gives 0 and anything
     * larger gives 1, for example flow type 9 gives 1.
     */
    private int getPickType() {
        int type = 0;
        if (!isVideoMode) {
            int flowType = ChannelPublishStrategy.resolveFlowType(channelInfo);
            if (flowType <= 1) {
                type = 0;
            } else {
                type = 1;
            }
        }
        return type;
    }
    
    /**
     * Video mode always uses chooser type 8; picture mode takes the type from the channel
     * strategy.
     */
    private int getChooseType() {
        int type = 0;
        if (isVideoMode) {
            type = 8;
        } else {
            type = ChannelPublishStrategy.resolvePublishMode(channelInfo, true);
        }
        return type;
    }
    
    final void openChooser() {
        int type = getChooseType();
        int flowType = ChannelPublishStrategy.resolveFlowType(channelInfo);
        
        // Chooser types 7 and 8 count as video picks for the Pick_video entry event.
        if (7 == type || 8 == type) {
            EventLogger.onEvent(this, "Pick_video", "enter");
        }
        
        // In picture mode the original paths of the current pictures go to the chooser; in video
        // mode null is passed.
        String[] selectedPaths = null;
        if (!isVideoMode) {
            final int count = selectedItems.size();
            selectedPaths = new String[count];
            for (int i = 0; i < count; i++) {
                selectedPaths[i] = selectedItems.get(i).originPath;
            }
        }
        
        ChooserCallbacks.startChooser(this, null, REQUEST_CODE_CHOOSE_IMAGE, type, getPickType(), flowType, selectedPaths);
    }
    
    /**
     * Rebuilds selectedItems from the chooser singleton's current selection, so an empty chooser
     * result clears every picture.
     */
    private void loadChosenMedia() {
        List<ChooserItem> resolved = ChooserManager.getInstance().getSelectedItems();
        List<MediaEntry> pathList = new ArrayList<MediaEntry>();
        for ( ChooserItem item : resolved ) {
            String path = item.getPath();
            String thumb = item.getThumbnailPath();
            MediaEntry entry = new MediaEntry(path, thumb);
            pathList.add(entry);
        }
        
        selectedItems.clear();
        if (!CollectionUtils.isEmpty(pathList)) {
            selectedItems.addAll(pathList);
        }
        
        refreshThumbs();
    }
    
    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Formats the remaining count into the label and colors the digits, which are assumed to start
     * at index 4 of the formatted text. For example, limit 180 colors characters 4 to 6.
     */
    void updateLimit(int limit) {
        String number = String.valueOf(limit);
        String text = String.format(getString(R.string.publish_limit_label), limit);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(limitSpan, 4, 4 + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitTextView.setText(ss);
    }
    
    
    /**
     * Opens the publish page for a category.
     */
    public static void launchWithCategory(Context context, int categoryId, String reference) {
        // Logs the entry point, then passes the reference and category that initData reads from
        // the extras.
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", reference);
        EventLogger.onEvent(context, "ac_publish", params, 0);

        Intent intent = new Intent(context, UgcPublishEssayActivity.class);
        intent.putExtra("bundle_reference", reference);
        intent.putExtra("category_id", categoryId);
        context.startActivity(intent);
    }

    /**
     * Opens the publish page for an activity.
     */
    public static void launchWithActivity(Context context, long activityId, String activityName) {
        // No reference extra is set, so initData logs pv_publish with a null reference; initData
        // reads activity_id to find the activity's category.
        Intent intent = new Intent(context, UgcPublishEssayActivity.class);
        intent.putExtra("topic_string", activityName);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }
    
    /**
     * Opens the publish page without a preset category.
     */
    public static void launch(Context context, String reference) {
        // Same as launchWithCategory but without a category, so initData keeps categoryId at -1
        // unless an activity id is present.
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", reference);
        EventLogger.onEvent(context, "ac_publish", params, 0);

        Intent intent = new Intent(context, UgcPublishEssayActivity.class);
        intent.putExtra("bundle_reference", reference);
        context.startActivity(intent);
    }
    
    /**
     * Opens {@link MediaMakerActivity} to process the chosen video and pick its cover.
     */
    private void startVideoMaker(Intent intent) {
        // Output names use the current time in milliseconds, in the chooser cache directory; the
        // two files differ by extension even when the time matches. The maker's result comes back
        // as REQUEST_CODE_COVER_SELECT and is handled by onCoverResult.
        final String videoPath = intent.getStringExtra("media_path");
        this.videoPath = ChooserCallbacks.cacheDirectory + File.separator + System.currentTimeMillis() + ".mp4";
        this.coverPath = ChooserCallbacks.cacheDirectory + File.separator + System.currentTimeMillis() + ".jpg";
        
        Intent mmIntent = new Intent(this, MediaMakerActivity.class);
        mmIntent.putExtra("open_type", 3);
        mmIntent.putExtra("video_file_path", videoPath);
        mmIntent.putExtra("video_pub_path", this.videoPath);
        mmIntent.putExtra("video_cover_path", this.coverPath);
        startActivityForResult(mmIntent, REQUEST_CODE_COVER_SELECT);
    }
    
    /**
     * Open the media editor
     * @param videoPath Video path.
     */
    void openMediaMaker(String videoPath, Uri singlePhotoPath, int type) {
        // Started without a result code, so nothing returns to onActivityResult from this launch.
        Intent mmIntent = new Intent(this, MediaMakerActivity.class);
        mmIntent.putExtra("open_type", type);
        mmIntent.putExtra("video_file_path", videoPath);
        mmIntent.setData(singlePhotoPath);
        startActivity(mmIntent);
    }
    
    /**
     * Replaces the selection with a single item.
     */
    private void addSingleItem(String originPath, String thumbPath) {
        // Used for a single picked image, for a picked video with its cover, and for the video
        // result from the editor.
        MediaEntry entry = new MediaEntry(originPath, thumbPath);
        selectedItems.clear();
        selectedItems.add(entry);
        refreshThumbs();
    }
    
    /**
     * Remove the item under the specified index but keep the other selected ones.
     */
    void removeItem(int index) {
        // An index at or past the end is ignored; a negative index matches no entry, so the list
        // is rebuilt unchanged.
        if (index >= selectedItems.size()) {
            return;
        }
        
        // Builds a new list without the entry and removes that entry's original path from the
        // chooser singleton, so a reopened chooser no longer has it selected. For example, [a, b,
        // c] with index 1 becomes [a, c].
        List<MediaEntry> tempItems = new ArrayList<MediaEntry>();
        for (int i = 0; i < selectedItems.size(); i++) {
            MediaEntry entry = selectedItems.get(i);
            String origin = entry.originPath;
            if (i != index) {
                tempItems.add(entry);
            } else {
                ChooserManager.getInstance().removeByPath(origin);
            }
        }
        
        selectedItems.clear();
        selectedItems.addAll(tempItems);
        refreshThumbs();
    }
    
    /**
     * Callback: cover selected
     */
    private void onCoverResult(Intent data) {
        // Missing data keeps the previous cover time; the editor then runs on the processed video,
        // and its result arrives in handleMsg.
        if (data != null) {
            this.coverTime = data.getIntExtra("video_cover_time", 0);
        }
        
        ChooserCallbacks.openEditor(this, videoPath, handler, 1, 1);
    }
    
    /**
     * Process a single picture after selection
     */
    private void onImagePicked(Intent data) {
        if (data != null) {
            // A single image has no cover time, and its path is used as both the original and the
            // thumbnail.
            this.coverTime = 0;
            String path = data.getStringExtra("media_path");
            addSingleItem(path, path);
        }
    }
    
    /**
     * For example, "/a/clip.mp4" returns true and "/a/clip.MP4" returns false because the match is
     * case-sensitive; null or empty paths return false.
     */
    public static boolean isVideoFile(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            for (String ext : videoExtensions) {
                if (filePath.contains(ext)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Processes a picture returned from the image editor.
     */
    private void onEditedImage(Intent data) {
        // The editor's final path is sent through openEditor, whose result comes back to handleMsg
        // like a video edit.
        if (data != null) {
            String path = data.getStringExtra("intent_result_final_path");
            ChooserCallbacks.openEditor(this, path, handler, 1, 0);
        }
    }
    
    /**
     * Edit a single picture {@link UgcEditImageActivity}
     */
    void editImage(String path) {
        // Checks run in order: empty path, size over 10485760 bytes (10 MiB), then existence;
        // File.length returns 0 for a missing file, so a missing file reaches the existence check.
        if (StringUtils.isEmpty(path)) {
            ViewUtils.showToast(this, R.string.photo_error_no_photo);
            return;
        }
        
        File imgFile = new File(path);
        if (imgFile.length() > 10485760L) {
            ViewUtils.showToast(this, R.string.photo_too_big);
            return;
        }
        
        if (!imgFile.exists()) {
            ViewUtils.showToast(this, R.string.photo_error_no_photo);
        } else {
            // The edited copy goes next to the original with "_edit" before the extension, for
            // example "/p/photo.jpg" becomes "/p/photo_edit.jpg"; handleMsg strips this suffix to
            // find the original again.
            final String prefix = FileUtils.getFileNameWithoutExtension(path);
            final String parent = imgFile.getParent();
            final String editName = prefix + "_edit." + FileUtils.getExtension(path);
            boolean isGif = FileUtils.isGif(imgFile);
            UgcEditImageActivity.start(this, path, parent, editName, isGif, REQUEST_CODE_EDIT_IMAGE);
        }
    }
    
    /**
     * Process the selection 
     */
    private void onChooserResult(Intent data) {
        // In video mode, media_source defaults to 1: source 1 with data opens the video maker, and
        // source 0 takes the first chooser item with the cover path and time from the extras. Any
        // other value changes nothing. Picture mode reloads the whole chooser selection.
        if (isVideoMode) {
            int resultType = 1;
            if (data != null) {
                resultType = data.getIntExtra("media_source", 1);
            }
            
            if (1 == resultType && data != null) {
                startVideoMaker(data);
            } else if (resultType == 0) {
                List<ChooserItem> videos = ChooserManager.getInstance().getSelectedItems();
                if (videos.size() > 0) {
                    if (data != null) {
                        this.coverPath = data.getStringExtra("video_cover_path");
                        this.coverTime = data.getIntExtra("video_cover_time", 0);
                    }
                    
                    final String videoPath = videos.get(0).getPath();
                    addSingleItem(videoPath, this.coverPath);
                }
            }
        } else { // Picture list
            loadChosenMedia();
        }
    }
    
    /**
     * Sends the outcome type together with the same content class used at submit.
     */
    private void trackPostResult(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", getReferenceType());
        params.put("type", type);
        EventLogger.onEvent(this, "ac_post_result", params, 0);
    }
    
    /**
     * Touches outside do not close the dialog; retry goes through NetworkPublishListener and
     * cancel just closes it.
     */
    private void showRetryDialog(String message) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.label_retry), new NetworkPublishListener(this));
        builder.setNegativeButton(getString(R.string.label_cancel), null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    private void initData() {
        userManager = SpipeDataManager.getInstance();

        Intent intent = getIntent();
        // The reference extra may be null, for example when launched through launchWithActivity,
        // and is logged as is.
        if (intent != null) {
            categoryId = intent.getIntExtra("category_id", -1);
            activityId = intent.getLongExtra("activity_id", -1);
            String reference = intent.getStringExtra("bundle_reference");
            HashMap<String, String> params = new HashMap<>();
            params.put("reference", reference);
            EventLogger.onEvent(this, "pv_publish", params, 0);
        }
        
        // A cached activity sets the category and shows its title; when the activity is not
        // cached, the category from the intent stays in use.
        if (-1 != activityId) {
            ActivityManager2 activityManager = ActivityManager2.getInstance(this);
            ActivityItem item = activityManager.getCachedItem(activityId);
            if (item != null) {
                activityNameView.setText(item.title);
                activityNameView.setVisibility(View.VISIBLE);
                categoryId = item.categoryId;
            }
        }
        
        DiscoveryListManager manager = DiscoveryListManager.getInstance(this);
        // Picture controls appear when the channel allows text with pictures, GIFs or several
        // images, and the video control when it allows video; the grid appears in either case.
        ChannelInfo channel = manager.getChannel(categoryId);
        
        // get current content stream
        if (channel != null) {
            boolean textAndPic = channel.allowsTextAndPic();
            boolean multiple   = channel.allowsMultiImage();
            boolean gif        = channel.allowsGif();
            boolean video      = channel.allowsVideo();
            if (textAndPic || gif || multiple) {
                takePictureView.setVisibility(View.VISIBLE);
                thumbGrid.setVisibility(View.VISIBLE);
            }
            if (video) {
                takeVideoView.setVisibility(View.VISIBLE);
                thumbGrid.setVisibility(View.VISIBLE);
            }
            this.channel = channel;
        } else {
            // With no known channel, a fallback ChannelInfo for the same id gets content flags 31
            // and all media controls are shown.
            this.channel = new ChannelInfo(categoryId);
            this.channel.contentFlags = 31;
            takePictureView.setVisibility(View.VISIBLE);
            takeVideoView.setVisibility(View.VISIBLE);
            thumbGrid.setVisibility(View.VISIBLE);
        }
        
        // video posting needs API level 14
        boolean hi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // Below API 14 the video button is hidden and a toast explains that video posting is
        // unsupported.
        if (!hi) {
            ViewUtils.showToast(this, R.string.not_support_post_video);
            takeVideoView.setVisibility(View.GONE);
        }
        
        // get the draft session of this channel
        channelInfo = this.channel;
        // The session manager is per channel, so drafts are stored under the channel; a positive
        // activity id becomes its session id.
        publishManager = PublishSessionManager.getInstance(channelInfo);
        if (activityId > 0) {
            publishManager.setSessionId(activityId);
        }
        
        // channel 6 starts with the secret switch on
        boolean anonymous = 6 == channelInfo.id;
        secretSwitch.setSelected(anonymous ? true : false);
        
        // Set the uploader
        uploader = PublishManager.getInstance(publishManager);
        uploader.setSender(new ApplicationContextTextProvider(this));
        
        // load drafts
        loadDraft();
        
        // pre-populated text
        if (StringUtils.isEmpty(draftText)) {
            String defaultText = appSettings.getUgcPresetText();
            if (!StringUtils.isEmpty(defaultText)) {
                inputEditText.setText(defaultText);
                moveCursorToEnd();
            }
        }
        
        // refresh grid view
        thumbAdapter = new MaterialAdapter(this);
        thumbGrid.setAdapter(thumbAdapter);
        
        // Resolves the theme color for the counter digits; tv.data holds the color value of the
        // attribute.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.ssCommentInputLimitText, tv, true);
        int color = tv.data;
        limitSpan = new ForegroundColorSpan(color);
        
        refreshThumbs();
        
        // Uses the local lookup result, so the fallback channel never supplies a placeholder; a
        // visible channel's placeholder overrides the hint from settings.
        if (channel != null) {
            if (channel.visible && !StringUtils.isEmpty(channel.placeholder)) {
                inputEditText.setHint(channel.placeholder);
            }
        }
        
        
        ChooserCallbacks.getDefault().setTimeout(4000, 10 * 60 * 1000);
        // The chooser reports to this activity through chooserListener until onDestroy sets the
        // callback to null.
        ChooserCallbacks.getDefault().setCallback(chooserListener);
        
        EventLogger.onEvent(this, "publish", "enter");
    }
    
    /**
     * Move the cursor to the end of the text
     */
    private void moveCursorToEnd() {
        // Empty text leaves the cursor alone; otherwise the cursor goes to the end, clamped to 299
        // as in loadDraft.
        int length = inputEditText.getText().length();
        if (length > 0) {
            if (length >= 300) {
                length = 299;
            }
            inputEditText.setSelection(length);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pv_publish with reference "other" is logged for every result, including cancelled ones.
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", "other");
        EventLogger.onEvent(this, "pv_publish", params, 0);
        if (resultCode == RESULT_OK) {
            // An active publish flow takes every successful result regardless of request code, and
            // the return skips the switch below.
            if (publishFlow != null) {
                PublishFlow.PublishFlowOneStepResult result = publishFlow.handleResult(requestCode, data);
                if (result == PublishFlow.PublishFlowOneStepResult.FINISH || result == PublishFlow.PublishFlowOneStepResult.ERROR) {
                    publishFlow = null;
                }
                return;
            }
            
            switch (requestCode)
            {
                case REQUEST_CODE_CHOOSE_IMAGE:
                    // media_upload_type 1 means one picture picked; any other value, including a
                    // missing intent, goes through onChooserResult.
                    int type = 0; // 1: single image
                    if (data != null) {
                        type = data.getIntExtra("media_upload_type", 0);
                    }
                    
                    if (1 == type) {
                        onImagePicked(data);
                    } else {
                        onChooserResult(data);
                    }
                    break;
                case REQUEST_CODE_EDIT_IMAGE:
                    onEditedImage(data);
                    break;
                case REQUEST_CODE_COVER_SELECT:
                    onCoverResult(data);
                    break;
                case REQUEST_CODE_LOGIN_DONE:
                    // A successful login resumes the submit that was stopped for the login check.
                    submit();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // cancel selection
            if (REQUEST_CODE_CHOOSE_IMAGE == requestCode && isVideoMode) {
                // Backing out of the chooser in video mode is logged as a Pick_video back_out
                // event.
                EventLogger.onEvent(this, "Pick_video", "back_out");
            }
            
            if (REQUEST_CODE_COVER_SELECT == requestCode) {
                // Cancelling the video maker clears the chooser state, so the picked video is
                // dropped.
                ChooserManager.getInstance().clear();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        EventLogger.onEvent(this, "publish", "back");

        // With text or media present, back toggles the exit dialog; with neither, the channel's
        // draft is removed and the page closes.
        String text = inputEditText == null ? "" : inputEditText.getText().toString();
        boolean hasContent = !StringUtils.isEmpty(text);
        if (hasContent || !selectedItems.isEmpty()) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            } else {
                showExitDialog();
            }
        } else {
            publishManager.removeEntry(channelInfo.id);
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appSettings must be set before initViews5 and initData, which both read it.
        appSettings = AppData.initAdSdkIfNeeded();
        initViews5();
        initData();
    }
    
    @Override
    protected void onDestroy() {
        // Clears the shared chooser state, stops listening to the uploader and detaches the
        // chooser callback, so neither singleton keeps calling this destroyed activity.
        ChooserManager.getInstance().clear();
        uploader.removeListener(this);
        ChooserCallbacks.getDefault().setCallback(null);
        
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onDestroy; the FFmpeg receiver is paired with onStop.
        uploader.addListener(this);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.ss.android.lib.ffmpeg");
        lbm.registerReceiver(downloadReceiver, filter);
    }
    
    @Override
    protected void onStop() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(downloadReceiver);
        super.onStop();
    }

    /**
     * Rendering image thumbnail
     */
    private static class ViewHolder
    {
        /**
         * Stored as the row view's tag so recycled views skip the findViewById lookups.
         */
        View itemView;
        SimpleDraweeView thumb;
        ImageView videoIndicator;
        ImageView deleteButton;
    }
    
    /**
     * Grid adapter for the selected thumbnails and the add button.
     */
    class MaterialAdapter extends BaseAdapter {
        /**
         * Grid cells hold one thumbnail path each, plus an optional add tile at the end; maxCount
         * and items are set by refreshThumbs.
         */
        final UgcPublishEssayActivity activity = UgcPublishEssayActivity.this;
        
        private int maxCount = 0;
        private List<String> items = new ArrayList<String>();
        private Context context;
        private int thumbSize = 0;
        private int reserved = 0;

        public MaterialAdapter(Context context) {
            this.context = context;
            Resources res = context.getResources();
            this.thumbSize = res.getDimensionPixelOffset(R.dimen.publish_photo_thumb_size);
        }
        
        /**
         * An add tile appears only when there is at least one item, fewer items than the limit and
         * a limit above 1. For example, 3 items with limit 9 gives 4 cells, while 0 items gives no
         * cells.
         */
        private boolean hasAddButton() {
            int count = items.size();
            if (count > 0 && count < maxCount && maxCount > 1) {
                return true;
            }
            
            return false;
        }
        
        public void setMaxCount(int count) {
            maxCount = count;
        }

        /**
         * Copies the paths into its own list, so later changes to the caller's list do not affect
         * the grid.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        
        /**
         * Type 2 is the trailing add tile and type 1 is a thumbnail; getItemPath is only called
         * for type 1, since the add tile's position is past the end of items.
         */
        public int getItemType(int position) {
            if (hasAddButton() && position == getCount() - 1) {
                return 2; // add button
            } else {
                return 1; // thumbnail
            }
        }
        
        public String getItemPath(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            if (hasAddButton()) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder from the view's tag when Android passes a recycled view.
            int type = getItemType(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_material, null);
                holder = new ViewHolder();
                holder.itemView = convertView;
                holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.thumb);
                holder.videoIndicator = (ImageView) convertView.findViewById(R.id.video_indicator);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (1 == type) {
                // Loads the local file through Fresco, resized to a square of thumbSize pixels;
                // passing the old controller lets Fresco reuse it for a recycled view.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + getItemPath(position)))
                                            .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                                            .build();
                DraweeController oldController = holder.thumb.getController();
                DraweeController newController = Fresco.newDraweeControllerBuilder()
                        .setOldController(oldController)
                        .setImageRequest(request)
                        .build();
                holder.thumb.setController(newController);
                holder.videoIndicator.setVisibility(isVideoMode ? View.VISIBLE : View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                // The add tile shows a day or night icon and hides both the video badge and the
                // delete button.
                int resId = appSettings.isNightMode() ? R.drawable.ugc_publish_upload_icon_night : 
                                                        R.drawable.ugc_publish_upload_icon;
                holder.thumb.setImageResource(resId);
                holder.videoIndicator.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }
            
            // New listeners are attached on every bind, so a recycled view always acts on its
            // current position and type.
            holder.deleteButton.setOnClickListener(new DeleteMediaClickListener(this, position));
            holder.itemView.setOnClickListener(new MediaItemClickListener(this, type, position));

            return convertView;
        }
    }

    @Override
    public int getRootViewId() {
        return -1;
    }

    @Override
    public void onError(String message, Message msg) {
        // Ignored once the views are no longer valid.
        if (!isViewValid())
            return;
        
        dismissProgress();
        boolean shouldReport = false;
        // An UploadResult with a positive duplicateId opens the duplicate dialog and logs no
        // failure. Any other UploadResult logs post_fail, and a non-UploadResult logs video_fail
        // or pic_fail by mode, even for a text-only post.
        if (msg.obj instanceof UploadThread.UploadResult) { // get failed task details
            UploadThread.UploadResult ur = (UploadThread.UploadResult)msg.obj;
            if (ur.duplicateId > 0) {
                showDuplicateDialog(ur.duplicateId, message);
            } else { // other errors
                showRetryDialog(message);
                trackPostResult("post_fail");
                shouldReport = true;
            }
        } else {
            showRetryDialog(message);
            if (isVideoMode) {
                trackPostResult("video_fail");
            } else {
                trackPostResult("pic_fail");
            }
            shouldReport = true;
        }
        
        if (shouldReport) {
            EventLogger.onEvent(this, "publish", "submit_failed");
            if (!CollectionUtils.isEmpty(selectedItems)) {
                if (isVideoMode) {
                    EventLogger.onEvent(this, "publish", "submit_video_failed");
                } else {
                    EventLogger.onEvent(this, "publish", "submit_pic_failed");
                }
            } else {
                EventLogger.onEvent(this, "publish", "submit_word_failed");
            }
        }
    }
    
    /**
     * The negative button opens the existing post with this id, and the positive one publishes
     * again; touches outside do not close the dialog.
     */
    private void showDuplicateDialog(long id, String message) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.publish_duplicate_group_go, new OpenDetailListener(this, id));
        builder.setPositiveButton(R.string.publish_duplicate_group_publish_again, new PostAgainListener(this));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1 carries a ChooserItem back from the editor; the pending chooser work is
        // finished first, whatever the item's status.
        switch (msg.what) {
        case 1:
            ChooserManager.getInstance().finishPending();
            
            if (msg.obj instanceof ChooserItem) {
                ChooserItem item = (ChooserItem)msg.obj;
                int status = item.getStatus();
                // Status 0 is an edited image: its original path is rebuilt by removing "_edit".
                // For example, "/p/photo_edit.jpg" becomes "/p/photo.jpg", and a suffix at index 1
                // or lower is ignored.
                if (status == 0) {
                    ChooserManager.getInstance().setItemState(0, 1, item);
                    String editedImagePath = item.getPath();
                    if (!StringUtils.isEmpty(editedImagePath)) {
                        final String postfix = "_edit";
                        int index = editedImagePath.lastIndexOf(postfix);
                        if (index > 1) {
                            final int count = selectedItems.size();
                            String[] selectedPaths = new String[count];
                            for (int i = 0; i < count; i++) {
                                selectedPaths[i] = selectedItems.get(i).originPath;
                            }
                            
                            // The chooser selection is reset from the current originals, the
                            // original is swapped for the edited item, and selectedItems is
                            // rebuilt from the chooser. The edited picture therefore keeps its
                            // place in the list.
                            ChooserManager.getInstance().setSelectedPaths(Arrays.asList(selectedPaths));
                            final String originPath = editedImagePath.substring(0, index) + "." + FileUtils.getExtension(editedImagePath);
                            List<ChooserItem> itemList = ChooserManager.getInstance().getSelectedItems();
                            final int size = itemList.size();
                            for (int i = 0; i < size; i++) {
                                ChooserItem resolved = itemList.get(i);
                                if (originPath.equals(resolved.getPath())) {
                                    ChooserManager.getInstance().replaceItem(i, item);
                                }
                            }
                            
                            selectedItems.clear();
                            for (ChooserItem resolved : ChooserManager.getInstance().getSelectedItems()) {
                                selectedItems.add(new MediaEntry(resolved.getPath(), resolved.getThumbnailPath()));
                            }
                            refreshThumbs();
                        }
                    }

                } else if (1 == status) {
                    // Status 1 is the processed video, added as the only entry with the cover
                    // chosen earlier; other statuses are ignored.
                    ChooserManager.getInstance().setItemState(0, 4, item);
                    addSingleItem(item.getPath(), coverPath);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFinished() {
        // Ignored once the views are no longer valid, so no success toast or finish follows.
        if (!isViewValid())
            return;

        trackPostResult("success");
        EventLogger.onEvent(this, "publish", "submit_success");
        if (!CollectionUtils.isEmpty(selectedItems)) {
            if (isVideoMode) {
                EventLogger.onEvent(this, "publish", "submit_video_success");
            } else {
                EventLogger.onEvent(this, "publish", "submit_pic_success");
            }
        } else {
            EventLogger.onEvent(this, "publish", "submit_word_success");
        }
        
        if (isBrotherSticker) {
            isBrotherSticker = false;
            EventLogger.onEvent(this, "publish", "submit_success_brother_sticker",
                    userManager.getUserId(), 0L);
        }
        if (isCharacterSticker) {
            isCharacterSticker = false;
            EventLogger.onEvent(this, "publish", "submit_success_character", 
                    userManager.getUserId(), 0L);
        }
        
        // On success the progress dialog closes and the channel's draft is deleted before the page
        // finishes.
        dismissProgress();
        publishManager.removeEntry(channelInfo.id);
        
        String name = channelInfo.name;
        String message = null;
        // The toast names the channel when it has a name and falls back to a generic message
        // otherwise.
        if (!StringUtils.isEmpty(name)) {
            message = getString(R.string.ugc_toast_bar_publish_success, name);
        } else {
            message = getString(R.string.ugc_toast_publish_success);
        }
        
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }
    
    class DownloadProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A negative progress value means failure: a toast is shown and the dialog closes. At
            // 100 the dialog closes and pickVideo runs again, which checks needToDownloadFFmpeg
            // once more. Completion only triggers that step when the dialog was created in this
            // activity.
            int progress = intent.getIntExtra("download_progress", 0);
            if (progress < 0) {
                ViewUtils.showToast(context, R.string.downloading_failed);
                if (ffmpegDownloadDialog != null) {
                    ffmpegDownloadDialog.dismiss();
                }
            } else {
                if (ffmpegDownloadDialog != null) {
                    ffmpegDownloadDialog.setProgress(progress);
                }
                if (progress == 100 && ffmpegDownloadDialog != null) {
                    ffmpegDownloadDialog.dismiss();
                    pickVideo();
                }
            }
        }
    }

    @Override
    protected void onBackClick() {
        // The keyboard is hidden first; the back handling then runs 300 ms later through a new
        // Handler on the main thread.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        new Handler().postDelayed(new BackPressRunnable(this), 300);
    }
}
