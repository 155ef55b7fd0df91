/*
 * Robolectric tests of the publish flow: the publish screen, the media chooser, the image editor
 * and video picking, plus picture messages in a chat. Activities started for a result are not run
 * by the framework. startedIntent takes the recorded intent, the test builds that activity from
 * it, and returnResult feeds its result back to the caller. The gallery is a content provider
 * registered under the media store authority, answering queries from two static lists that
 * galleryPictures and galleryVideos fill. Outcomes are checked against the server's JSON fetched
 * over HTTP, and against pixels of the drawn window through shownAt, apart and isBlue.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.publish.ui.UgcEditImageActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.media.stickers.TextEditorActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.essay.lib.media.chooser.MediaChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** [job-publish]: composing and publishing posts, from the main screen's publish button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest extends AppTestBase {

    /** Signed in, from the main screen's publish button to the publish screen. */
    static UgcPublishEssayActivity openPublish() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        main.findViewById(R.id.publish_btn).performClick();
        // The sign-in happens before the tap, so the publish button opens the editor rather than a
        // login prompt.
        return follow(main, UgcPublishEssayActivity.class, 5000);
    }

    /** Signed in from the main screen, then the publish screen opened by the intent another screen sends. */
    static UgcPublishEssayActivity openPublish(Intent intent) {
        // The returned main screen is not used; launching it is the step that lets signIn take
        // effect. The publish screen is then built straight from the intent, as another screen
        // would start it.
        launchToMain();
        signIn("seed-session-1001");
        return Robolectric.buildActivity(UgcPublishEssayActivity.class, intent).setup().get();
    }

    static void publish(UgcPublishEssayActivity page, String text) {
        ((EditText) page.findViewById(R.id.ugc_publish_essay_input_text)).setText(text);
        // The text is set first because the send button reads the editor at click time.
        page.findViewById(R.id.right_text).performClick();
    }

    static AlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered. Returns null when it is not an AlertDialog or no
        // longer showing, so an older alert still open behind it is not seen.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static String alertMessage() {
        AlertDialog d = shownAlert();
        if (d == null) {
            return null;
        }
        TextView message = d.findViewById(android.R.id.message);
        // Returns null when the alert has no standard message view, which lets callers compare
        // with equals on a constant without a null check.
        return message == null ? null : message.getText().toString();
    }

    static byte[] get(String url, boolean raw) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole response body is returned as raw bytes, without any parsing. This suits
            // served media files, which are compared byte by byte with what was uploaded.
            return in.readAllBytes();
        }
    }

    /** A later request to the server, as a signed-out reader: the JSON it answers. */
    static JsonNode get(String url) throws Exception {
        // No cookie is set, so the server answers as it would to a signed-out reader.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** The newest post of the whole feed as others see it. */
    static JsonNode newestPost() throws Exception {
        // Jackson's path never throws on a missing node. If the feed is empty or shaped
        // differently, the result is a missing node whose asText is empty and asLong is 0, so the
        // assertions fail instead of throwing.
        return get("http://api.example/stream/mix/v1/?count=1").path("data").path("data").path(0).path("group");
    }

    /** Writes JPEG pictures into the device's gallery, which the chooser reads through the media store. */
    static List<String> galleryPictures(int count) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each picture is one pixel wider than the one before, so the uploaded list can be
            // told apart by width: the second picture is 121 wide, as
            // severalImagesAreUploadedThenPosted checks.
            BufferedImage img = new BufferedImage(120 + i, 80, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // The colour grows by 0x10 per channel for each picture: picture 0 is 0x336699 and
            // picture 1 is 0x4376a9. Blue minus red stays 0x66, so isBlue holds for every picture.
            g.setColor(new Color(0x336699 + i * 0x101010));
            g.fillRect(0, 0, 120 + i, 80);
            File f = new File(dir, "pic" + i + ".jpg");
            ImageIO.write(img, "jpg", f);
            paths.add(f.getAbsolutePath());
        }
        // The list is stored before the provider is registered, so the chooser's first query sees
        // these paths. Gallery.videos is not touched here.
        Gallery.pictures = paths;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return paths;
    }

    /** The device's media store: the pictures a test put in the gallery. */
    public static class Gallery extends ContentProvider {
        /**
         * Both lists are static and shared by every test in the JVM; each fill method replaces its
         * own list and leaves the other one as it was.
         */
        static List<String> pictures = new ArrayList<>();
        /** Each video as {path, duration in ms}. */
        static List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < pictures.size(); i++) {
                    // Values are placed by position, so the projection the chooser asks for must
                    // have exactly five columns, in the order id, path, width, height and MIME
                    // type for images; MatrixCursor rejects a row of a different length. Image ids
                    // start at 1.
                    c.addRow(new Object[] {i + 1, pictures.get(i), 120 + i, 80,
                            pictures.get(i).endsWith(".gif") ? "image/gif" : "image/jpeg"});
                }
            } else {
                for (int i = 0; i < videos.size(); i++) {
                    // Any URI without "images" in it is served as video: the id starts at 100,
                    // then path, duration, and a fixed 320 by 240 size.
                    c.addRow(new Object[] {100 + i, videos.get(i)[0], videos.get(i)[1], 320, 240});
                }
            }
            // An empty list gives a cursor with the requested columns and no rows.
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The drawn window's pixel at the middle of the view, dx to its right. */
    static int shownAt(Bitmap window, View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's top-left corner in window coordinates. For a 200 by
        // 80 view at (40, 100) with dx 0, for example, the pixel read is (140, 140). The window
        // bitmap must cover that point.
        return window.getPixel(at[0] + view.getWidth() / 2 + dx, at[1] + view.getHeight() / 2);
    }

    /** How far two colours are apart: the sum of their channels' differences. */
    static int apart(int a, int b) {
        int apart = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 cover blue, green and red; alpha is ignored. For example,
            // 0x336699 against 0x4376a9 differs by 0x10 in each channel, which totals 0x30.
            apart += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
        }
        return apart;
    }

    static boolean isBlue(int pixel) {
        // Blue minus red must exceed 0x40; green plays no part. The gallery colours pass with a
        // margin of 0x66.
        return (pixel & 0xff) - (pixel >> 16 & 0xff) > 0x40;
    }

    /** Opens the activity the given one asked for by result, and hands its result back when it has finished. */
    static Intent startedIntent(Activity from, Class<?> expected) {
        Intent[] next = new Intent[1];
        runUntil("start of " + expected.getSimpleName(), 5000, () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Each call to getNextStartedActivity removes the oldest recorded start. Starts of
            // other classes are dropped while searching, so a later startedIntent call cannot find
            // them any more.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static void returnResult(Activity to, Intent started, Activity finished) {
        // The finished activity must have set its result before it finishes. The result is only
        // read once it is finishing, and is then delivered to the caller as the answer to the
        // started intent.
        runUntil(finished.getClass().getSimpleName() + " to finish", 5000, finished::isFinishing);
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The grid cell of a chooser position, as the grid binds it. */
    static View chooserCell(MediaChooserActivity chooser, int position) {
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        // A fresh cell is bound with no view to recycle, so it is not the on-screen child. Clicks
        // on its views still run the listeners the adapter attached to them.
        return grid.getAdapter().getView(position, null, grid);
    }

    static View findFirst(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findFirst(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(Activity activity, String prefix) {
        View v = findText(activity.getWindow().getDecorView(), prefix);
        assertTrue("no view shows " + prefix, v != null);
        v.performClick();
    }

    static View findText(View v, String prefix) {
        // Unlike rowShowing, this matches a prefix and ignores visibility, so a hidden view whose
        // text starts the same way can be returned first.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the first count gallery pictures in the chooser the publish screen opens, and returns. */
    static void chooseImages(UgcPublishEssayActivity page, int count) {
        page.findViewById(R.id.take_picture).performClick();
        Intent started = startedIntent(page, MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        // The adapter holds one cell more than the gallery pictures, and the pictures start at
        // position 1. The wait for more than count cells, and the loop from 1 to count, depend on
        // that.
        runUntil("the gallery in the chooser", 5000, () -> grid.getAdapter().getCount() > count);
        for (int i = 1; i <= count; i++) {
            chooserCell(chooser, i).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator).performClick();
        }
        // The OK button's label may carry a suffix such as the picked count, so it is found by
        // prefix.
        clickText(chooser, chooser.getString(com.ss.android.essaybase.lib.R.string.label_ok));
        returnResult(page, started, chooser);
    }

    /** Puts videos of the given lengths (ms) into the gallery. */
    static void galleryVideos(long... durations) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        // The list is replaced before the files are written, so videos from an earlier call do not
        // remain.
        Gallery.videos = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            File f = new File(dir, "clip" + i + ".mp4");
            // The file only holds a few text bytes. The durations served through the cursor are
            // what the chooser sees, and the video test overwrites the first clip with a muxed
            // MP4.
            java.nio.file.Files.write(f.toPath(), ("video " + i).getBytes());
            Gallery.videos.add(new Object[] {f.getAbsolutePath(), durations[i]});
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Taps a chooser cell as the grid does. */
    static void tapCell(MediaChooserActivity chooser, int position) {
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        runUntil("the gallery in the chooser", 5000, () -> grid.getAdapter().getCount() > position);
        // The grid's item click is driven with a freshly bound cell and the adapter's id for that
        // position, the same arguments a real tap passes.
        grid.performItemClick(chooserCell(chooser, position), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void videoPostDownloadsTheEngineThenUploadsAndPosts() throws Exception {
        galleryVideos(8000);
        // the clip, as the device's muxer writes it: 8 s of 4x4 raw frames at 2 fps, each as bright as ten times its number
        String clip = (String) Gallery.videos.get(0)[0];
        MediaMuxer muxer = new MediaMuxer(clip, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, 4, 4));
        muxer.start();
        // Sixteen frames at 0.5 s apart cover 0 to 7.5 s, and frame i is filled with the value 10
        // times i. The frame at 1 s is therefore frame 2, with the value 20 that the cover check
        // expects.
        for (int i = 0; i < 16; i++) {
            byte[] frame = new byte[24];
            java.util.Arrays.fill(frame, (byte) (10 * i));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, frame.length, i * 500000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, java.nio.ByteBuffer.wrap(frame), info);
        }
        muxer.stop();
        muxer.release();
        UgcPublishEssayActivity page = openPublish();
        page.findViewById(R.id.take_video).performClick();
        // the media engine is not there yet: confirm its download, then its progress until done
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Without the media engine, the video button asks to download it first; the dialog's
        // message confirms that this is the dialog on screen.
        assertEquals(page.getString(R.string.confirm_download_ffmpeg),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        Intent started = null;
        long end = System.currentTimeMillis() + 30000;
        // This loop polls in one-second steps for up to 30 seconds, rather than the five of
        // startedIntent, because the engine download has to finish before the chooser starts.
        while (started == null && System.currentTimeMillis() < end) {
            runUntil("a moment", 1000, () -> true);
            Intent i = shadowOf(page).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(MediaChooserActivity.class.getName())) {
                started = i;
            }
        }
        assertTrue("the chooser after the engine download", started != null);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        tapCell(chooser, 1);
        // upload as it is
        ShadowDialog.getLatestDialog().findViewById(com.ss.android.essaybase.lib.R.id.video_uplaod_fast).performClick();
        returnResult(page, started, chooser);
        publish(page, "一段视频");
        runUntil("the video to be uploaded and posted", 30000, page::isFinishing);
        JsonNode post = newestPost();
        assertEquals("一段视频", post.path("content").asText());
        assertTrue(post.path("is_video").asBoolean());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(clip).toPath()),
                get(post.path("360p_video").path("url_list").path(0).path("url").asText(), true)));
        // its cover is the clip's frame at the 1 s the chooser took as cover, and its row tells its 8 s
        BufferedImage cover = ImageIO.read(new URL(post.path("large_cover").path("url_list").path(0).path("url").asText()));
        assertEquals(4, cover.getWidth());
        // The cover is four pixels wide, and its first sample is 20, the value written into frame
        // 2 at 1 s.
        assertEquals(20, cover.getRaster().getSample(0, 0, 0));
        EssayTabActivity main = launchToMain();
        ListView list = FeedJobsTest.clickTab(main, "视频").getView().findViewById(R.id.listview);
        runUntil("the post in the feed", 30000, () -> FeedJobsTest.texts(list).contains("一段视频"));
        // The 8000 ms the gallery reports for the clip appears in the feed row as "00:08".
        assertEquals("00:08", ((TextView) FeedJobsTest.rowAfter(list, "一段视频", R.id.video_duration)).getText().toString());
    }

    @Test
    public void editedImageReplacesTheOriginal() throws Exception {
        galleryPictures(1);
        UgcPublishEssayActivity page = openPublish();
        chooseImages(page, 1);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // Tapping a thumbnail opens the image editor, and the test takes that start from the
        // publish screen.
        thumbs.getAdapter().getView(0, null, thumbs).performClick();
        Intent editIntent = startedIntent(page, UgcEditImageActivity.class);
        UgcEditImageActivity editor = Robolectric.buildActivity(UgcEditImageActivity.class, editIntent).setup().get();
        editor.findViewById(R.id.rotate_btn_wrapper).performClick();
        editor.findViewById(R.id.image_stickers_btn_wrapper).performClick();
        editor.findViewById(R.id.text_stickers_btn_wrapper).performClick();
        Intent textIntent = startedIntent(editor, TextEditorActivity.class);
        TextEditorActivity textEditor = Robolectric.buildActivity(TextEditorActivity.class, textIntent).setup().get();
        ((EditText) findFirst(textEditor.getWindow().getDecorView(), EditText.class)).setText("喵");
        clickText(textEditor, textEditor.getString(R.string.label_ok));
        // The text editor's result has to reach the image editor before confirming, so the typed
        // sticker is part of the saved image.
        returnResult(editor, textIntent, textEditor);
        editor.findViewById(R.id.confirm_btn).performClick();
        runUntil("the edited image to be saved", 15000, editor::isFinishing);
        returnResult(page, editIntent, editor);
        runUntil("the edited image in place of the original", 10000,
                () -> String.valueOf(thumbs.getAdapter().getItem(0)).contains("pic0_edit"));
        assertTrue(new File(String.valueOf(thumbs.getAdapter().getItem(0))).length() > 0);
    }

    @Test
    public void aPictureAsWideAsTheEditorStillShowsWhileItIsSaved() throws Exception {
        List<String> pictures = galleryPictures(1);
        // exactly as wide as the screen, where the editor shows it at its own size, and taller
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        BufferedImage tall = new BufferedImage(width, width * 2, BufferedImage.TYPE_INT_RGB);
        Graphics g = tall.getGraphics();
        g.setColor(new Color(0x336699));
        g.fillRect(0, 0, width, width * 2);
        // The first gallery file is overwritten with a picture twice as tall as it is wide, the
        // width being that of the screen; it keeps the colour 0x336699.
        ImageIO.write(tall, "jpg", new File(pictures.get(0)));
        UgcPublishEssayActivity page = openPublish();
        chooseImages(page, 1);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        thumbs.getAdapter().getView(0, null, thumbs).performClick();
        UgcEditImageActivity editor = Robolectric.buildActivity(UgcEditImageActivity.class,
                startedIntent(page, UgcEditImageActivity.class)).setup().get();
        tap(editor.findViewById(R.id.confirm_btn));
        View image = editor.findViewById(R.id.image);
        // Taken right after the confirm tap, so the image is checked while saving is still in
        // progress. A distance under 0x30 from the picture's colour allows for JPEG shifts while
        // still ruling out a blank or covered view.
        assertTrue("the picture under the saving notice", apart(0x336699, shownAt(drawnWindow(image), image, 0)) < 0x30);
    }

    @Test
    public void textPostIsPublished() throws Exception {
        UgcPublishEssayActivity page = openPublish();
        publish(page, "新发的一条段子");
        runUntil("the post to be sent", 15000, page::isFinishing);
        // A substring match is used, so any extra words in the success toast do not fail it.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("发布成功"));
        JsonNode post = newestPost();
        assertEquals("新发的一条段子", post.path("content").asText());
        assertEquals(1001, post.path("user").path("user_id").asLong());
    }

    @Test
    public void severalImagesAreUploadedThenPosted() throws Exception {
        List<String> pictures = galleryPictures(2);
        // the second is a GIF
        File gif = new File(pictures.get(1).replace(".jpg", ".gif"));
        // The second JPEG is re-encoded as a GIF, and the gallery list is pointed at the GIF, so
        // the cursor reports image/gif for it.
        ImageIO.write(ImageIO.read(new File(pictures.get(1))), "gif", gif);
        pictures.set(1, gif.getPath());
        UgcPublishEssayActivity page = openPublish();
        Intent[] started = new Intent[1];
        MediaChooserActivity chooser = openImageChooser(page, started, 3);
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        // The chooser's first cell plus the two pictures make the three children.
        runUntil("the chooser's cells", 5000, () -> grid.getChildCount() == 3);
        // the GIF's cell shows a mark that the picture's cell has not
        View mark = grid.getChildAt(2).findViewById(com.ss.android.essaybase.lib.R.id.media_type_indicator);
        Bitmap cells = drawnWindow(grid);
        assertTrue("the GIF mark shows", apart(shownAt(cells, mark, 0),
                shownAt(cells, mark, grid.getChildAt(1).getLeft() - grid.getChildAt(2).getLeft())) > 0x60);
        // each check mark turns another colour when tapped
        for (int i = 1; i <= 2; i++) {
            View check = grid.getChildAt(i).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator);
            // The window is drawn again for each check, so before and after are separate snapshots
            // of the same pixel.
            int before = shownAt(drawnWindow(grid), check, 0);
            tap(check);
            assertTrue("the chosen state shows", apart(before, shownAt(drawnWindow(grid), check, 0)) > 0x60);
        }
        clickText(chooser, chooser.getString(com.ss.android.essaybase.lib.R.string.label_ok));
        returnResult(page, started[0], chooser);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // two pictures and the add cell
        assertEquals(3, thumbs.getAdapter().getCount());
        // the window shows both blue pictures, and the add cell apart from the empty grid beside it
        runUntil("the two pictures drawn", 10000, () -> {
            Bitmap window = drawnWindow(thumbs);
            // Both thumbnails must be drawn blue. Until the pictures have loaded, the cells would
            // show some other colour.
            return thumbs.getChildCount() == 3 && isBlue(shownAt(window, thumbs.getChildAt(0), 0))
                    && isBlue(shownAt(window, thumbs.getChildAt(1), 0));
        });
        View add = thumbs.getChildAt(2);
        Bitmap window = drawnWindow(thumbs);
        // The add cell's centre is compared with the point one cell width to its right, the empty
        // grid; a difference over 0x60 shows the cell is drawn.
        assertTrue("the add cell shows", apart(shownAt(window, add, 0), shownAt(window, add, add.getWidth())) > 0x60);
        tap(add);
        // Only the chooser's start is checked; that chooser is never built, so the page keeps its
        // two pictures for the post.
        startedIntent(page, MediaChooserActivity.class);
        publish(page, "两张图");
        runUntil("the post to be sent", 20000, page::isFinishing);
        JsonNode post = newestPost();
        assertEquals("两张图", post.path("content").asText());
        assertEquals(2, post.path("large_image_list").size());
        // 121 is the width of picture 1, so the list keeps the order the pictures were picked in.
        assertEquals(121, post.path("large_image_list").path(1).path("width").asInt());
        // the GIF reaches the feed as one
        assertTrue(post.path("large_image_list").path(1).path("is_gif").asBoolean());
        assertTrue(!post.path("large_image_list").path(0).path("is_gif").asBoolean());
    }

    @Test
    public void anonymousPostIntoAChannelHidesItsAuthor() throws Exception {
        // as the channel screen's publish button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgcPublishEssayActivity.class)
                .putExtra("bundle_reference", "bar").putExtra("category_id", 2);
        // The intent carries category 2, which the post is expected to keep on the server.
        UgcPublishEssayActivity page = openPublish(intent);
        // The secret switch makes the post anonymous, so the feed shows the anonymous name in
        // place of user 1001.
        page.findViewById(R.id.secret_switch).performClick();
        publish(page, "匿名发到搞笑图片");
        runUntil("the post to be sent", 15000, page::isFinishing);
        JsonNode post = newestPost();
        assertEquals("匿名发到搞笑图片", post.path("content").asText());
        assertEquals(2, post.path("category_id").asInt());
        assertEquals("匿名用户", post.path("user").path("name").asText());
    }

    @Test
    public void eventPostJoinsTheEventAndAnEndedEventRefuses() throws Exception {
        // as the event page's "join" button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgcPublishEssayActivity.class)
                .putExtra("activity_id", 8001L);
        UgcPublishEssayActivity page = openPublish(intent);
        publish(page, "我家猫会开门");
        runUntil("the post to be sent", 15000, page::isFinishing);
        JsonNode post = newestPost();
        assertEquals("我家猫会开门", post.path("content").asText());
        // The post is tied to event 8001 through the activity_id extra.
        assertEquals(8001, post.path("activity").path("id").asLong());

        Intent ended = new Intent(RuntimeEnvironment.getApplication(), UgcPublishEssayActivity.class)
                .putExtra("activity_id", 8002L);
        // The second screen is built directly because the first has finished; publishing to event
        // 8002 must bring up the refusal alert and keep the screen open.
        UgcPublishEssayActivity late = Robolectric.buildActivity(UgcPublishEssayActivity.class, ended).setup().get();
        publish(late, "来晚了");
        runUntil("the refusal", 15000, () -> "活动已结束".equals(alertMessage()));
        assertTrue(!late.isFinishing());
    }

    @Test
    public void draftIsKeptPerChannelAndRestored() {
        UgcPublishEssayActivity page = openPublish();
        ((EditText) page.findViewById(R.id.ugc_publish_essay_input_text)).setText("还没写完");
        // Going back with unsent text asks whether to save it; the positive button saves the draft
        // and closes the screen.
        page.onBackPressed();
        assertEquals(page.getString(R.string.ugc_toast_exit_save), alertMessage());
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the draft to be saved", 5000, page::isFinishing);

        UgcPublishEssayActivity again = Robolectric.buildActivity(UgcPublishEssayActivity.class,
                new Intent(page, UgcPublishEssayActivity.class)).setup().get();
        // A screen opened without a category gets the saved draft back.
        assertEquals("还没写完", ((EditText) again.findViewById(R.id.ugc_publish_essay_input_text)).getText().toString());
        UgcPublishEssayActivity other = Robolectric.buildActivity(UgcPublishEssayActivity.class,
                new Intent(page, UgcPublishEssayActivity.class).putExtra("category_id", 2)).setup().get();
        // The same text does not show up under category 2, so drafts are stored per category.
        assertEquals("", ((EditText) other.findViewById(R.id.ugc_publish_essay_input_text)).getText().toString());
    }

    @Test
    public void duplicatePostOffersTheFirstOne() throws Exception {
        UgcPublishEssayActivity page = openPublish();
        publish(page, "同一句话");
        runUntil("the post to be sent", 15000, page::isFinishing);
        // The first post's id is kept, to be compared with the detail screen that the duplicate
        // dialog later opens.
        long firstId = newestPost().path("group_id").asLong();

        UgcPublishEssayActivity again = Robolectric.buildActivity(UgcPublishEssayActivity.class,
                new Intent(page, UgcPublishEssayActivity.class)).setup().get();
        publish(again, "同一句话");
        runUntil("the duplicate dialog", 15000, () -> "请勿重复发布".equals(alertMessage()));
        // The negative button of the duplicate alert opens the earlier post; the started detail
        // intent must carry its id.
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent detail = startedIntent(again, DetailActivity.class);
        assertEquals(firstId, detail.getLongExtra("detail_id", 0));
    }

    @Test
    public void refusalsShowTheirMessage() throws Exception {
        UgcPublishEssayActivity page = openPublish();
        // empty text
        publish(page, "  ");
        // Whitespace-only text is refused at once, with a toast and no server call, so no waiting
        // is needed here.
        assertEquals("请输入段子内容", ShadowToast.getTextOfLatestToast());
        // the session ended on the server meanwhile
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/logout/").openConnection();
        // Logging out straight against the server ends the session the client still holds, so the
        // next publish meets an expired session.
        c.setRequestProperty("Cookie", "sessionid=seed-session-1001");
        c.getInputStream().close();
        publish(page, "过期了还发");
        runUntil("the session-expired dialog", 15000,
                () -> page.getString(R.string.ugc_toast_session_expired).equals(alertMessage()));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void signedOutPublishAsksToSignInFirst() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        main.findViewById(R.id.publish_btn).performClick();
        UgcPublishEssayActivity page = follow(main, UgcPublishEssayActivity.class, 5000);
        // After refreshSession, the toast below shows the screen now treats the user as signed
        // out.
        com.ss.android.sdk.app.SpipeDataManager.getInstance().refreshSession();
        publish(page, "没登录");
        assertEquals(page.getString(R.string.ugc_toast_setting_need_login), ShadowToast.getTextOfLatestToast());
        startedIntent(page, EssayLoginActivity.class);
        // The refusal must not leave a progress dialog on screen.
        assertTrue(progressNotShown(page));
    }

    /** A post of user 1001 sent straight to the server, as from another device. */
    static void postElsewhere(String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/2/essay/zone/ugc/post/v2/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=seed-session-1001");
        // Writing a body makes HttpURLConnection send a POST. The text is URL-encoded as UTF-8 so
        // the Chinese characters arrive intact.
        c.setDoOutput(true);
        c.getOutputStream().write(("text=" + java.net.URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            // Reading the response both sends the request and confirms the server accepted the
            // post.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("success"));
        }
    }

    @Test
    public void postingTooFastIsRefusedAndKeepsTheText() throws Exception {
        UgcPublishEssayActivity page = openPublish();
        // Five quick posts from elsewhere, with no time passing in between, bring the account to
        // the server's posting limit before the screen sends its own.
        for (int i = 0; i < 5; i++) {
            postElsewhere("一分钟内第" + i + "条");
        }
        publish(page, "第六条太快了");
        runUntil("the refusal", 15000, () -> "发布太频繁，请稍后再试".equals(alertMessage()));
        assertTrue(!page.isFinishing());
        // The refused text stays in the editor, so nothing typed is lost.
        assertEquals("第六条太快了", ((EditText) page.findViewById(R.id.ugc_publish_essay_input_text)).getText().toString());
        String feed = get("http://api.example/stream/mix/v1/?count=20").toString();
        // The fifth post from elsewhere is in the server's feed and the refused one is not.
        assertTrue(feed.contains("一分钟内第4条") && !feed.contains("第六条太快了"));
    }

    /** The chooser the publish screen opens for pictures, with the gallery loaded. */
    static MediaChooserActivity openImageChooser(UgcPublishEssayActivity page, Intent[] started, int cells) {
        page.findViewById(R.id.take_picture).performClick();
        started[0] = startedIntent(page, MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started[0]).setup().get();
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        runUntil("the gallery in the chooser", 5000, () -> grid.getAdapter().getCount() >= cells);
        return chooser;
    }

    @Test
    public void chooserStopsAtNinePictures() throws Exception {
        galleryPictures(10);
        UgcPublishEssayActivity page = openPublish();
        Intent[] started = new Intent[1];
        // Ten pictures plus the chooser's first cell make eleven cells.
        MediaChooserActivity chooser = openImageChooser(page, started, 11);
        for (int i = 1; i <= 10; i++) {
            chooserCell(chooser, i).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator).performClick();
        }
        // The limit toast is formatted with 9, so picking the tenth picture is refused.
        assertEquals(chooser.getString(com.ss.android.essaybase.lib.R.string.media_choose_select_limit_error, 9),
                ShadowToast.getTextOfLatestToast());
        assertTrue(!chooserCell(chooser, 10).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator).isSelected());
        // The OK label shows the picked count against the limit, here 9/9.
        clickText(chooser, chooser.getString(com.ss.android.essaybase.lib.R.string.label_ok) + " 9/9");
        returnResult(page, started[0], chooser);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // nine pictures and no add cell
        runUntil("the nine thumbnails", 5000, () -> thumbs.getAdapter().getCount() == 9);
    }

    @Test
    public void previewPagesWithItsCounterAndReturnsThePicks() throws Exception {
        galleryPictures(3);
        UgcPublishEssayActivity page = openPublish();
        Intent[] started = new Intent[1];
        MediaChooserActivity chooser = openImageChooser(page, started, 4);
        // Tapping a cell opens the preview pager rather than picking it; the looper is idled so
        // the preview is laid out before its views are read.
        tapCell(chooser, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView counter = chooser.findViewById(com.ss.android.essaybase.lib.R.id.select_num);
        View status = chooser.findViewById(com.ss.android.essaybase.lib.R.id.selected_status);
        // Opening the preview does not pick anything: the counter still shows 0/9 until the status
        // button is pressed.
        assertEquals("0/9", counter.getText().toString());
        status.performClick();
        assertEquals("1/9", counter.getText().toString());
        // the next picture, not chosen yet
        android.support.v4.view.ViewPager pager = chooser.findViewById(com.ss.android.essaybase.lib.R.id.viewpager);
        // Pager positions line up with the chooser's cells, so item 2 is the second picture.
        pager.setCurrentItem(2);
        assertTrue(!status.isSelected());
        status.performClick();
        assertEquals("2/9", counter.getText().toString());
        // back to the first: still chosen
        pager.setCurrentItem(1);
        // Pages keep their picked state, so returning to item 1 shows it chosen.
        assertTrue(status.isSelected());
        chooser.findViewById(com.ss.android.essaybase.lib.R.id.select_finish).performClick();
        returnResult(page, started[0], chooser);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // two pictures and the add cell
        runUntil("the two thumbnails", 5000, () -> thumbs.getAdapter().getCount() == 3);
    }

    @Test
    public void uploadTypeSheetOffersEditingBeforeUpload() throws Exception {
        galleryVideos(8000);
        UgcPublishEssayActivity page = openPublish();
        // Fetching the engine beforehand means the video button opens the chooser directly, with
        // no confirmation dialog.
        downloadEngine(page);
        page.findViewById(R.id.take_video).performClick();
        Intent started = startedIntent(page, MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        // a tap outside the sheet chooses nothing
        tapCell(chooser, 1);
        // Cancelling the sheet, as a tap outside does, must leave the chooser open so another
        // video can be tapped.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(!chooser.isFinishing());
        tapCell(chooser, 1);
        ShadowDialog.getLatestDialog().findViewById(com.ss.android.essaybase.lib.R.id.video_uplaod_after_edit).performClick();
        returnResult(page, started, chooser);
        Intent maker = startedIntent(page, com.ss.android.essay.media.MediaMakerActivity.class);
        // The media maker is expected to get the value 3 under open_type, and the clip's path.
        assertEquals(3, maker.getIntExtra("open_type", 0));
        assertEquals(Gallery.videos.get(0)[0], maker.getStringExtra("video_file_path"));
    }

    /** Signed in, from the message tab into the chat with 阿花, then the chooser its picture button opens. */
    static MediaChooserActivity openChatChooser(Activity[] chat, Intent[] started, int cells) {
        // The first launch is where sign-in happens; the second gives the main screen that is used
        // from here on.
        launchToMain();
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.message_list);
        // The list needs at least two children before the row at position 1, the conversation, can
        // be clicked.
        runUntil("the conversation row", 10000, () -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        chat[0] = follow(main, com.ss.android.essay.base.pm.ui.PMSessionActivity.class, 5000);
        chat[0].findViewById(R.id.pm_send_img).performClick();
        // The chat's picture button opens the same chooser as the publish screen.
        started[0] = startedIntent(chat[0], MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started[0]).setup().get();
        GridView grid = (GridView) findFirst(chooser.getWindow().getDecorView(), GridView.class);
        runUntil("the gallery in the chooser", 5000, () -> grid.getAdapter().getCount() >= cells);
        return chooser;
    }

    @Test
    public void imageAttachedToAPrivateMessageIsSent() throws Exception {
        List<String> pictures = galleryPictures(1);
        Activity[] chatHolder = new Activity[1];
        Intent[] startedHolder = new Intent[1];
        MediaChooserActivity chooser = openChatChooser(chatHolder, startedHolder, 2);
        Activity chat = chatHolder[0];
        Intent started = startedHolder[0];
        chooserCell(chooser, 1).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator).performClick();
        // In a chat the limit is one, so the OK label reads 1/1.
        clickText(chooser, chooser.getString(com.ss.android.essaybase.lib.R.string.label_ok) + " 1/1");
        returnResult(chat, started, chooser);
        JsonNode[] sent = new JsonNode[1];
        runUntil("the picture in the conversation on the server", 15000, () -> {
            try {
                // Any failure of the request counts as not yet sent, so the check simply runs
                // again.
                sent[0] = getSignedIn("http://api.example/message/get/v1/?from_id=1002&count=20").findValue("large_image");
            } catch (Exception e) {
                return false;
            }
            return sent[0] != null;
        });
        String url = sent[0].path("url_list").path(0).path("url").asText();
        // The server's copy must be the same size as the file in the gallery.
        assertEquals(new File(pictures.get(0)).length(), get(url, true).length);
    }

    @Test
    public void previewRefusesASecondPictureWhereOnlyOneIsAllowed() throws Exception {
        galleryPictures(2);
        MediaChooserActivity chooser = openChatChooser(new Activity[1], new Intent[1], 3);
        tapCell(chooser, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView counter = chooser.findViewById(com.ss.android.essaybase.lib.R.id.select_num);
        View status = chooser.findViewById(com.ss.android.essaybase.lib.R.id.selected_status);
        status.performClick();
        ((android.support.v4.view.ViewPager) chooser.findViewById(com.ss.android.essaybase.lib.R.id.viewpager)).setCurrentItem(2);
        status.performClick();
        // Once one picture is chosen, choosing a second where only one is allowed brings up the
        // single-pick toast.
        assertEquals(chooser.getString(com.ss.android.essaybase.lib.R.string.media_choose_only_single),
                ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", counter.getText().toString());
        // The counter stays at 1/1, and the second page is not marked as chosen.
        assertTrue(!status.isSelected());
    }

    @Test
    public void aTapOnThePreviewedPictureHidesItsBarsAndASecondShowsThem() throws Exception {
        galleryPictures(2);
        MediaChooserActivity chooser = openChatChooser(new Activity[1], new Intent[1], 3);
        tapCell(chooser, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View titleBar = chooser.findViewById(com.ss.android.essaybase.lib.R.id.title_bar);
        assertTrue(seen(titleBar));
        View pager = chooser.findViewById(com.ss.android.essaybase.lib.R.id.viewpager);
        assertTrue(seen(pager));
        // A single tap is one that no second tap follows within the double-tap time.
        for (int shown : new int[] {View.GONE, View.VISIBLE}) {
            long now = android.os.SystemClock.uptimeMillis();
            float x = pager.getWidth() / 2f;
            float y = pager.getHeight() / 2f;
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up 50 ms apart form a tap. Idling past the double-tap timeout lets the
            // detector treat it as a single tap.
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(
                    java.time.Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
            assertEquals(shown, titleBar.getVisibility());
        }
    }

    @Test
    public void videosOutsideTheAllowedLengthAreShadedAndRefused() throws Exception {
        // Cells 1 to 3 hold the 2 s, 8 s and 11 min videos.
        galleryVideos(2000, 8000, 11 * 60 * 1000);
        UgcPublishEssayActivity page = openPublish();
        downloadEngine(page);
        page.findViewById(R.id.take_video).performClick();
        Intent started = startedIntent(page, MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        tapCell(chooser, 3);
        // The 11 min clip in cell 3 is refused as too long, and the 2 s clip in cell 1 as too
        // short; neither closes the chooser.
        assertEquals(page.getString(R.string.update_duration_too_long), ShadowToast.getTextOfLatestToast());
        tapCell(chooser, 1);
        assertEquals(page.getString(R.string.update_duration_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(!chooser.isFinishing());
        int shade = com.ss.android.essaybase.lib.R.id.shadow_view;
        assertEquals(View.VISIBLE, chooserCell(chooser, 1).findViewById(shade).getVisibility());
        // Only the 8 s clip is within the allowed length, so it alone has no shade.
        assertTrue(chooserCell(chooser, 2).findViewById(shade).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, chooserCell(chooser, 3).findViewById(shade).getVisibility());
    }

    /** Video mode needs the media engine, which the server serves. */
    static void downloadEngine(UgcPublishEssayActivity page) {
        com.ss.android.essay.lib.ffmpeg.FFmpegManager.getInstance(page).downloadFFmpeg();
        // The download runs in the background; a false from needToDownloadFFmpeg means the engine
        // is in place.
        runUntil("the engine download", 30000,
                () -> !com.ss.android.essay.lib.ffmpeg.FFmpegManager.getInstance(page).needToDownloadFFmpeg());
    }

    /** A later request of user 1001: the JSON the server answers. */
    static JsonNode getSignedIn(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The seeded session cookie makes the request as user 1001, so messages only that user can
        // see come back.
        c.setRequestProperty("Cookie", "sessionid=seed-session-1001");
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    static boolean progressNotShown(UgcPublishEssayActivity page) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked. True when no dialog was ever shown or the latest one
        // is closed.
        return d == null || !d.isShowing();
    }
}
