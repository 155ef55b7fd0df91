/*
 * A small centered dialog with an optional message, used while an operation is in progress.
 * Callers dismiss it themselves because the back key is ignored.
 */
package com.ss.android.essay.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;

/**
 * 加载时弹出的通用对话框
 */
public class LoadingDialog extends Dialog {

    private String message;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onBackPressed() {
        // 禁止直接回退返回
    }

    /**
     * The message is applied only here, on first creation. setMessage must therefore be called
     * before the first show, and an empty message keeps the layout's default text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.loading_dialog);
        TextView messageView = (TextView) findViewById(R.id.message);
        if (!StringUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
