// Part of a small working replacement for the Android-PullToRefresh widget library
// (com.handmark.pulltorefresh.library): a refreshable view under a header. Pulling down while the
// view is at its top opens the header; let go past the header's height, it starts a refresh and
// tells the listener (pull-down only). setRefreshing shows the refreshing header without telling
// the listener (its callers start their load themselves); onRefreshComplete closes the header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header opens by half the distance the finger moves. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final FrameLayout header;
    private final ImageView loadingImage;
    private final int headerHeight;
    private final int touchSlop;
    private final ILoadingLayout loadingLayout;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new FrameLayout(context);
        loadingImage = new ImageView(context);
        header.addView(loadingImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The header holds only the image; the library's header also shows pull and refreshing
        // labels.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        loadingLayout = new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                loadingImage.setImageDrawable(drawable);
            }
        };
    }

    /** Makes the view that scrolls under the header. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its top, so that a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Unlike here, the library's setRefreshing() also calls the refresh listener once the header
     * is shown.
     */
    public final void setRefreshing() {
        if (!refreshing) {
            showRefreshing();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        loadingImage.clearAnimation();
        // The header closes at once here; the library scrolls it shut smoothly.
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && event.getY() - downY > touchSlop && isReadyForPull()) {
                    downY = event.getY();
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight((int) (Math.max(0f, event.getY() - downY) / FRICTION));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (header.getLayoutParams().height >= headerHeight) {
                    showRefreshing();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    } else if (onRefreshListener2 != null) {
                        onRefreshListener2.onPullDownToRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void showRefreshing() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(spin);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
