/*
 * Base activity that wires up a common title bar (back button, title, right text and progress)
 * from its layout and restyles it for day or night. onCreate requests window features, sets the
 * layout and loads AppConfig before initViews looks the views up by id; any view whose id is
 * missing stays null and is skipped. onResume compares NightModeManager with the cached nightMode
 * and calls applyTheme only when it changes. themeMode, fixed once in initViews, decides how much
 * applyTheme repaints. Back clicks, and swipes on the swipe overlay when enabled, end in
 * onBackPressed.
 */
package com.ss.android.sdk.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.base.NightModeManager;

public class BaseTitleBarActivity extends StatefulBaseActivity
    implements TextViewProvider
{

    public BaseTitleBarActivity()
    {
        nightModeFlag = false;
        nightMode = false;
    }

    @Override
    public int getRootViewId()
    {
        // Returns 0 when the layout has no root_view.
        return rootView == null ? 0 : rootView.getId();
    }

    @Override
    public int getTitleBarColor()
    {
        return settings.isNightMode() ? getResources().getColor(R.color.title_bar_bg_night) : getResources().getColor(R.color.title_bar_bg_day);
    }

    protected void initViews()
    {
        // Only modes 1 and 2 are kept; any other value, such as 5, becomes 0, which is the
        // full-repaint mode in applyTheme.
        themeMode = getTitleBarMode();
        if(themeMode != 1 && themeMode != 2)
            themeMode = 0;
        rootView = findViewById(R.id.root_view);
        applyTheme(rootView, nightMode);
        titleBar = findViewById(R.id.title_bar);
        nightOverlay = findViewById(R.id.night_mode_overlay);
        if(titleBar != null)
        {
            backButton = (TextView)titleBar.findViewById(R.id.back);
            rightText = (TextView)titleBar.findViewById(R.id.right_text);
            titleView = (TextView)titleBar.findViewById(R.id.title);
            rightProgress = (ProgressBar)titleBar.findViewById(R.id.right_progress);
        }
        if(backButton != null)
            backButton.setOnClickListener(new BackClickListener(this));
        View view = findViewById(R.id.swipe_overlay);
        // Only a SwipeOverlayFrameLayout gets a swipe listener; any other view with this id leaves
        // swipeOverlay null.
        if(view != null && (view instanceof SwipeOverlayFrameLayout))
            swipeOverlay = (SwipeOverlayFrameLayout)view;
        // isSwipeEnabled is read once here, and SwipeBackListener checks it again, together with
        // canSwipeBack, on every swipe.
        if(isSwipeEnabled() && swipeOverlay != null)
            swipeOverlay.setOnSwipeListener(new SwipeBackListener(this));
    }

    protected int getLayoutResId()
    {
        return R.layout.fragment_activity;
    }

    /**
     * Returns a color resource id, which applyTheme passes to setBackgroundResource.
     */
    protected int getNightBackgroundColor()
    {
        return R.color.default_window_bg_night;
    }

    protected void applyTheme()
    {
        // mode 1 leaves theming to the subclass, mode 2 only toggles the night overlay
        if(themeMode == 1)
            return;
        // 0 and 8 are View.VISIBLE and View.GONE; if there is no overlay view, mode 2 changes
        // nothing.
        if(themeMode == 2)
        {
            if(nightOverlay != null)
            {
                if(nightMode)
                    nightOverlay.setVisibility(0);
                else
                    nightOverlay.setVisibility(8);
            }
            return;
        }
        // In mode 0, every resource below is the night or day variant chosen by the same flag, so
        // all the views switch together.
        Resources resource = getResources();
        boolean flag = nightMode;
        int i;
        if(flag)
            i = getNightBackgroundColor();
        else
            i = getDefaultBackgroundColor();
        int j;
        int k;
        int l;
        int i1;
        int j1;
        if(flag)
            j = R.drawable.bg_titlebar_night;
        else
            j = R.drawable.bg_titlebar;
        if(flag)
            k = R.color.title_text_color_night;
        else
            k = R.color.title_text_color;
        if(flag)
            l = R.drawable.btn_common_night;
        else
            l = R.drawable.btn_common;
        if(flag)
            i1 = R.drawable.btn_back_night;
        else
            i1 = R.drawable.btn_back;
        if(flag)
            j1 = R.color.btn_common_text_night;
        else
            j1 = R.color.btn_common_text;
        ColorStateList colorstatelist = resource.getColorStateList(j1);
        if(rootView != null)
            rootView.setBackgroundResource(i);
        if(titleView != null)
            titleView.setTextColor(resource.getColor(k));
        if(titleBar != null)
        {
            // A ColorDrawable with alpha 0 keeps the bar transparent and is left alone; any other
            // background, including none, is replaced.
            Drawable drawable = titleBar.getBackground();
            if(!(drawable instanceof ColorDrawable))
                titleBar.setBackgroundResource(j);
            else
            if(((ColorDrawable)drawable).getAlpha() != 0)
                titleBar.setBackgroundResource(j);
        }
        if(backButton != null)
        {
            // The back button's background and its icon are each applied only when the matching
            // AppConfig switch is on, but the text colour is always set.
            if(settings.isMessageEnabled())
                ViewUtils.setBackgroundResource(backButton, l);
            backButton.setTextColor(colorstatelist);
            if(settings.isSendBrowserInfoEnabled())
            {
                // The back icon goes on the left and replaces any compound drawables set earlier.
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(i1, 0, 0, 0);
            }
        }
        if(rightText != null)
        {
            ViewUtils.setBackgroundResource(rightText, l);
            rightText.setTextColor(colorstatelist);
            return;
        }
    }

    protected int getTitleBarMode()
    {
        return 0;
    }

    protected boolean canSwipeBack()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Captured before super.onCreate. requestWindowFeature runs after super.onCreate but
        // before setContentView, because window features must be requested before content is
        // added.
        requestedFeature = getWindowFeature();
        super.onCreate(savedInstanceState);
        requestWindowFeature();
        setContentView(getLayoutResId());
        // settings must be set before applyTheme or getTitleBarColor run, since both read it.
        settings = AppConfig.getInstance();
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The theme is checked again on each resume, so a night-mode switch made elsewhere shows
        // up on return.
        checkNightMode();
    }

    protected boolean isSwipeEnabled()
    {
        return true;
    }

    /**
     * Called from BackClickListener; unless overridden, it follows the same path as the system
     * back key.
     */
    protected void onBackClick()
    {
        onBackPressed();
    }

    protected int getDefaultBackgroundColor()
    {
        return R.color.default_window_bg;
    }

    protected void hideTitleBar()
    {
        if(titleBar != null)
            titleBar.setVisibility(8);
    }

    @Override
    public void setTitle(CharSequence text)
    {
        if(titleView != null)
            titleView.setText(text);
    }

    protected void showTitleBar()
    {
        if(titleBar != null)
            titleBar.setVisibility(0);
    }

    protected int getWindowFeature()
    {
        return 0;
    }

    protected void requestWindowFeature()
    {
        supportRequestWindowFeature(10);
    }

    protected void checkNightMode()
    {
        boolean flag = NightModeManager.isNightMode();
        // nightMode starts false, so on a first resume in day mode applyTheme is not called here.
        if(nightMode != flag)
        {
            nightMode = flag;
            applyTheme();
        }
    }

    @Override
    public TextView getTitleView()
    {
        return rightText;
    }

    protected TextView backButton;
    protected ProgressBar rightProgress;
    protected AppConfig settings;
    protected View rootView;
    protected TextView rightText;
    protected TextView titleView;
    protected View titleBar;
    protected SwipeOverlayFrameLayout swipeOverlay;
    protected View nightOverlay;
    protected int requestedFeature;
    /**
     * Normalized to 0, 1 or 2 in initViews.
     */
    protected int themeMode;
    private boolean nightModeFlag;
    /**
     * Last night-mode state applied; checkNightMode compares against it to skip repaints.
     */
    protected boolean nightMode;
}
