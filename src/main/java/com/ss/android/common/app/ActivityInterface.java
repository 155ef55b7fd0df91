/*
 * Base activity that tracks its own state and fans its lifecycle out. onResume and onPause flip
 * the active flag and notify LifecycleDispatcher. onStart through onDestroy are forwarded to every
 * registered Lifecycle, and the list is cleared after destroy. onCreate applies the requested
 * orientation and, on KitKat and later, records statusBarConfig when the theme asks for a
 * translucent status bar. applyTheme later uses that config to add a tint view, whose colour
 * onResume refreshes. onPostCreate runs after the subclass's onCreate has set its content, and
 * wraps that layout in a SwipeOverlayFrameLayout for swipe-back.
 */
package com.ss.android.common.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.common.ui.view.ActivityBarInfo;
import com.ss.android.common.ui.view.StatusBarTintView;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the app. It knows whether it is in front (isActive) and whether its views
 * still exist (isViewValid), passes its lifecycle to registered Lifecycle objects and to the
 * app-wide LifecycleDispatcher, tints the status bar of windows laid out under a translucent
 * status bar, and lets a right swipe go back.
 */
public class ActivityInterface extends AppCompatActivity implements ActivityHost {

    /**
     * Set in onCreate when the window is laid out under a translucent status bar: flag 1 and the
     * status bar height. Null otherwise.
     */
    protected ActivityBarInfo statusBarConfig;

    private StatusBarTintView statusBarTintView;
    private boolean active;
    private boolean destroyed;
    /**
     * Callbacks run in registration order. Each dispatch iterates over a copy, so a Lifecycle may
     * register another one from inside a callback without a ConcurrentModificationException. The
     * new one starts receiving events with the next event.
     */
    private final List<Lifecycle> lifecycles = new ArrayList<Lifecycle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a subclass that overrides getScreenOrientation changes the orientation. The
        // unspecified default keeps whatever the manifest or system chose.
        int orientation = getScreenOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        // windowTranslucentStatus exists only from KitKat (API 19). On older versions
        // statusBarConfig stays null and applyTheme does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
            boolean translucent = a.getBoolean(0, false);
            // The TypedArray is recycled right after its one attribute is read, as the platform
            // expects.
            a.recycle();
            if (translucent) {
                statusBarConfig = new ActivityBarInfo(1, ViewUtils.getStatusBarHeight(this));
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (useSwipeBack()) {
            installSwipeBack();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Recolouring on every resume picks up any change in getTitleBarColor made while the
        // activity was in the background.
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(getTitleBarColor());
        }
        LifecycleDispatcher.dispatchActivityResumed(this);
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        LifecycleDispatcher.dispatchActivityPaused(this);
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that isViewValid already reports false to anything the
        // destruction reaches, including the Lifecycle callbacks below.
        destroyed = true;
        super.onDestroy();
        for (Lifecycle lifecycle : new ArrayList<Lifecycle>(lifecycles)) {
            lifecycle.onDestroy();
        }
        // Clearing releases the references, so the activity no longer keeps the registered objects
        // alive.
        lifecycles.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The object gets onStart, onResume, onPause, onStop and onDestroy of this activity from now
     * on; it is dropped after onDestroy.
     */
    public void registerLifecycle(Lifecycle lifecycle) {
        // contains uses equals, so registering the same object twice keeps one entry and gives one
        // call per event.
        if (lifecycle != null && !lifecycles.contains(lifecycle)) {
            lifecycles.add(lifecycle);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isViewValid() {
        return !destroyed;
    }

    /**
     * Whether the activity can take requests such as opening a page. Subclasses that need to
     * finish some setup first override it.
     */
    public boolean isReady() {
        // By default the activity is ready exactly until onDestroy begins.
        return isViewValid();
    }

    /**
     * Whether a login or account screen hosted here may finish this activity when the account
     * state changes.
     */
    public boolean shouldFinishOnLogout() {
        return true;
    }

    /**
     * Whether the app-wide listeners log this activity's visits.
     */
    public boolean isAnalyticsEnabled() {
        return true;
    }

    public ActivityBarInfo getActivityBarInfo() {
        return statusBarConfig;
    }

    /**
     * The view that colors the status bar, or null while applyTheme has not added one.
     */
    public StatusBarTintView getStatusBarTintView() {
        return statusBarTintView;
    }

    /**
     * Color of the status bar tint.
     */
    public int getTitleBarColor() {
        return Color.BLACK;
    }

    /**
     * Id of the view under the status bar that applyTheme tints for when it is given no view;
     * 0 or -1 for none.
     */
    public int getRootViewId() {
        return 0;
    }

    /**
     * Orientation requested in onCreate; unspecified leaves it to the system.
     */
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Index of the main tab this screen belongs to, -1 for none.
     */
    public int getTabIndex() {
        return -1;
    }

    /**
     * Whether a right swipe over the content goes back. Layouts that bring their own
     * SwipeOverlayFrameLayout handle the swipe themselves.
     */
    protected boolean useSwipeBack() {
        return true;
    }

    /**
     * Puts a tint view over the status bar, colored with getTitleBarColor(), when the window is
     * laid out under a translucent status bar and has a root view (the given one, else the view
     * of getRootViewId()). The color follows the night mode through getTitleBarColor() and is
     * refreshed on every resume.
     */
    public void applyTheme(View rootView, boolean nightMode) {
        if (statusBarConfig == null) {
            return;
        }
        // The > 0 test treats both 0 and -1 as meaning no root view id.
        if (rootView == null && getRootViewId() > 0) {
            rootView = findViewById(getRootViewId());
        }
        if (rootView == null) {
            return;
        }
        // The tint view is added to the decor view only once, sized to the status bar height and
        // pinned to the top. Later calls only recolour it.
        if (statusBarTintView == null) {
            statusBarTintView = new StatusBarTintView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarConfig.getHeight(), Gravity.TOP);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarTintView, lp);
        }
        statusBarTintView.setBackgroundColor(getTitleBarColor());
    }

    private void installSwipeBack() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Wrapping needs exactly one content child, the layout set in onCreate. With none, with
        // several, or with an overlay already somewhere in the tree, the layout is left alone.
        if (content == null || content.getChildCount() != 1 || hasSwipeOverlay(content)) {
            return;
        }
        View child = content.getChildAt(0);
        content.removeView(child);
        SwipeOverlayFrameLayout overlay = new SwipeOverlayFrameLayout(this);
        // The child is removed first because a view can have only one parent. It then fills the
        // overlay, which in turn fills the content frame.
        overlay.addView(child);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
            @Override
            public boolean onSwipeLeft() {
                // Left swipes do nothing here and report false. Right swipes run onBackPressed and
                // report true.
                return false;
            }

            @Override
            public boolean onSwipeRight() {
                onBackPressed();
                return true;
            }
        });
    }

    private static boolean hasSwipeOverlay(View view) {
        // Searches the whole subtree depth-first and stops at the first SwipeOverlayFrameLayout
        // found.
        if (view instanceof SwipeOverlayFrameLayout) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasSwipeOverlay(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
