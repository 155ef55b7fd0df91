/*
 * Builds a PopupWindow whose content stacks an up arrow, a horizontal row of actions and a down
 * arrow, and places it against an anchor view. addItem creates one TextView per PanelItem and
 * keeps items and holders as two parallel lists in the same order. bindItem copies an item's text
 * and icon onto its view, both when the item is added and on reset. show measures the content,
 * lets updatePosition hide the arrow that does not apply, measures again, then opens the window
 * centered on the anchor.
 */
package com.ss.android.common.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup row of actions shown next to a view: above it when there is room, else below it, with
 * an arrow (topView or bottomView) pointing at it. Tapping an action closes the panel and tells
 * the listener its position and id.
 */
public class ItemPanel {

    /**
     * Receives the index of the tapped action, in the order added, and the id of its PanelItem; it
     * is called after the panel has been asked to dismiss.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemPanel panel, int position, int itemId);
    }

    /**
     * Called from the PopupWindow's own dismiss callback, so it fires however the panel closes: an
     * action tap, a touch outside or dismiss().
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Wraps the TextView of one action; holders stays index-aligned with items, which is how a
     * tapped view maps back to its item.
     */
    public static class ViewHolder {
        public final TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }

    /**
     * Shared by the row background and both arrows, so the arrow reads as part of the row.
     */
    private static final int COLOR_BACKGROUND = 0xE6333333;

    protected final Context context;
    /**
     * The whole panel: topView, the row of actions, bottomView.
     */
    protected final LinearLayout contentView;
    /**
     * Arrow above the row, shown when the panel is below the view it points at.
     */
    protected final View topView;
    /**
     * Arrow below the row, shown when the panel is above the view it points at.
     */
    protected final View bottomView;
    /**
     * Scales from 80% to full size about the center over 200 ms.
     */
    protected final Animation enterAnimation;
    protected boolean animateOnShow = true;

    private final LinearLayout itemsLayout;
    private final PopupWindow popupWindow;
    private final List<PanelItem> items = new ArrayList<PanelItem>();
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final float density;
    private OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private final View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the tapped view by identity among the holders; its index is valid for items
            // too because addItem appends to both lists together.
            for (int i = 0; i < holders.size(); i++) {
                if (holders.get(i).textView == v) {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(ItemPanel.this, i, items.get(i).id);
                    }
                    return;
                }
            }
        }
    };

    public ItemPanel(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        // Arrow sizes in pixels; at density 3, dp(14) is 42 and dp(7) is 21.
        int arrowWidth = dp(14);
        int arrowHeight = dp(7);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);

        topView = new View(context);
        topView.setBackgroundDrawable(arrow(arrowWidth, arrowHeight, true));
        // Child order is top arrow, row, bottom arrow; updatePosition hides one arrow with GONE so
        // it takes no space.
        contentView.addView(topView, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(COLOR_BACKGROUND);
        background.setCornerRadius(dp(4));
        itemsLayout.setBackgroundDrawable(background);
        contentView.addView(itemsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bottomView = new View(context);
        bottomView.setBackgroundDrawable(arrow(arrowWidth, arrowHeight, false));
        contentView.addView(bottomView, new LinearLayout.LayoutParams(arrowWidth, arrowHeight));

        enterAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enterAnimation.setDuration(200);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, is what lets PopupWindow close on outside
        // touches and back on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Adds an action at the end of the row.
     */
    public void addItem(PanelItem item) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(12), dp(8), dp(12), dp(8));
        textView.setOnClickListener(itemClickHandler);
        ViewHolder holder = new ViewHolder(textView);
        // Both lists grow together here and never shrink, keeping the index alignment that the
        // click handler and reset rely on.
        items.add(item);
        holders.add(holder);
        itemsLayout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindItem(item, holder);
    }

    /**
     * The view of the action at this position, in the order added.
     */
    public View getItemView(int position) {
        return holders.get(position).textView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Interpolator of the animation the panel enters with.
     */
    public void setInterpolator(Interpolator interpolator) {
        enterAnimation.setInterpolator(interpolator);
    }

    /**
     * Shows the current text and icon of every action again.
     */
    public void reset() {
        for (int i = 0; i < items.size(); i++) {
            // Re-reads each item through its getters, which is how a text changed with
            // PanelItem.setText reaches the screen.
            bindItem(items.get(i), holders.get(i));
        }
    }

    /**
     * Shows the panel next to the anchor.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        show(anchor, location[1]);
    }

    /**
     * Shows the panel centered over the anchor, next to the on-screen top y.
     */
    public void show(View anchor, int y) {
        int anchorHeight = anchor.getHeight();
        // The first measure gives the height isAbove needs to choose a side.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        updatePosition(anchorHeight, y);
        // Measured again because updatePosition just made one arrow GONE, which changes the
        // height; width and height below come from this pass.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Centers on the anchor: an anchor at x 300 with width 100 and a panel 200 wide gives 300
        // + (100 - 200) / 2 = 250.
        int x = location[0] + (anchor.getWidth() - width) / 2;
        // Keeps the panel on screen: with screen width 1080 and panel width 200, x 950 becomes 880
        // and x -70 becomes 0.
        x = Math.max(0, Math.min(x, metrics.widthPixels - width));
        // Above, the panel's bottom touches y, the anchor top; below, its top sits at the anchor
        // bottom, y plus the anchor height.
        int top = isAbove(anchorHeight, y) ? y - height : y + anchorHeight;
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, top);
        onShown();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Called right after the panel is shown.
     */
    protected void onShown() {
    }

    /**
     * Points the arrow at the anchor of this height whose top is at y: the bottom arrow when the
     * panel goes above it, the top arrow when it goes below.
     */
    protected void updatePosition(int anchorHeight, int y) {
        boolean above = isAbove(anchorHeight, y);
        // Uses the height from the latest measure, so it must run after contentView.measure.
        topView.setVisibility(above ? View.GONE : View.VISIBLE);
        bottomView.setVisibility(above ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the item's text with its icon above it.
     */
    protected void bindItem(PanelItem item, ViewHolder holder) {
        // A null icon leaves the action with text only; the icon sits above the text at its
        // intrinsic size.
        holder.textView.setText(item.getText());
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
    }

    /**
     * Above when the panel fits between the status bar and y, or fits on neither side.
     */
    private boolean isAbove(int anchorHeight, int y) {
        int height = contentView.getMeasuredHeight();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // With a status bar of 50, a panel 120 high and a screen 1920 high: an anchor top at 400
        // goes above since 280 ≥ 50; an anchor top at 100 with height 60 goes below, since 100 +
        // 60 + 120 = 280 fits.
        return y - height >= ViewUtils.getStatusBarHeight(context)
                || y + anchorHeight + height > screenHeight;
    }

    private int dp(float value) {
        // Rounds to nearest: 14 dp at density 2.625 is 36.75, plus 0.5 is 37.25, cast down to 37.
        return (int) (value * density + 0.5f);
    }

    /**
     * Fills a triangle in a width-by-height box, with the apex at the top center when up and at
     * the bottom center otherwise; the PathShape scales it to the view's bounds.
     */
    private static ShapeDrawable arrow(int width, int height, boolean up) {
        Path path = new Path();
        if (up) {
            path.moveTo(0, height);
            path.lineTo(width / 2f, 0);
            path.lineTo(width, height);
        } else {
            path.moveTo(0, 0);
            path.lineTo(width / 2f, height);
            path.lineTo(width, 0);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(COLOR_BACKGROUND);
        return drawable;
    }
}
