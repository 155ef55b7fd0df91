/*
 * Shows a centred, wrap-content dialog with a message, a progress bar and a cancel button. The
 * setters store values that onCreate copies into the inflated views. The back key is consumed, so
 * it cannot dismiss the dialog.
 */
package com.ss.android.essay.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;

/**
 * 自定义进度框，带取消操作
 */
public class LoadingProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView messageView;
    private TextView cancelButton;

    private String message;
    private String cancelText;
    private View.OnClickListener cancelListener;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.loading_progress_dialog);
    }

    /**
     * Works only after onCreate has run, because progressBar is assigned there.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The message is read once, in onCreate, so calling this after the dialog is created does not
     * change the text shown.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.loading_progress_dialog);

        messageView = (TextView) findViewById(R.id.message);
        cancelButton = (TextView) findViewById(R.id.cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        messageView.setText(message);
        // When cancelText is empty, the button keeps the label defined in the layout.
        if (!StringUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        cancelButton.setOnClickListener(cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down stops the default back handling, which would cancel the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
