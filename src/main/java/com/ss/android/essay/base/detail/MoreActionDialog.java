/*
 * Bottom-anchored dialog with cancel, delete, copy and reply buttons. Callers may call setActions
 * before or after the dialog is shown: the values are kept in fields, and onCreate, once it has
 * found the buttons, calls setActions again with them so the buttons get wired either way. Copy
 * goes through CopyClickListener, which reads copyText from this dialog, and cancel through
 * DismissClickListener.
 */
package com.ss.android.essay.base.detail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ss.android.essay.base.R;

public class MoreActionDialog extends Dialog {
    private View.OnClickListener copyListener;
    private View copyButton;
    /**
     * Read by CopyClickListener when the copy button is clicked.
     */
    String copyText;
    private View deleteButton;
    private View deleteDivider;
    private View.OnClickListener deleteListener;
    private View replyButton;

    public MoreActionDialog(Context context) {
        super(context, R.style.more_action_dialog);
    }

    public void setActions(String copyText, View.OnClickListener deleteListener, View.OnClickListener copyListener) {
        this.copyText = copyText;
        this.deleteListener = deleteListener;
        this.copyListener = copyListener;
        // A non-null delete listener shows the delete button and divider (VISIBLE, 0), a null one
        // hides them (GONE, 8); the null checks cover calls made before onCreate has found the
        // views.
        if (this.deleteListener != null) {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(0);
                this.deleteButton.setOnClickListener(this.deleteListener);
            }
            if (this.deleteDivider != null) {
                this.deleteDivider.setVisibility(0);
            }
        } else {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(8);
            }
            if (this.deleteDivider != null) {
                this.deleteDivider.setVisibility(8);
            }
        }
        if (this.copyButton != null) {
            this.copyButton.setOnClickListener(new CopyClickListener(this));
        }
        // The reply button gets the third argument, copyListener.
        if (this.replyButton != null) {
            this.replyButton.setOnClickListener(this.copyListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_delete_dialog);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and gravity 80 is BOTTOM, so
        // the dialog spans the screen width at the bottom.
        getWindow().setLayout(-1, -2);
        getWindow().setGravity(80);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cancel_btn).setOnClickListener(new DismissClickListener(this));
        this.deleteButton = findViewById(R.id.delete_btn);
        this.deleteDivider = findViewById(R.id.delete_divider);
        this.copyButton = findViewById(R.id.copy_btn);
        this.replyButton = findViewById(R.id.reply_btn);
        // Reapplies the values setActions stored before the views existed.
        setActions(this.copyText, this.deleteListener, this.copyListener);
    }
}
