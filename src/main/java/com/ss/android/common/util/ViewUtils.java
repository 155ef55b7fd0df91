/*
 * Gathers stateless view helpers: toasts from resources or strings, dp, sp and pixel conversions,
 * and screen and status bar measures. It also has background and compound drawable setters,
 * full-screen toggling and the visible share of a view. Each call reads the context's resources or
 * window afresh, so results follow configuration changes such as rotation.
 */
package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Toasts, unit conversion, screen measures and small view setters.
 */
public class ViewUtils {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // Resolves the resource first, so the string overload's empty-text check applies to it
            // too.
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        // Empty text is skipped, so a missing message never shows an empty toast.
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toast placed by gravity, e.g. Gravity.CENTER.
     */
    public static void showToast(Context context, int resId, int gravity) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        // With offsets of 0 the toast sits exactly where the gravity places it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * The toast with an icon above its text, centred on the screen.
     */
    public static void showToastWithIcon(Context context, int iconResId, int textResId) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_SHORT);
        // When the toast has no view, or no TextView with android.R.id.message, the icon is left
        // out and only the text shows.
        View view = toast.getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
                // 8 dp of space between icon and text, e.g. 24 px at density 3.
                textView.setCompoundDrawablePadding(Math.round(dip2Px(context, 8)));
            }
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static float dip2Px(Context context, float dip) {
        // At density 2.0, 25 dp becomes 50 px; the result stays a float for the caller to round.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Pixels to scale-independent pixels.
     */
    public static float pxToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so 48 px at density 3 with font scale 1
        // gives 16 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A count for display: as it is below 10,000, above in units of 10,000 with one decimal
     * ("1.2万"), a whole number of them from 100,000 on ("35万").
     */
    public static String formatCount(int count) {
        // Counts below 10,000, negatives included, are shown in full.
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000) {
            // 12,345 gives "1.2万" and 99,999 rounds to "10.0万". Locale.US keeps the decimal point
            // a dot.
            return String.format(Locale.US, "%.1f万", count / 10000f);
        }
        // Integer division drops the rest, so 359,999 gives "35万".
        return (count / 10000) + "万";
    }

    public static int getScreenWidth(Context context) {
        // widthPixels and heightPixels come from the display metrics, which can be smaller than
        // the full size that getScreenSize reports.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Writes the full size of the screen, system bars included, into size.
     */
    public static void getScreenSize(Context context, Point size) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRealSize includes the system bars, unlike the DisplayMetrics used by getScreenWidth
        // and getScreenHeight.
        display.getRealSize(size);
    }

    /**
     * The height of the status bar the system declares, or 25 dp when it declares none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, which falls through to the
        // 25 dp default.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // 25 dp is 75 px at density 3.
        return Math.round(dip2Px(context, 25));
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Sets the background keeping the view's padding, which a nine-patch would otherwise replace.
     */
    public static void setBackgroundResource(View view, int resId) {
        if (view == null) {
            return;
        }
        // The padding is read before the change because setBackgroundResource can replace it with
        // the drawable's own.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * The drawable left of the text, the other sides cleared.
     */
    public static void setCompoundDrawable(TextView textView, int resId) {
        if (textView != null) {
            // setCompoundDrawablesWithIntrinsicBounds sizes the drawable itself; passing 0 for the
            // other sides removes whatever they held.
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /**
     * The drawable right of the text, the other sides cleared.
     */
    public static void setRightDrawable(TextView textView, int resId) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    /**
     * Hides or shows the status bar of the activity's window.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            // FLAG_FULLSCREEN on the window hides the status bar; clearing it shows the bar again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The share of the view's height that is on screen below topOffset pixels (a bar covering the
     * top), from 0 to 1. screenSize and location are scratch space the caller lends.
     */
    public static float visibleRatio(Activity activity, View view, int topOffset, Point screenSize, int[] location) {
        if (activity == null || view == null || view.getHeight() <= 0) {
            return 0f;
        }
        // Both scratch objects are overwritten on each call, so a caller can reuse them across
        // frames without allocating.
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        view.getLocationOnScreen(location);
        // Example: screen height 1920, view top at -100, height 400 and topOffset 150 give top =
        // 150, bottom = 300 and a ratio of 150 / 400 = 0.375.
        int top = Math.max(location[1], topOffset);
        int bottom = Math.min(location[1] + view.getHeight(), screenSize.y);
        // A view wholly above the offset or wholly below the screen gives bottom <= top and so 0.
        if (bottom <= top) {
            return 0f;
        }
        return (bottom - top) / (float) view.getHeight();
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
