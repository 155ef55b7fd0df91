/*
 * Screen that collects a feedback text, a contact and an optional picture, and posts them to the
 * feedback endpoint. The layout is built in code, and a picked picture only records its path in
 * imagePath. submitFeedback either sends at once or first hands the picture to ScreenshotSaveTask.
 * send runs the request on a background thread and reports an error code as message 10008 to the
 * main-thread handler, which finishes the screen on success or shows the error. The sending flag
 * blocks repeat submits between those two points.
 */
package com.ss.android.newmedia.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Writes one feedback message, with a contact and an optional picture from the gallery (request
 * 1003) or the camera (1002). The picture is compressed off the main thread (ScreenshotSaveTask),
 * which then posts 10007 with the payload to send.
 */
public class SubmitFeedbackActivity extends Activity {
    private static final String POST_URL = "http://api.example/feedback/1/post_message/";

    EditText contentEdit;
    EditText contactEdit;
    InputMethodManager inputMethodManager;
    /**
     * Read from the key_appkey extra and sent as the appkey parameter, or as an empty string when
     * the extra is absent.
     */
    String appKey;
    /**
     * Prefills the contact field from the contact extra, then is overwritten with the trimmed
     * field text at each submit.
     */
    String contact;
    /**
     * Directory from getExternalDir, fixed in onCreate; the camera result is read from here under
     * cameraImageName.
     */
    String imageDir;
    String cameraImageName = "feedback_camera.jpg";
    String compressedImageName = "feedback_compressed.jpg";
    /**
     * Null or empty means a text-only submit. Only onActivityResult sets it, and it keeps a
     * picture until a later successful pick replaces it.
     */
    String imagePath;
    // leaving with unsent text asks first
    boolean needConfirm = true;
    /**
     * True from the start of a submit until the 10008 result arrives, so a second tap in between
     * is ignored.
     */
    private boolean sending;

    /**
     * Bound to the main looper, so results posted from the send thread update the UI on the main
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A payload whose picture is ready goes through the same send path as a text-only one.
            if (msg.what == 10007 && msg.obj instanceof FeedbackPayload) {
                send((FeedbackPayload) msg.obj);
            } else if (msg.what == 10008) {
                sending = false;
                // arg1 is the error code built in send, where 0 means the server answered success.
                if (msg.arg1 == 0) {
                    ViewUtils.showToast(SubmitFeedbackActivity.this, R.string.ss_send_success);
                    needConfirm = false;
                    finish();
                } else {
                    // The screen stays open with its text, and since sending is already false the
                    // user can submit again.
                    ViewUtils.showToast(SubmitFeedbackActivity.this, UrlUtils.getErrorMessageRes(msg.arg1));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appKey = getIntent().getStringExtra("key_appkey");
        contact = getIntent().getStringExtra("contact");
        // Resolved once here, so the camera path below always points into the same directory.
        imageDir = getExternalDir();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        contentEdit.setMinLines(5);
        root.addView(contentEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contactEdit = new EditText(this);
        contactEdit.setSingleLine(true);
        // A null extra leaves the contact field empty instead of showing the text "null".
        if (contact != null) {
            contactEdit.setText(contact);
        }
        root.addView(contactEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button picture = new Button(this);
        picture.setText(R.string.media_take_pic_chooser);
        picture.setOnClickListener(new ToolbarClickListener(this));
        root.addView(picture);
        Button submit = new Button(this);
        submit.setText(R.string.ss_confirm);
        submit.setOnClickListener(new SubmitClickListener(this));
        root.addView(submit);
        setContentView(root);
        // Queued on the content field so it runs once the view is attached, not while onCreate is
        // still running.
        contentEdit.post(new FocusInputRunnable(this));
    }

    private String getExternalDir() {
        // Returns null when external storage is unavailable, and the app's internal files
        // directory is then used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Creates any missing parent directories; if the directory already exists the call changes
        // nothing.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The picture button: choose the gallery or the camera.
     */
    void handleToolbarClick() {
        // the avatar chooser's items are camera then gallery; the picker wants gallery first
        String[] types = getResources().getStringArray(R.array.account_avatar_type);
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(R.string.media_take_pic_chooser);
        builder.setItems(new CharSequence[] {types[1], types[0]}, new ImagePickerDialogListener(this));
        builder.show();
    }

