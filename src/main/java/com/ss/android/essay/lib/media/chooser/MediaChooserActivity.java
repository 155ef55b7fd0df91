/*
 * Runs the chooser screen from intent extras to a result. onCreate maps the choose mode to a
 * ChooserManager list type and builds the title bar and grid in code. onStart registers with
 * ChooserManager and fills the adapter; onStop unregisters. A tap on a capture entry launches the
 * camera or MediaMakerActivity. Any other tapped item must pass the host callback, then it is
 * returned, opened in the preview fragment, or sent to the video upload-type dialog. Capture
 * results come back through onActivityResult, which depends on capturePath and coverPath surviving
 * recreation through onSaveInstanceState.
 */
package com.ss.android.essay.lib.media.chooser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.media.MediaMakerActivity;
import com.ss.android.essaybase.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host screen of the media chooser, started through ChooserCallbacks.startChooser. It shows a
 * four-column grid of the pictures, GIFs or videos of the choose mode, with a capture entry first.
 * <p>
 * Results: a single picture returns media_upload_type 1 and media_path. A video returns
 * media_source 1 and media_path for editing, or media_source 0 with video_cover_path and
 * video_cover_time for a fast upload, the video then being the only selected item. With several
 * pictures the result carries no data; the picks are the ChooserManager selection.
 */
public class MediaChooserActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        ChooserManager.ChooserRefreshListener {
    /**
     * Extra keys written by ChooserCallbacks.startChooser and read in onCreate.
     */
    static final String EXTRA_TYPE = "media_choose_type";
    static final String EXTRA_PICK_TYPE = "media_pick_type";
    static final String EXTRA_MAX_COUNT = "media_max_select_count";

