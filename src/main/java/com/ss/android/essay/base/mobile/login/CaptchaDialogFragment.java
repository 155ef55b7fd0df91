/*
 * Builds the dialog's views in code, decodes the captcha string into the image and wires the
 * buttons: cancel keeps AlertDialog's default dismiss, confirm goes to CaptchaConfirmListener.
 * Values given to newInstance or updateCaptcha are kept in fields and pushed to the views by
 * bindViews. bindViews does nothing until onCreateDialog has made the views, so updateCaptcha may
 * be called before or after the dialog is shown.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;

/**
 * Asks for the text of a captcha image (base64, as the mobile api sends it). Tapping the image
 * asks for a new one; the confirm button hands the text to the callback and leaves the dialog open
 * until the flow dismisses it.
 */
public class CaptchaDialogFragment extends DialogFragment {

    public interface Callback {
        /** A new captcha image is wanted. */
        void onCaptchaConfirmed();

        void onCaptchaSubmitted(String text, int captchaType);
    }

    /**
     * Left package-private, unlike the fields below, so other classes in this package can reach
     * them.
     */
    Callback callback;
    int captchaType;
    EditText captchaInput;
    TextView tipView;
    TextView errorView;
    private ImageView captchaImage;
    private String captcha;
    private String errorText;

    /**
     * The values go into fields, not the arguments bundle, so a fragment the system recreates
     * starts without captcha, type or callback; setCallback can set the callback again.
     */
    public static CaptchaDialogFragment newInstance(String captcha, int type, Callback callback) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        fragment.captcha = captcha;
        fragment.captchaType = type;
        fragment.callback = callback;
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * message is the server's reason for a new captcha, shown as an error when present.
     */
    public void updateCaptcha(String captcha, String message, int type) {
        this.captcha = captcha;
        this.errorText = message;
        this.captchaType = type;
        // Before onCreateDialog this only stores the values, and onCreateDialog's own bindViews
        // call shows them later.
        bindViews();
    }

    private void bindViews() {
        // captchaImage stands for all the views: it is set in onCreateDialog and cleared in
        // onDestroyView, so nothing is written into views that are gone.
        if (captchaImage == null) {
            return;
        }
        Bitmap bitmap = null;
        // A null or empty captcha leaves the image blank instead of failing.
        if (!TextUtils.isEmpty(captcha)) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch turns into an empty image; decodeByteArray returns null for bytes that are
                // no image, which clears it the same way.
                byte[] data = Base64.decode(captcha, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
        }
        captchaImage.setImageBitmap(bitmap);
        // Each new captcha clears the previous answer.
        captchaInput.setText("");
        // With no error text the tip shows; with one, the error replaces the tip, so only one of
        // the two lines is ever visible.
        if (TextUtils.isEmpty(errorText)) {
            errorView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            errorView.setText(errorText);
            errorView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. a density of 2.0 gives 32 px; the bottom gets no padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        captchaImage = new ImageView(getActivity());
        captchaImage.setOnClickListener(new CaptchaRefreshListener(this));
        content.addView(captchaImage);
        tipView = new TextView(getActivity());
        tipView.setText(R.string.error_captcha_empty);
        content.addView(tipView);
        errorView = new TextView(getActivity());
        content.addView(errorView);
        captchaInput = new EditText(getActivity());
        captchaInput.setSingleLine(true);
        content.addView(captchaInput);
        // Shows whatever captcha and error were stored before the views existed.
        bindViews();

        final AlertDialog dialog = DialogFactory.createBuilder(getActivity())
                .setView(content)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Set once shown, so that confirming does not close the dialog by itself.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // AlertDialog creates its buttons only when the dialog is shown, so getButton is
                // called here rather than right after create().
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new CaptchaConfirmListener(CaptchaDialogFragment.this));
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With captchaImage null, later updateCaptcha calls only store their values and leave the
        // old views alone.
        captchaImage = null;
    }
}
