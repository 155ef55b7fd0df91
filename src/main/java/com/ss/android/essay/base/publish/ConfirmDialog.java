/*
 * A dialog with a message and OK and cancel buttons, both wired to one caller-supplied listener
 * that can tell them apart by view id. setMessage and setButtonListener take effect only if called
 * before onCreate runs, because onCreate copies those values into the views once and later calls
 * are not applied.
 */
package com.ss.android.essay.base.publish;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.android.essay.base.R;

public class ConfirmDialog extends Dialog {
    private View.OnClickListener buttonListener;
    private TextView cancelButton;
    private String message;
    private TextView messageView;
    private TextView okButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window gravity and layout are set before the content view is attached.
        this.getWindow().setGravity(17);
        this.getWindow().setLayout(-2, -2);
        this.setContentView(R.layout.confirm_dialog);
        this.messageView = (TextView)this.findViewById(R.id.message);
        this.cancelButton = (TextView)this.findViewById(R.id.cancel);
        this.okButton = (TextView)this.findViewById(R.id.ok);
        // A message not set before creation leaves the text view empty, since message is still
        // null here.
        this.messageView.setText(this.message);
        // Both buttons share buttonListener. If none was set, they get a null listener and
        // clicking them does nothing.
        this.okButton.setOnClickListener(this.buttonListener);
        this.cancelButton.setOnClickListener(this.buttonListener);
    }
}