    /**
     * Request codes that tell the two capture results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;
    private static final int REQUEST_RECORD_VIDEO = 2;

    /**
     * Resolved when the activity object is created, so ChooserManager.init must have run before
     * this screen is launched.
     */
    private final ChooserManager manager = ChooserManager.getInstance();
    private MediaGridAdapter adapter;
    private TextView finishView;
    private int listType;
    private int pickType;
    private int maxCount;
    /**
     * Output file of the last capture started. It is saved across recreation because this activity
     * may be destroyed while the camera or recorder runs.
     */
    private String capturePath;
    private String coverPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to mode 3 (pictures), single pick (0) and a limit of 1.
        int type = intent.getIntExtra(EXTRA_TYPE, 3);
        pickType = intent.getIntExtra(EXTRA_PICK_TYPE, 0);
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        // For example, type 7 gives LIST_VIDEOS, 6 gives LIST_GIFS, and 2 or 3 give LIST_IMAGES.
        if (type == 7 || type == 8) {
            listType = ChooserManager.LIST_VIDEOS;
        } else if (type == 6) {
            listType = ChooserManager.LIST_GIFS;
        } else {
            listType = ChooserManager.LIST_IMAGES;
        }
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_path");
            coverPath = savedInstanceState.getString("cover_path");
        }
        // The adapter is created inside buildContentView, so the duration range can only be
        // applied after this call.
        setContentView(buildContentView());

        ChooserCallbacks settings = ChooserCallbacks.getDefault();
        adapter.setDurationRange(settings.getMinDuration(), settings.getMaxDuration());
    }

    private View buildContentView() {
        FrameLayout root = new FrameLayout(this);
        // The root carries fragment_container, so showPreview can lay the preview fragment over
        // the whole screen.
        root.setId(R.id.fragment_container);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = getResources().getDimensionPixelOffset(R.dimen.media_chooser_grid_column_spacing);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView backView = new TextView(this);
        backView.setText(android.R.string.cancel);
        backView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleBar.addView(backView);

        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(listType == ChooserManager.LIST_VIDEOS ? R.string.category_video : R.string.category_pic);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        finishView = new TextView(this);
        finishView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        // INVISIBLE keeps the button's space, so the title's position does not change with the
        // pick mode.
        finishView.setVisibility(pickType == 1 ? View.VISIBLE : View.INVISIBLE);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        titleBar.addView(finishView);
        // Runs before the grid exists; only finishView, manager and maxCount are needed here.
        updateFinishView();

        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setClipToPadding(false);
        adapter = new MediaGridAdapter(this, pickType, maxCount);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // A height of 0 with weight 1 lets the grid fill the space below the title bar.
        content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.registerListeners();
        manager.addSelectionListener(this);
        // The selection may have changed in the preview pager while the grid was stopped, and the
        // list may have been dropped meanwhile; a new load refreshes the grid when it is done.
        manager.preload(new int[]{listType});
        adapter.updateData(manager.getItems(listType), manager.getSelectedItems());
        updateFinishView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listeners are removed while stopped, so ChooserManager keeps no callbacks into a hidden
        // screen.
        adapter.unregisterListeners();
        manager.removeSelectionListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_path", capturePath);
        outState.putString("cover_path", coverPath);
    }

    @Override
    public void onRefresh() {
        updateFinishView();
    }

    private void updateFinishView() {
        // For example, 3 picked out of 9 shows label_ok followed by " 3/9".
        finishView.setText(getString(R.string.label_ok) + " " + manager.getSelectedCount() + "/" + maxCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooserItem item = adapter.getMedia(position);
        // id -1 marks a capture entry, and its type chooses between the recorder and the camera.
        if (item.getId() == -1) {
            if (item.getType() == ChooserItem.TYPE_VIDEO) {
                recordVideo();
            } else {
                takePicture();
            }
            return;
        }
        // Capture entries skip the host check; every real item must pass it before any action is
        // taken.
        if (!accept(item)) {
            return;
        }
        if (item.getType() == ChooserItem.TYPE_VIDEO) {
            // Videos always go to the upload-type dialog, whatever the pick type.
            chooseUploadType(item);
        } else if (pickType == 1) {
            // In multi-pick a tap opens the preview rather than toggling the check. position is
            // the adapter position, capture entry included.
            showPreview(position);
        } else {
            Intent data = new Intent();
            data.putExtra("media_upload_type", 1);
            data.putExtra("media_path", item.getPath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Asks the host's callback; a message refuses the item and is shown.
     */
    private boolean accept(ChooserItem item) {
        ChooserCallbacks.ChooserCallback callback = ChooserCallbacks.getDefault().getCallback();
        if (callback != null) {
            String message = callback.validateSelectedMedia(item);
            if (!StringUtils.isEmpty(message)) {
                ViewUtils.showToast(this, message);
                return false;
            }
        }
        return true;
    }

    private void showPreview(int position) {
        Bundle args = new Bundle();
        args.putInt("entry_index", position);
        args.putBoolean("view_selected_only", false);
        args.putInt("media_max_select_count", maxCount);
        args.putInt("media_cache_type", listType);
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void chooseUploadType(final ChooserItem item) {
        new UploadTypeDialog(this, R.style.more_action_dialog, new UploadTypeDialog.UploadTypeListener() {
            @Override
            public void onTypeChosen(int typeFlag) {
                // Flag 1 is the fast upload with a cover. Any other flag returns the video for
                // editing with media_source 1.
                if (typeFlag == 1) {
                    returnFastUpload(item);
                } else {
                    Intent data = new Intent();
                    data.putExtra("media_source", 1);
                    data.putExtra("media_path", item.getPath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }).show();
    }

    /**
     * The frame at 1 s (the first one for shorter videos) is saved as the cover.
     */
    private void returnFastUpload(ChooserItem item) {
        // For example, a 4500 ms video gets a coverTime of 1000, and a 700 ms video gets 0.
        int coverTime = item.getDuration() >= 1000 ? 1000 : 0;
        // Named after the current time in milliseconds, inside the shared cache directory.
        String cover = ChooserCallbacks.cacheDirectory + File.separator + System.currentTimeMillis() + ".jpg";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.getPath());
            // getFrameAtTime takes microseconds, hence the 1000L factor: 1000 ms becomes 1,000,000
            // us.
            Bitmap frame = retriever.getFrameAtTime(coverTime * 1000L);
            if (frame != null) {
                FileOutputStream out = new FileOutputStream(cover);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                // Recycled only after compress has written the frame and the stream is closed.
                frame.recycle();
            }
        } catch (IOException e) {
            // A failure returns the video with a null cover path instead of cancelling the pick.
            cover = null;
        } catch (RuntimeException e) {
            cover = null;
        } finally {
            ChooserItem.release(retriever);
        }
        returnVideo(item, cover, coverTime);
    }

    private void returnVideo(ChooserItem item, String cover, int coverTime) {
        // The returned video becomes the only selected item, since the caller may read the
        // selection.
        manager.clearSelection();
        manager.addSelected(item);
        Intent data = new Intent();
        data.putExtra("media_source", 0);
        data.putExtra("media_path", item.getPath());
        data.putExtra("video_cover_path", cover);
        data.putExtra("video_cover_time", coverTime);
        setResult(RESULT_OK, data);
        finish();
    }

    private void takePicture() {
        // Kept in a field because the camera app writes to this file and onActivityResult reads it
        // back.
        capturePath = ChooserCallbacks.cacheDirectory + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    private void recordVideo() {
        long now = System.currentTimeMillis();
        capturePath = ChooserCallbacks.cacheDirectory + File.separator + now + ".mp4";
        // Both paths use the same timestamp as base name and differ only in extension.
        coverPath = ChooserCallbacks.cacheDirectory + File.separator + now + ".jpg";
        Intent intent = new Intent(this, MediaMakerActivity.class);
        intent.putExtra("open_type", 2);
        intent.putExtra("video_pub_path", capturePath);
        intent.putExtra("video_cover_path", coverPath);
        startActivityForResult(intent, REQUEST_RECORD_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancellations, and results whose file was never written, such as a camera that
        // returned OK without saving.
        if (resultCode != RESULT_OK || capturePath == null || !new File(capturePath).isFile()) {
            return;
        }
        // Asks the media scanner to index the new file, so later media-store loads include it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{capturePath}, null, null);
        if (requestCode == REQUEST_TAKE_PICTURE) {
            onPictureTaken(ChooserItem.fromFile(capturePath, false));
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            ChooserItem item = ChooserItem.fromFile(capturePath, true);
            // Gets status 0 and is placed in the grid before the host callback runs, so a host
            // that keeps the video sees it listed.
            manager.setItemState(0, listType, item);
            ChooserCallbacks.ChooserCallback callback = ChooserCallbacks.getDefault().getCallback();
            if (callback == null || !callback.onVideoTaken(item)) {
                // The cover time comes from the recorder's result extras, or 0 when none were
                // sent.
                int coverTime = data == null ? 0 : data.getIntExtra("video_cover_time", 0);
                returnVideo(item, coverPath, coverTime);
            } else {
                // The host has handled the video, so the chooser stays open and redraws with the
                // inserted item.
                adapter.updateData(manager.getItems(listType), manager.getSelectedItems());
            }
        }
    }

    /**
     * A single pick returns the shot at once; otherwise it joins the grid and, below the limit,
     * the selection.
     */
    private void onPictureTaken(ChooserItem item) {
        if (pickType != 1) {
            Intent result = new Intent();
            result.putExtra("media_upload_type", 1);
            result.putExtra("media_path", item.getPath());
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // Inserted at the top of the grid below the capture entry, or in place of a row for the
        // same file.
        manager.setItemState(0, listType, item);
        // At the limit the shot is listed but not selected. With maxCount 9 and 9 already picked,
        // it only joins the grid.
        if (manager.getSelectedCount() < maxCount) {
            manager.addSelected(item);
        }
        adapter.updateData(manager.getItems(listType), manager.getSelectedItems());
    }
}
