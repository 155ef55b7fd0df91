/*
 * Lets the user enter a name and upload an avatar. The finish button and the title-bar text both
 * run finishEditing. An empty name opens a non-cancelable dialog. Otherwise submitName shows a
 * progress dialog and passes the name to SpipeDataManager.bindPlatform. onResultWithMessage,
 * registered with that manager in initViews and removed in onDestroy, then either finishes with
 * result -1 or shows an error tip. Avatar uploads go through AvatarHelper: onImageSaving shows
 * progress, and handleMsg reacts to codes 1023 and 1024 arriving on the WeakHandler given to the
 * helper.
 */
package com.ss.android.essay.base.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.mobile.navigation.EventReporter;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.sdk.app.AvatarHelper;
import com.ss.android.sdk.app.OnResultWithMessageListener;
import com.ss.android.sdk.app.SpipeDataManager;

public class EditProfileActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback, AvatarHelper.AvatarCallback, OnResultWithMessageListener {
    /**
     * Package-visible so AvatarUploadClickListener can open the chooser. It is built in initViews
     * with this activity as callback and with its handler.
     */
    AvatarHelper avatarUploader;
    Button finishButton;
    EditText nameInput;
    EventReporter logger;
    private WeakHandler handler;
    /**
     * Last trimmed name that was submitted, used to fill the messages for error codes 106 and 107.
     */
    private String enteredName;
    private ProgressDialog progressDialog;
    private ImageView avatarView;
    private AvatarCache avatarListener;
    private ImageCache imageCache;
    private AvatarLoader avatarLoader;
    private TipShower tipShower;
    private SpipeDataManager accountManager;
    private View uploadRoot;

    public EditProfileActivity() {
        this.logger = new EventReporter("profile");
        // Messages sent to this handler come back to handleMsg. It is passed to AvatarHelper in
        // initViews.
        this.handler = new WeakHandler(this);
    }

    final void showKeyboardDelayed() {
        // Posting to the name field runs ShowKeyboardTask on the UI thread after 100 ms.
        this.nameInput.postDelayed(new ShowKeyboardTask(this), 100L);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
    }

    /**
     * Stores the trimmed name for error messages. An empty name finishes with result -1. Otherwise
     * the progress dialog stays up until onResultWithMessage or handleMsg dismisses it.
     */
    private void submitName() {
        String name = this.nameInput.getText().toString().trim();
        this.enteredName = name;
        if (TextUtils.isEmpty(name)) {
            setResult(-1);
            finish();
        } else {
            showProgressDialog();
            this.accountManager.bindPlatform(this, name);
        }
    }

