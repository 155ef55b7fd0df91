/*
 * Shows a bottom-anchored, full-width dialog with two ways to upload a video, and reports the
 * choice through UploadTypeListener as 1 for the fast button or 2 for the after-edit button. The
 * buttons exist only after onCreate sets the layout, so setupViews runs there. Each button's
 * listener dismisses the dialog before reporting.
 */
package com.ss.android.essay.lib.media.chooser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.essaybase.lib.R;

public class UploadTypeDialog extends Dialog {
    public UploadTypeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public UploadTypeDialog(Context context, int theme, UploadTypeListener listener) {
        this(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_upload_type_chooser_dialog);
        setupViews();
    }

    interface UploadTypeListener {
        void onTypeChosen(int typeFlag);
    }

    private TextView fastButton;
    private TextView afterEditButton;
    private Context context;

    /**
     * Package-private so the click listeners can read it; it is null when the two-argument
     * constructor is used, and then a choice only dismisses the dialog.
     */
    UploadTypeListener listener;

    private void setupViews() {
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(true);

        fastButton = (TextView) this.findViewById(R.id.video_uplaod_fast);
        afterEditButton = (TextView) this.findViewById(R.id.video_uplaod_after_edit);

        fastButton.setOnClickListener(new FastUploadClickListener(this));
        afterEditButton.setOnClickListener(new AfterEditClickListener(this));
    }
}
