/*
 * Builds a two-button alert dialog from values kept in the fragment's arguments and reports every
 * button press, with the dialog id, to one listener. newInstance must come first: it creates the
 * arguments that the setters write into. The setters take effect only if they run before
 * onCreateDialog reads the arguments. show also derives the fragment tag from the id, so each
 * dialog id has its own tag.
 */
package com.ss.android.essay.media.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ss.android.essay.media.R;

/**
 * Confirm dialog of the media maker. The confirm button is the dialog's neutral button, so a host
 * acts on DialogInterface.BUTTON_NEUTRAL; the other button only closes it. The id tells the host
 * which of its dialogs was answered.
 */
public class DialogHelper extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnDialogClickListener {
        void onDialogClick(DialogInterface dialog, int dialogId, int which);
    }

    /**
     * Set by showDialog after the arguments; presses are not reported while it is null.
     */
    private OnDialogClickListener listener;

    public static DialogHelper newInstance(int dialogId) {
        DialogHelper helper = new DialogHelper();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        // Defaults, which setPositiveText and setNegativeText overwrite.
        args.putInt("positive_text", R.string.label_ok);
        args.putInt("negative_text", R.string.label_cancel);
        helper.setArguments(args);
        return helper;
    }

    /**
     * A dialog with a title, a message and a confirm button named positiveText.
     */
    public static void showDialog(int dialogId, FragmentManager manager, int title, int message, int positiveText,
            OnDialogClickListener listener) {
        DialogHelper helper = newInstance(dialogId);
        // The title is written straight into the arguments; there is no setter for it.
        helper.getArguments().putInt("title", title);
        helper.setMessage(message);
        helper.setPositiveText(positiveText);
        helper.setOnDialogClickListener(listener);
        helper.show(manager);
    }

    /**
     * A dialog with only a message and the default buttons.
     */
    public static void showDialog(int dialogId, FragmentManager manager, int message, OnDialogClickListener listener) {
        DialogHelper helper = newInstance(dialogId);
        helper.setMessage(message);
        helper.setOnDialogClickListener(listener);
        helper.show(manager);
    }

    public void setMessage(int message) {
        getArguments().putInt("message", message);
    }

    public void setPositiveText(int text) {
        getArguments().putInt("positive_text", text);
    }

    public void setNegativeText(int text) {
        getArguments().putInt("negative_text", text);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // Tag example: id 5 gives media_dialog_5.
        show(manager, "media_dialog_" + getArguments().getInt("dialog_id"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getInt gives 0 for a missing key, so a zero title or message means none is shown.
        if (args.getInt("title") != 0) {
            builder.setTitle(args.getInt("title"));
        }
        if (args.getInt("message") != 0) {
            builder.setMessage(args.getInt("message"));
        }
        // Both buttons share this class as listener, so onClick tells them apart only by which.
        builder.setNeutralButton(args.getInt("positive_text"), this);
        builder.setNegativeButton(args.getInt("negative_text"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // The id is read back from the arguments, so it matches the one the dialog was made
            // with.
            listener.onDialogClick(dialog, getArguments().getInt("dialog_id"), which);
        }
    }
}