    /**
     * Hides the keyboard before another screen opens.
     */
    void beforePickImage() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here and keeps any picture chosen earlier.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery result without an intent is ignored, because the path can only come from that
        // intent.
        if (requestCode == 1003 && data != null) {
            // the gallery answers with a uri, the app's own media chooser with the picked file's path
            Uri uri = data.getData();
            imagePath = uri != null ? UrlUtils.getPathFromUri(this, uri) : data.getStringExtra("media_path");
        } else if (requestCode == 1002) {
            // The camera result intent is not read; with imageDir "/x/Pictures" the path becomes
            // "/x/Pictures/feedback_camera.jpg".
            imagePath = imageDir + "/" + cameraImageName;
        }
    }

    void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only text and a send already in progress both return silently, with no toast.
        if (sending || TextUtils.isEmpty(content)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ViewUtils.showToast(this, R.string.ss_error_no_connections);
            return;
        }
        sending = true;
        // The field's current text wins over the contact extra given at launch.
        contact = contactEdit.getText().toString().trim();
        if (StringUtils.isEmpty(imagePath)) {
            FeedbackPayload payload = new FeedbackPayload();
            payload.content = content;
            payload.contact = contact;
            send(payload);
        } else {
            new ScreenshotSaveTask(this, content, contact).start();
        }
    }

    private void send(final FeedbackPayload payload) {
        new Thread("SubmitFeedback") {
            @Override
            public void run() {
                int error = 18;
                try {
                    StringBuilder url = new StringBuilder(POST_URL);
                    UrlUtils.appendCommonParams(url);
                    String response;
                    // The multipart upload is used only when the path names an existing file; if
                    // that file is gone, only the text is posted.
                    if (!StringUtils.isEmpty(payload.imagePath) && new File(payload.imagePath).isFile()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appkey", appKey == null ? "" : appKey);
                        params.put("content", payload.content);
                        params.put("contact", payload.contact == null ? "" : payload.contact);
                        response = NetworkUtils.uploadFile(20480, url.toString(), "image", payload.imagePath, params,
                                new HttpRequestBase[1]);
                    } else {
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        params.add(new BasicNameValuePair("appkey", appKey == null ? "" : appKey));
                        params.add(new BasicNameValuePair("content", payload.content));
                        params.add(new BasicNameValuePair("contact", payload.contact == null ? "" : payload.contact));
                        response = NetworkUtils.executePost(20480, url.toString(), params);
                    }
                    // Success needs a non-empty body whose JSON message equals "success":
                    // {"message":"success"} gives 0, while {"message":"fail"} or an empty body
                    // gives 17.
                    error = !StringUtils.isEmpty(response)
                            && "success".equals(new JSONObject(response).optString("message")) ? 0 : 17;
                } catch (Throwable e) {
                    // Network and JSON failures alike are turned into a code by UrlUtils, so the
                    // handler always gets exactly one result.
                    error = UrlUtils.getErrorCode(SubmitFeedbackActivity.this, e);
                }
                handler.sendMessage(handler.obtainMessage(10008, error, 0));
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Whitespace counts as text here, unlike in submitFeedback; after a successful send
        // needConfirm is false and back leaves at once.
        if (needConfirm && contentEdit.getText().length() > 0) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(this);
            builder.setMessage(R.string.ugc_toast_exit_save);
            builder.setPositiveButton(R.string.confirm, new ConfirmDialogListener(this));
            // A null listener just closes the dialog and keeps the screen and its text.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The user agreed to leave without sending.
     */
    void onConfirm() {
        finish();
    }
}
