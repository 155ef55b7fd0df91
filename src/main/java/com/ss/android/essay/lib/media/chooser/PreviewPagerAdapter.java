/*
 * Builds one zoomable image page per item for the preview pager. Each page view is added to the
 * container and also returned as its key object, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.ss.android.essay.lib.media.chooser;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import zoom.image.lib.view.TouchImageView;

/**
 * 共用同一个ImageLoader, 分别异步加载图片
 */
public class PreviewPagerAdapter extends PagerAdapter {
  /**
   * The constructor replaces this with the caller's list, so the adapter reads that same list
   * rather than a copy.
   */
  private List<ChooserItem> items = new ArrayList<ChooserItem>();
  private final ImageLoader imageLoader;
  private View.OnTouchListener pageTouchListener;

  /**
   * @param imageLoader 需要在外部调用相应的onResume, onStop, onDestroy
   */
  public PreviewPagerAdapter(List<ChooserItem> items, ImageLoader imageLoader) {
    this.items = items;
    this.imageLoader = imageLoader;
  }

  /**
   * Set on every page view; it sees each touch before the page's zoom handling.
   */
  public void setPageTouchListener(View.OnTouchListener listener) {
    pageTouchListener = listener;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    return createItemView(container, position);
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * Loads the image with the path as both source and key, flagging type 1 items as video, then
   * installs the shared touch listener; pages built before setPageTouchListener get no listener.
   */
  public View createItemView(final ViewGroup container, int position) {
    final TouchImageView view = new TouchImageView(container.getContext
        ());
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
        .MATCH_PARENT));
    final ChooserItem item = items.get(position);
    // Type 1 is a video item.
    imageLoader.display(view, item.getPath(), item.getPath(), item.getType() == 1);
    view.setOnTouchListener(pageTouchListener);
    // This addView call gives the page match-parent size through new layout params, replacing the
    // ones set above.
    container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return view;
  }

  public ChooserItem getMedia(int position) {
    // A position past the end gives null instead of throwing, but a negative position still
    // throws.
    return position < items.size() ? items.get(position) : null;
  }
}
