/*
 * Shows a centred, wrap-content dialog with a message and an OK button, whose click runs the
 * listener given through setOkListener. The message, listener and button text are stored in fields
 * and applied once, in onCreate.
 */
package com.ss.android.essay.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;

/**
 * 自定义成功提示框
 */
public class SuccessDialog extends Dialog {

    private TextView messageView;
    private TextView okButton;

    private String message;
    private String buttonText;
    private View.OnClickListener okListener;

    public SuccessDialog(Context context) {
        super(context, R.style.success_dialog);
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads the message only
     * then.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.success_dialog);

        messageView = (TextView) findViewById(R.id.message);
        okButton = (TextView) findViewById(R.id.ok);

        messageView.setText(message);
        // When buttonText is empty, the button keeps the label from the layout.
        if (!StringUtils.isEmpty(buttonText)) {
            okButton.setText(buttonText);
        }

        okButton.setOnClickListener(okListener);
    }

}