    /**
     * The dialog is created once and then reused. show is skipped while it is already up, so
     * onImageSaving and submitName can both call this.
     */
    private ProgressDialog showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = DialogFactory.createProgressDialog(this);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        ProgressDialog localProgressDialog = this.progressDialog;
        if (!localProgressDialog.isShowing()) {
            localProgressDialog.show();
        }
        return this.progressDialog;
    }

    private void dismissProgressDialog() {
        if ((isActive()) && (this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Tips are anchored to titleView, and nothing shows while the views are invalid or the title
     * view is null. The TipShower is created on first use.
     */
    private void showTipResource(int paramInt) {
        if (isViewValid()) {
            if (this.tipShower == null) {
                this.tipShower = new TipShower(this);
            }
            if (this.titleView != null) {
                this.tipShower.showTip(this.titleView, 0, paramInt);
            }
        }
    }

    private void showTipText(String paramString) {
        if (isViewValid()) {
            if (this.tipShower == null) {
                this.tipShower = new TipShower(this);
            }
            if (this.titleView != null) {
                this.tipShower.showTipText(this.titleView, 0, paramString);
            }
        }
    }

    /**
     * The keyboard is hidden first in both branches, before either the dialog or the progress
     * dialog appears.
     */
    final void finishEditing() {
        String str = this.nameInput.getText().toString().trim();
        hideKeyboard();
        if (TextUtils.isEmpty(str)) {
            showNoNameDialog();
        } else {
            submitName();
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons: continue editing
     * (ModifyNameListener) or keep the current user name shown in the prompt
     * (DefaultNameListener).
     */
    private void showNoNameDialog() {
        this.logger.report(this, "finish_no_name");
        AlertDialog.Builder localBuilder = DialogFactory.createBuilder(this);
        View localView = getLayoutInflater().inflate(R.layout.default_name_dialog, null);
        TextView localTextView1 = (TextView) localView.findViewById(R.id.prompt_text);
        Resources localResources = getResources();
        TextView localTextView2 = (TextView) localView.findViewById(R.id.default_name);
        localTextView2.setText(getString(R.string.default_name_prompt2, new Object[]{SpipeDataManager.getInstance().getUserName()}));
        localBuilder.setCancelable(false);
        localBuilder.setView(localView);
        localBuilder.setPositiveButton(R.string.label_continue_modify, new ModifyNameListener(this));
        localBuilder.setNegativeButton(R.string.label_use_this, new DefaultNameListener(this));
        localBuilder.show();
    }

    /**
     * While the activity is active, every message dismisses the progress dialog. For 1023, the
     * avatar URL is taken from obj when obj is a String, saved to the account only when non-empty,
     * and then displayed. 1024 shows the failure tip, and other codes do nothing more.
     */
    @Override
    public void handleMsg(Message message) {
        if (isActive()) {
            dismissProgressDialog();
            switch (message.what) {
                case 1023:
                    showTipResource(R.string.account_upload_avatar_success);
                    String str = null;
                    if ((message.obj instanceof String)) {
                        str = (String) message.obj;
                    }
                    if (!StringUtils.isEmpty(str)) {
                        this.accountManager.setAvatarUrl(str);
                    }
                    this.avatarLoader.displayUrl(this.avatarView, str);
                    break;
                case 1024:
                    showTipResource(R.string.account_upload_avatar_fail);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAvatarPathReady(String path) {
    }

    /**
     * Shows the progress dialog while the avatar helper saves the image. handleMsg dismisses it
     * later.
     */
    @Override
    public void onImageSaving() {
        showProgressDialog();
    }

    /**
     * A true flag reports register_finish and finishes with result -1. Otherwise a non-empty
     * message is shown as it is, and an empty one is chosen by code. For example, 107 with
     * enteredName abc formats the invalid-name string with abc, and an unknown code gives the
     * retry text. The keyboard then reopens for another try.
     */
    @Override
    public void onResultWithMessage(boolean isMobile, int code, String message) {
        if (isActive()) {
            dismissProgressDialog();
            if (isMobile) {
                this.logger.report(this, "register_finish");
                setResult(-1);
                finish();
            } else {
                if (TextUtils.isEmpty(message)) {
                    switch (code) {
                        case 106:
                            message = String.format(getString(R.string.ss_username_exists), enteredName);
                            break;
                        case 107:
                            message = String.format(getString(R.string.ss_username_invalid), enteredName);
                            break;
                        default:
                            message = getString(R.string.ss_modify_retry);
                            break;
                    }
                }
                showTipText(message);
                showKeyboardDelayed();
            }
        }
    }

    /**
     * The status listener registered here is removed in onDestroy. The finish button starts
     * disabled, with NameTextWatcher attached to the name field.
     */
    @Override
    protected void initViews() {
        super.initViews();

        accountManager = SpipeDataManager.getInstance();
        avatarUploader = new AvatarHelper(this, null, handler, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameInput = (EditText) findViewById(R.id.username_input);
        nameInput.setFilters(AppData.getInputFilters());
        uploadRoot = findViewById(R.id.upload_image_root);

        titleView.setText(R.string.mobile_edit_profile);

        finishButton = (Button) findViewById(R.id.finish_btn);
        finishButton.setEnabled(false);
        nameInput.addTextChangedListener(new NameTextWatcher(this));
        finishButton.setOnClickListener(new FinishClickListener(this));
        uploadRoot.setOnClickListener(new AvatarUploadClickListener(this));
        rightText.setOnClickListener(new BackClickListener(this));
        accountManager.addStatusListener((OnResultWithMessageListener) this);

        // The loader is given the big avatar size and half of it; a 120-pixel dimension gives 120
        // and 60.
        int size = getResources().getDimensionPixelSize(R.dimen.big_avatar_size);
        imageCache = new ImageCache();
        avatarListener = new AvatarCache(this);
        avatarLoader = new AvatarLoader(R.drawable.default_round_head, imageCache, avatarListener,
                size, false, size / 2, true);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // AvatarHelper sees every result first, and only results it does not consume reach the
        // superclass.
        boolean used = avatarUploader.onActivityResult(requestCode, resultCode, intent);
        if (!used) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. It opens the same name dialog as an empty finish, so leaving goes
        // through one of that dialog's buttons.
        showNoNameDialog();
    }

    /**
     * Releases the image cache and loader, then unregisters from the account manager so no result
     * reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (imageCache != null) {
            imageCache.clear();
        }

        if (avatarLoader != null) {
            avatarLoader.destroy();
        }
        accountManager.removeStatusListener((OnResultWithMessageListener) this);
        super.onDestroy();
    }

    /**
     * The loader is resumed here and paused in onStop rather than onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (avatarLoader != null) {
            avatarLoader.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (avatarLoader != null) {
            avatarLoader.pause();
        }
    }
}
