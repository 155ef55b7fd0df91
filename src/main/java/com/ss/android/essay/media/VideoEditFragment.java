/*
 * Edits stickers on frames sampled from a video. The frames come from the media file's edit data,
 * or are divided by time on first entry, and are listed in a frame adapter; the selected frame is
 * drawn into a preview with its stickers layered on top. While a frame is shown, its stickers live
 * in the sticker layout and are written back into the frame array before switching frames,
 * refreshing, pausing or completing. currentIndex names the frame the layout belongs to, so it
 * must change only after that save. On completion the edits decide whether the media file keeps an
 * output muxer, and leaving with edits first asks for confirmation.
 */
package com.ss.android.essay.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.AbstractFrameAdapter.FrameItem;
import com.ss.android.essay.media.AbstractFrameAdapter.FrameViewHolder;
import com.ss.android.essay.media.io.EditFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.io.YuvReader;
import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.StickerEditInfo;
import com.ss.android.essay.media.stickers.StickerInfo;
import com.ss.android.essay.media.stickers.StickerManager;
import com.ss.android.essay.media.stickers.TextBubbleSticker;
import com.ss.android.essay.media.stickers.TextEditorActivity;
import com.ss.android.essay.media.utils.DivisionInfo;
import com.ss.android.essay.lib.media.chooser.ImageLoader;
import com.ss.android.essay.media.utils.MediaUtil;
import com.ss.android.essay.media.utils.VideoMuxer;
import com.ss.android.essay.media.widget.DialogHelper;
import com.ss.android.essay.media.widget.GraceListView;
import com.ss.android.essay.media.widget.StickersFrameLayout;
import com.ss.android.essay.lib.widgets.ZoomRotateImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VideoEditFragment extends Fragment implements View.OnClickListener,
        SyncReceiver.TaskCallback, ReadyCheck, MediaFrameAdapter.FrameActionListener,
        StickerListAdapter.OnItemClickListener, TaskThread.TaskCallback, StickersFrameLayout.StickerSelectListener, DialogHelper.OnDialogClickListener {

    /**
     * Set in onCreateView, and most methods below use it without a null check.
     */
    MediaMakerActivity activity;
    private MediaFile mediaFile;
    private TaskThread taskThread;
    private SyncReceiver receiver;

    private ZoomRotateImageView coverView;
    private GraceListView framesList;
    private MediaFrameAdapter frameAdapter;
    private ImageButton cancelButton;
    private LinearLayout toolPanel;
    private TextView textStickerButton, imageStickerButton, clearButton;
    private RelativeLayout stickerListPanel;
    private GraceListView stickerList;
    private StickersFrameLayout stickersLayout;
    private ImageView stickerCloseButton;
    private ImageView completeButton;
    private ImageView framePrevButton, frameNextButton;

    private VideoMuxer muxer = null;

    /**
     * Opened on every resume in enterEdit and closed on every pause, and drawFrame decodes preview
     * frames through it.
     */
    private YuvReader yuvReader = new YuvReader();
    private ImageLoader textImageLoader;
    private ImageLoader stickerImageLoader;
    /**
     * Index into frames of the frame whose stickers are currently in stickersLayout. The copy and
     * clear listeners in this package read it directly.
     */
    int currentIndex = 0;
    private List<String> stickerNames = new ArrayList<String>();

    private StickerActionListener stickerListener = new StickerActionListener();
    private AbsSticker selectedSticker;
    /**
     * Created once at the video's size and reused for every frame drawn afterwards.
     */
    private Bitmap previewBitmap = null;

    // 保存当前选中帧的位置
    public class SeniorInfo {
        // 选中帧的index
        protected int frameIndex = 0;
    }

    /**
     * Carries the selected frame index to the activity across pauses and the text editor round
     * trip. It is null after all edits are cleared, and onPause then stores that null.
     */
    private SeniorInfo seniorInfo;

    // 加载帧信息数据
    StickerFrame[] frames;
    /**
     * Set by onFrameDeleted and cleared only when delete dialog 2 is confirmed.
     */
    private FrameItem deletedItem;

    private void bindListeners() {
        // 编辑页UI监听
        cancelButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        imageStickerButton.setOnClickListener(this);
        textStickerButton.setOnClickListener(this);

        //隐藏滚动条
        stickerList.setHorizontalScrollBarEnabled(false);
        stickerListPanel.setOnClickListener(this);
        stickerCloseButton.setOnClickListener(this);

        stickersLayout.setStickerListener(this);

        completeButton.setOnClickListener(this);

        framePrevButton.setOnClickListener(this);
        frameNextButton.setOnClickListener(this);
    }

    /**
     * Out-of-range indexes are ignored, so prev on the first frame and next on the last frame do
     * nothing.
     */
    private void selectFrame(int index) {
        if (index >= 0 && index < frameAdapter.getItemCount()) {
            framesList.setSelection(index);
            frameAdapter.refreshFrame(index);
        }
    }

    /**
     * Sizes the preview and the sticker layer to the screen width, keeping the video's aspect
     * ratio, then picks a top margin.
     */
    private void layoutPreview(int videoW, int videoH) {
        if (activity == null) return;
        final Resources res = getResources();

        int TopMaskHeight = res.getDimensionPixelSize(R.dimen.video_record_top_mask_height);
        int btnPanelHeight = res.getDimensionPixelSize(R.dimen.video_edit_bottom_panel_height);
        int bottomMaskHeight = res.getDimensionPixelSize(R.dimen.video_senior_bottom_mask_height);
        int bottomHeight = bottomMaskHeight + btnPanelHeight;
        int previewW = Config.screenWidth;  // 预览框宽
        // Example: a 480x640 video on a 1080-pixel-wide screen gives previewH = 640 * 1080 / 480 =
        // 1440.
        int previewH = videoH * previewW / videoW;

        int availableH = Config.screenHeight - TopMaskHeight - bottomHeight; // 扣除顶部遮罩高和底部高后剩余的可用高
        int MarginTop = 0 + TopMaskHeight;
        // A preview that fits is centred in the free height. One that overflows only into the top
        // mask has its bottom edge aligned above the bottom panels, e.g. availableH 1200, top mask
        // 100 and previewH 1250 give 100 - 50 = 50. Anything taller is pinned to the top.
        if (previewH <= availableH) {
            // 当预览框可以被完整展开
            MarginTop += (availableH - previewH) >> 1;
        } else if (previewH <= availableH + TopMaskHeight) {
            MarginTop += availableH - previewH;
        } else {
            MarginTop = 0;
        }

        View[] layoutChilds = new View[]{coverView, stickersLayout};

        for(int i=0; i<layoutChilds.length; i++) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutChilds[i].getLayoutParams();
            lp.width = previewW;
            lp.height = previewH;
            lp.setMargins(0, MarginTop, 0, 0);
            // CENTER_IN_PARENT is removed so the top margin takes effect, and only horizontal
            // centring remains.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutChilds[i].setLayoutParams(lp);
        }
    }

    /**
     * Answers confirmation of dialog 2. It locks the frame so onFrameDeleted ignores it from then
     * on, asks the adapter to schedule the item's decode, and, if that returns true, shows
     * whichever frame is then current.
     */
    private void restorePendingFrame(FrameItem item) {
        if (deletedItem != null) {
            frames[item.getSourceId()].setLocked(true);
            if (frameAdapter.scheduleDecode(item)) {
                FrameItem theFrame = frameAdapter.getCurrentFrame();
                if (theFrame != null) {
                    showFrame(theFrame, theFrame.getSourceId());
                }
            }
            deletedItem = null;
        }
    }

    private void showFrame(FrameItem theFrame, int index) {
        // Order matters here. The old frame's stickers are saved under the old currentIndex before
        // the new frame's stickers are loaded, and only then is the index updated; assigning it
        // earlier would save the old layer into the new frame.
        drawFrame(mediaFile.getVideoFile(), theFrame.getSourceIndex());
        saveFrameStickers(frames[currentIndex]);
        loadFrameStickers(frames[theFrame.getSourceId()]);
        currentIndex = index;
    }

    private void loadFrameStickers(StickerFrame frame) {
        // Every sticker is added with the same listener, so releasing any of them triggers
        // refreshEditor.
        stickersLayout.clearStickers();
        stickersLayout.addStickers(frame.getStickers(), stickerListener);
    }

    /**
     * Adds a separate copy of info to every frame whose id differs from the given frame's, then
     * redraws all thumbnails.
     */
    void applyStickerToOthers(StickerFrame theFrame, StickerEditInfo info, AbsSticker sticker) {
        StickerEditInfo editInfo = null;
        sticker.createEditInfo();
        // 应用到其他帧
        for (StickerFrame frame : frames) {
            if (frame.getFrameId() != theFrame.getFrameId()) {
                editInfo = info.copy();
                frame.addSticker(editInfo);
            }
        }
        frameAdapter.redrawAll(false);
        framesList.invalidate();
    }

    private void drawFrame(VideoFile vF, int frame) {
        // RGB_565 uses 2 bytes per pixel, so a 480x640 frame takes 614400 bytes.
        if (previewBitmap == null) {
            previewBitmap = Bitmap.createBitmap(vF.getWidth(), vF.getHeight(), Bitmap.Config.RGB_565);
        }
        yuvReader.readFrame(frame, previewBitmap);
        coverView.setImageBitmap(previewBitmap);
    }

    /**
     * The layer is saved into the current frame first, so the refreshed thumbnail draws the latest
     * edits.
     */
    private void refreshEditor(boolean doRefresh) {
        saveFrameStickers(frames[currentIndex]);
        frameAdapter.refreshCurrent(doRefresh);
    }

    /**
     * Type 0 lists text stickers and any other type lists image stickers. A null or empty list
     * leaves both panels unchanged.
     */
    private void showStickerList(int type) {
        List<String> list;
        if (type == 0) {
            list = StickerManager.getInstance().getTextStickerPaths();
        } else {
            list = StickerManager.getInstance().getImageStickerPaths();
        }
        if (list != null && !list.isEmpty()) {
            stickerNames.clear();
            stickerNames.addAll(list);
            // A new adapter is built each time, holding stickerNames, which was just refilled, and
            // the loader that matches the type.
            StickerListAdapter adapter = new StickerListAdapter(getActivity(), type == 0 ? textImageLoader : stickerImageLoader, type);
            adapter.setItems(stickerNames);
            adapter.setItemClickListener(this);
            stickerList.setAdapter(adapter);
            stickerListPanel.setVisibility(View.VISIBLE);
            toolPanel.setVisibility(View.INVISIBLE);
            stickerList.setTag(type);
        }
    }

    private void saveFrameStickers(StickerFrame frame) {
        if (frame != null) {
            stickersLayout.saveStickers(frame.getStickers());
        }
    }

    /**
     * Uses the frame id as an index into frames, so ids must match array positions. The last frame
     * has no successor and gets nothing. The thumbnail redrawn is the one after the adapter's
     * current index.
     */
    final void moveStickerNext(StickerFrame theFrame, StickerEditInfo info, AbsSticker sticker) {
        StickerEditInfo editInfo = null;
        sticker.createEditInfo();
        int nextFrameIndex = theFrame.getFrameId() + 1;
        if (theFrame.getFrameId() != frames.length - 1) {
            editInfo = info.copy();
            frames[nextFrameIndex].addSticker(editInfo);
            frameAdapter.redrawFrame(false, (FrameItem) frameAdapter.getFrameAt(frameAdapter.getCurrentIndex() + 1));
        }
    }

    /**
     * Runs only while textImageLoader is null (see enterEdit). It reuses or creates the edit file,
     * reuses its frames or divides the video by time, then builds the muxer, the frame adapter and
     * two image loaders.
     */
    private void initEditor() {
        EditFile editFile = mediaFile.getEditFile();
        if (editFile == null) {
            editFile = new EditFile(mediaFile.getVideoFile(),mediaFile.getAudioFile());
            mediaFile.setEditFile(editFile);
        }

        frames = editFile.getEditInfo();
        if (frames == null){
            //分帧
            DivisionInfo divisionResult =
                    MediaUtil.divisionFrames(
                            mediaFile,
                            Config.divisionUnit,
                            Config.DivisiType.DIVISI_TIME);
            frames = divisionResult.mFrames;
            editFile.setFrameUnitTime(divisionResult.mFrameUnit);
            editFile.setFrames(frames);
        }

        muxer = new VideoMuxer(frames);
        frameAdapter = new MediaFrameAdapter(
                activity, frames, yuvReader, taskThread, receiver, muxer);
        framesList.setAdapter(frameAdapter);
        frameAdapter.setOnFrameClickListener(this);
        int size = getResources().getDimensionPixelOffset(R.dimen.media_video_edit_sticker_item_size);
        // maxMemory is in bytes, so this is the heap limit in KB, and each loader gets an eighth
        // of it; a 256 MB heap gives 262144 KB, or 32768 KB per loader.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        textImageLoader = new ImageLoader(activity, new ImageCache(), cacheSize / 8, 36, 3,
                getResources().getDisplayMetrics().widthPixels, size);
        stickerImageLoader = new ImageLoader(activity, new ImageCache(), cacheSize / 8, 36, 3, size, size);
    }

    /**
     * Runs on every resume. It opens the YUV reader, restores the frame index stored in the
     * activity extras (or starts at 0), draws that frame and loads its stickers.
     */
    private void enterEdit() {
        if (textImageLoader == null) {
            initEditor();
        }

        final VideoFile vF = mediaFile.getVideoFile();
        if (Config.DEBUG) Logger.i(getClass().getName(), "toEdit step 5");
        yuvReader.open(vF.getPath(), vF.getWidth(), vF.getHeight(), vF.getFmt());
        if (Config.DEBUG) Logger.i(getClass().getName(), "toEdit step 6");

        Object seniorInfoObject = activity.getExtra("senior_info");
        if (seniorInfoObject != null && seniorInfoObject instanceof SeniorInfo){
            seniorInfo = (SeniorInfo) activity.getExtra("senior_info");
        }else {
            seniorInfo = new SeniorInfo();
        }
        // frameIndex is an adapter position. The item's source id selects the slot in frames, and
        // its source index selects the frame to decode.
        FrameItem selectFrame = (FrameItem) frameAdapter.getFrameAt(seniorInfo.frameIndex);
        currentIndex = selectFrame.getSourceId();
        drawFrame(mediaFile.getVideoFile(), selectFrame.getSourceIndex());
        loadFrameStickers(frames[currentIndex]);
    }

    /**
     * Stores the current layer, lets the edit file recompute its info, then keeps, creates or
     * drops the media file's output muxer.
     */
    private void saveEdits() {
        if (frames == null) return;
        saveFrameStickers(frames[currentIndex]);
        EditFile editFile = mediaFile.getEditFile();
        editFile.refreshEditInfo();
        // 修改合成器
        if (editFile.hasEditedInfo()) {
            // An existing output muxer is kept as it is, so a later zoom or move of the cover view
            // is not applied to it.
            if (mediaFile.getVideoMuxer() == null) {
                VideoMuxer outputMuxer = new VideoMuxer(mediaFile);
                // The scale is the inverse of the cover view's zoom, e.g. a zoom of 2 gives 0.5.
                // The offset is the top-left of the rotated image rectangle, truncated to int.
                float scale = 1.0f / coverView.getScale();
                RectF window = coverView.getRotateImageRect();
                int posX = (int) window.left;
                int posY = (int) window.top;
                outputMuxer.setScale(scale);
                outputMuxer.setPosition(posX, posY);
                mediaFile.setVideoMuxer(outputMuxer);
            }
        } else {
            // Without edits, any existing muxer is closed before it is detached.
            if (mediaFile.getVideoMuxer() != null) {
                mediaFile.getVideoMuxer().close();
            }
            mediaFile.setVideoMuxer(null);
        }
    }

    /**
     * Debug builds use a platform builder with a local style, other builds the shared factory.
     * Item choices go to ClearEditClickListener.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder;
        if (Config.DEBUG) {
            builder = new AlertDialog.Builder(getActivity(), R.style.media_video_sticker_copy_action_dialog);
        } else {
            builder = DialogFactory.createBuilder(activity);
        }
        builder.setItems(R.array.media_video_edit_del_actions, new ClearEditClickListener(this));
        builder.create().show();
    }

    private void onComplete() {
        saveEdits();
        activity.showEditFragment();
    }

    /**
     * Answers confirmation of dialog 3. It empties the layer, resets each frame that has stickers,
     * and queues only those frame ids for redraw.
     */
    private void deleteSelectedFrames() {
        stickersLayout.clearStickers();
        LinkedList<Integer> list = new LinkedList<Integer>();
        for (StickerFrame frame : frames) {
            if (frame.hasStickers()) {
                list.add(frame.getFrameId());
                frame.reset();
            }
        }
        frameAdapter.queueFrames(true, list);
    }

    /**
     * Chosen as item 0 of the clear dialog. It resets the current frame's stored stickers, empties
     * the layer to match and redraws the thumbnail.
     */
    final void resetCurrentFrame() {
        frames[currentIndex].reset();
        stickersLayout.clearStickers();
        frameAdapter.refreshCurrent(true);
    }

    private void hideStickerList() {
        stickerListPanel.setVisibility(View.INVISIBLE);
        toolPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStickerAction(int action, AbsSticker sticker) {
        // Action 1 offers copy targets, action 2 edits a text bubble's text, and action 3 removes
        // the sticker's info from the current frame; action 2 assumes the sticker is a
        // TextBubbleSticker.
        if (1 == action) {
            AlertDialog.Builder builder;
            if (Config.DEBUG) {
                builder = new AlertDialog.Builder(getActivity(), R.style.media_video_sticker_copy_action_dialog);
            } else {
                builder = DialogFactory.createBuilder(activity);
            }
            builder.setItems(R.array.media_video_edit_copy_actions, new StickerCopyClickListener(this, sticker));
            builder.create().show();
        } else if (2 == action) {
            String s = ((TextBubbleSticker) sticker).getText();
            // The default placeholder title is sent as empty text, so the editor opens blank.
            if (getString(R.string.media_text_sticker_default_title).equals(s)) {
                s = "";
            }
            openTextEditor(s);
        } else if (3 == action) {
            StickerEditInfo info = sticker.getEditInfo();
            frames[currentIndex].removeSticker(info);
            frameAdapter.refreshCurrent(true);
        }
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int dialogId, int which) {
        // -3 is DialogInterface.BUTTON_NEUTRAL, and only that button is acted on. Dialog 1 drops
        // all edits and returns to the edit screen, dialog 2 confirms a frame deletion, and dialog
        // 3 clears every frame.
        if (-3 == which) {
            if (dialogId == 1) {
                // clear all;
                mediaFile.setVideoMuxer(null);
                mediaFile.getEditFile().setFrames(null);
                mediaFile.getEditFile().setVideoEditInfos(null);
                seniorInfo = null;
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("reference","advance_back");
                EventLogger.onEvent(activity,"pv_video_edit",params,0);
                activity.showEditFragment();
            } else if (2 == dialogId) {
                // delete the pending frame;
                restorePendingFrame(deletedItem);
            } else if (3 == dialogId) {
                // clear stickers of all frames;
                deleteSelectedFrames();
            }
        }
    }

    @Override
    public void onFrameSelected(View view, int index) {
        if (view.getTag() instanceof FrameViewHolder) {
            // Choosing the frame already shown changes nothing.
            if (index == currentIndex) return;
            FrameViewHolder vh = (FrameViewHolder) view.getTag();
            showFrame(vh.frame, index);
        }
    }

    @Override
    public void onFrameDeleted(View view, FrameItem item) {
        // Locked frames are skipped silently. With 14 or fewer frames listed, deletion is refused
        // with a toast; e.g. 15 frames may drop to 14, but not below.
        if (frames[item.getSourceId()].isLocked()) {
            return;
        }
        if (frameAdapter.getItemCount() <= 14) {
            Toast.makeText(activity, R.string.media_record_to_short_to_delete_frame, Toast.LENGTH_LONG).show();
            return;
        }
        deletedItem = item;
        DialogHelper.showDialog(2,
                activity.getSupportFragmentManager(),
                R.string.media_edit_delete_frame_title, R.string.media_edit_delete_frame_content,
                R.string.media_frame_edit_delete, VideoEditFragment.this);
    }

    @Override
    public void onResult(Object taskData) {
        if (taskData instanceof Integer) {
            // do nothing;
        }
    }

    /**
     * Keeps the selected sticker for onActivityResult, clears the selection, and stores the
     * current frame index in the activity extras so enterEdit restores that frame on return.
     * Request code 1 matches the check in onActivityResult.
     */
    public void openTextEditor(String text) {
        selectedSticker = stickersLayout.getSeletedStickers();
        stickersLayout.clearSelection();
        TextEditorActivity.startForResult(activity, VideoEditFragment.this,
                1, text, false, 0);
        activity.overridePendingTransition(0, 0);
        if (seniorInfo==null){
            seniorInfo = new SeniorInfo();
        }
        seniorInfo.frameIndex = currentIndex;
        activity.putExtra("senior_info", seniorInfo);
    }

    /**
     * Decodes the tapped file. Holder type 0 adds a text bubble with the default title and a style
     * looked up by file name; any other type adds an image sticker. The new sticker gets the
     * shared listener.
     */
    @Override
    public void onItemClick(View view, int position) {
        String filePath = stickerNames.get(position);
        StickerInfo info = new StickerInfo();
        info.bitmap = StickerManager.getInstance().decodeFile(filePath);
        AbsSticker sticker;
        if (((StickerListAdapter.StickerViewHolder) view.getTag()).type == 0) {
            info.text = getString(R.string.media_text_sticker_default_title);
            String name = FileUtils.getFileName(filePath);
            info.textStyle = StickerManager.getInstance().getTextStyle(name);
            sticker = stickersLayout.addSticker(AbsSticker.StickersType.TEXT_BUBBLE, info);
        } else {
            // 图片贴纸
            sticker = stickersLayout.addSticker(AbsSticker.StickersType.IMAGE, info);
        }
        if (sticker != null) {
            sticker.setMoveNotified(true);
            sticker.setUpNotified(true);
            sticker.setActionListener(stickerListener);
        }
        // Sends 0 with this fragment as callback, and onReceveTask answers an Integer 0 by saving
        // and refreshing the current frame.
        receiver.send(this, 0);
    }

    @Override
    public boolean isReady() {
        // Gate for leaving the screen. It allows leaving when no frames are loaded, closes an open
        // sticker list instead of leaving, and asks with dialog 1 when any stored or on-screen
        // sticker exists. Otherwise it clears the stored frame index and allows leaving.
        if (this.frames == null) return true;
        if (stickerListPanel.getVisibility() == View.VISIBLE) {
            hideStickerList();
            return false;
        }
        boolean haveEdit = false;
        // 检测是否有编辑过的帧
        for (StickerFrame frame : frames) {
            if (frame.hasStickers()) {
                haveEdit = true;
                break;
            }
        }
        if (haveEdit || stickersLayout.hasStickers()) {
            // 如果用户编辑过帧 询问是否放弃全部编辑
            DialogHelper.showDialog(1,
                    activity.getSupportFragmentManager(), R.string.video_record_cancel_video_edit,
                    VideoEditFragment.this);
            return false;
        }
        activity.putExtra("senior_info", null);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                String text = data.getStringExtra("text_editor_constants_extra_text");
                // -923 only marks a missing index extra, and a result without that extra is
                // ignored.
                if (data.getIntExtra("text_editor_constants_extra_index", -923) == -923) {
                    return;
                }
                // Only a text bubble that was selected when the editor opened receives the new
                // text.
                if (selectedSticker != null && selectedSticker instanceof TextBubbleSticker) {
                    ((TextBubbleSticker)selectedSticker).setText(text);
                    frameAdapter.refreshCurrent(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.video_edit_text_sticker) {
            showStickerList(0);
            EventLogger.onEvent(activity,"videoedit_page","words");
        } else if (viewId == R.id.video_edit_image_sticker) {
            showStickerList(1);
            EventLogger.onEvent(activity,"videoedit_page","stickers");
        } else if (viewId == R.id.video_edit_clear) {
            showDeleteDialog();
            EventLogger.onEvent(activity,"videoedit_page","clean");
        } else if (viewId == R.id.video_edit_sticker_close) {
            hideStickerList();
        } else if (viewId == R.id.video_edit_cancel_btn) {
            activity.onBackPressed();
        } else if (viewId == R.id.video_edit_complete_btn) {
            onComplete();
            EventLogger.onEvent(activity,"videoedit_page","done");
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("reference","advance_next");
            EventLogger.onEvent(activity,"pv_video_edit",params,0);
        } else if (viewId == R.id.media_edit_frame_next) {
            // Steps from the adapter's current index, and selectFrame drops targets outside the
            // list.
            selectFrame(frameAdapter.getCurrentIndex() + 1);
        } else if (viewId == R.id.media_edit_frame_prev) {
            selectFrame(frameAdapter.getCurrentIndex() - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        if (Config.DEBUG) Logger.i(getClass().getSimpleName(), "--------onCreateView");

        View layout = layoutinflater.inflate(R.layout.media_senior_fragment, viewgroup, false);
        // The host must be a MediaMakerActivity, which supplies the media file, the task thread
        // and the receiver shared with the frame adapter.
        activity = (MediaMakerActivity) getActivity();
        mediaFile = activity.getMediaFile();
        taskThread = activity.getAsyncThread();
        receiver = activity.getSyncReceiver();

        coverView = (ZoomRotateImageView) layout.findViewById(R.id.video_edit_cover_view);
        framesList = (GraceListView) layout.findViewById(R.id.video_edit_frames_view);
        cancelButton = (ImageButton) layout.findViewById(R.id.video_edit_cancel_btn);
        toolPanel = (LinearLayout) layout.findViewById(R.id.video_edit_tool_panel);
        textStickerButton = (TextView) layout.findViewById(R.id.video_edit_text_sticker);
        imageStickerButton = (TextView) layout.findViewById(R.id.video_edit_image_sticker);
        clearButton = (TextView) layout.findViewById(R.id.video_edit_clear);
        stickerListPanel = (RelativeLayout) layout.findViewById(R.id.video_edit_list_panel);
        stickerList = (GraceListView) layout.findViewById(R.id.video_edit_sticker_list);
        stickersLayout = (StickersFrameLayout) layout.findViewById(R.id.video_edit_stickers_framelayout);
        stickerCloseButton = (ImageView) layout.findViewById(R.id.video_edit_sticker_close);
        completeButton = (ImageView) layout.findViewById(R.id.video_edit_complete_btn);
        framePrevButton = (ImageView) layout.findViewById(R.id.media_edit_frame_prev);
        frameNextButton = (ImageView) layout.findViewById(R.id.media_edit_frame_next);
        EventLogger.onEvent(activity,"videoedit");
        return layout;
    }

    @Override
    public void onPause() {
        if (Config.DEBUG) Logger.i(getClass().getSimpleName(), "---->onPause---------");
        // 保存已编辑的帧信息和seniorInfo
        saveFrameStickers(frames[currentIndex]);
        // The index stored here is what enterEdit reads back on the next resume.
        activity.putExtra("senior_info",seniorInfo);
        // The reader is reopened in enterEdit on the next resume.
        yuvReader.close();
        super.onPause();
    }

    @Override
    public void onReceveTask(Object taskData) {
        if (taskData instanceof Integer && (Integer) taskData == 0) {
            refreshEditor(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config.DEBUG) Logger.i(getClass().getSimpleName(), "--------onResume");
        enterEdit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending receiver messages and posted type-100 tasks; messages enqueued under other
        // types stay queued.
        receiver.clearMessage();
        taskThread.cancelAll();
        if (Config.DEBUG) Logger.i(getClass().getSimpleName(), "---->onStop---------");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Uses the video size to place the preview once the view exists, before onResume draws the
        // first frame.
        layoutPreview(mediaFile.getVideoFile().getWidth(), mediaFile.getVideoFile().getHeight());
    }

    /**
     * Shared by every sticker in the layer. A release saves and redraws the current frame, and
     * onStickerChanged does nothing.
     */
    private class StickerActionListener implements AbsSticker.OnStickerListener {
        @Override
        public void onStickerReleased(AbsSticker sticker) {
            if (Config.DEBUG) Logger.i(getClass().getName(), "up action");
            refreshEditor(true);
        }

        @Override
        public void onStickerChanged(AbsSticker sticker) {
        }
    }
}
