/*
 * Builds a small rounded dark panel with an optional icon and white text, and shows it as a custom
 * Toast. Every public show method funnels into display, which first cancels the previous toast
 * through release, so only the last hint stays; null or empty text shows nothing. With an anchor
 * attached to a window the toast sits just below it, otherwise it is centred. release also cancels
 * a toast still on screen when the owner goes away.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows short hints: an optional icon beside a text, just below an anchor view or in the middle of
 * the screen. A new hint replaces the one showing.
 */
public class TipShower {
    private final Context context;
    /**
     * The toast last shown, kept so the next hint or release can cancel it; null once released.
     */
    private Toast current;

    public TipShower(Context context) {
        this.context = context;
    }

    /**
     * A hint below anchor; resource ids of 0 or that do not exist are left out.
     */
    public void showTip(View anchor, int iconResId, int textResId) {
        // A textResId that does not resolve gives null text, so then no hint shows at all.
        display(anchor, iconResId, textOf(textResId), Toast.LENGTH_SHORT);
    }

    public void showTipText(View anchor, int iconResId, String text) {
        display(anchor, iconResId, text, Toast.LENGTH_SHORT);
    }

    public void showTip(String text) {
        display(null, 0, text, Toast.LENGTH_SHORT);
    }

    public void showIconTip(int iconResId, String text) {
        display(null, iconResId, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is in milliseconds; 2000 or more shows the long hint.
     */
    public void showIconTipWithDuration(int duration, String text, int iconResId) {
        // With 1500 the short toast shows, with 2000 or 3500 the long one; the exact duration is
        // not used beyond that choice.
        display(null, iconResId, text, duration >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * The header text, when there is one, goes on the line above the message.
     */
    public void showCustomTip(String message, int headerResId, int iconResId) {
        String header = textOf(headerResId);
        // With a header "Done" and message "Saved" the text becomes "Done\nSaved"; with no header
        // the message is shown alone.
        display(null, iconResId, header == null ? message : header + "\n" + message, Toast.LENGTH_SHORT);
    }

    public void release() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    private String textOf(int resId) {
        // Ids of 0 or below count as no resource; ids that fail to resolve give null too.
        if (resId <= 0) {
            return null;
        }
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void display(View anchor, int iconResId, CharSequence text, int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Cancels the previous hint before building the new one, so hints never stack.
        release();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels, e.g. 36 at density 3; half of it is the vertical padding, the
        // corner radius and the gap after the icon.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xcc, so the panel is mostly opaque.
        background.setColor(0xcc000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackgroundDrawable(background);
        if (iconResId > 0) {
            try {
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconResId);
                icon.setPadding(0, 0, padding / 2, 0);
                layout.addView(icon);
            } catch (Resources.NotFoundException e) {
                // no icon
            }
        }
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        layout.addView(textView);
        // The Toast is made on the application context, while its views use the given context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(duration);
        // getWindowToken is null for a view not attached to a window, and such a hint is centred
        // instead. An anchor at y 200 and 48 high puts the toast's top 248 pixels from the top of
        // the screen.
        if (anchor != null && anchor.getWindowToken() != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + anchor.getHeight());
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        current = toast;
    }
}
