/*
 * Shows a list of images in a full-screen black dialog, one per ViewPager page, and fills each
 * page as a LargeImageLoader reports on it. setImages replaces the list and makes the pager
 * rebuild its pages; selecting a page calls refresh, which asks the loader for that page's image.
 * Loader callbacks find a page by uri in the parallel images and pages lists and update its
 * progress bar (child 1) or its image view (child 0). refresh does nothing until setImageLoader
 * has given it a loader.
 */
package com.ss.android.newmedia.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ss.android.common.util.ProgressCallback;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dialog that pages through large images. The images come from a LargeImageLoader,
 * which keeps them in the given cache and reports to this dialog their progress and the loaded
 * bitmap or GIF.
 */
public class ImageGalleryDialog extends Dialog implements ProgressCallback<String>, LargeImageLoader.Listener {
    // a tap on an image closes the gallery
    private final boolean tapToClose;
    /**
     * Index i of images matches index i of pages; pages holds null at an index until the adapter
     * builds that page.
     */
    private final List<ImageInfo> images = new ArrayList<ImageInfo>();
    private final List<FrameLayout> pages = new ArrayList<FrameLayout>();
    private final ViewPager pager;
    /**
     * Null until setImageLoader is called; while it is null, refresh loads nothing.
     */
    private LargeImageLoader loader;

    public ImageGalleryDialog(Context context, AvatarCache cache, boolean tapToClose) {
        super(context);
        this.tapToClose = tapToClose;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new GalleryAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        setContentView(pager);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setImageLoader(LargeImageLoader loader) {
        this.loader = loader;
    }

    /**
     * Clears pages together with images, so views built for old uris are never matched to new
     * ones. A position outside the list, such as 3 for two images, leaves the pager's current item
     * alone.
     */
    public void setImages(List<ImageInfo> list, int position) {
        images.clear();
        pages.clear();
        if (list != null) {
            images.addAll(list);
        }
        // The adapter answers POSITION_NONE for every page, so this makes the pager drop all pages
        // and instantiate them again into the emptied pages list.
        pager.getAdapter().notifyDataSetChanged();
        if (position >= 0 && position < images.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Shows one image, given by its uri and url list.
     */
    public void setImage(String uri, String urlList, String thumbUri) {
        // Wraps the one image in a one-item list and selects page 0.
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        list.add(new ImageInfo(uri, urlList));
        setImages(list, 0);
    }

    /**
     * Loads the image of the current page.
     */
    public void refresh() {
        // Runs on every page selection; the loader gets the current page's uri and url list.
        int position = pager.getCurrentItem();
        if (loader != null && position >= 0 && position < images.size()) {
            ImageInfo info = images.get(position);
            loader.load(info.mUri, info.mUrlList);
        }
    }

    /**
     * Returns the page of the first image with this uri. The loop stops at the shorter list, so an
     * image whose page was never built gives null; a null uri never matches.
     */
    private FrameLayout pageOf(String uri) {
        for (int i = 0; i < images.size() && i < pages.size(); i++) {
            if (uri != null && uri.equals(images.get(i).mUri)) {
                return pages.get(i);
            }
        }
        return null;
    }

    @Override
    public void onProgress(int progress, String uri) {
        // Progress for a uri without a built page is dropped; the bar's max is 100, so progress is
        // read against 100.
        FrameLayout page = pageOf(uri);
        if (page != null) {
            ((ProgressBar) page.getChildAt(1)).setProgress(progress);
        }
    }

    @Override
    public void onLoaded(String uri, Object content) {
        FrameLayout page = pageOf(uri);
        if (page == null) {
            return;
        }
        // Child 0 is the ImageView and child 1 the ProgressBar, in the order instantiateItem adds
        // them.
        ImageView image = (ImageView) page.getChildAt(0);
        page.getChildAt(1).setVisibility(View.GONE);
        // A Bitmap or a Drawable goes into the image view; content of any other type only hides
        // the progress bar.
        if (content instanceof Bitmap) {
            image.setImageBitmap((Bitmap) content);
        } else if (content instanceof Drawable) {
            image.setImageDrawable((Drawable) content);
        }
    }

    /**
     * Builds each page once and keeps it in pages, so a page that scrolls out and back reuses its
     * view and any image already shown.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pads pages with nulls until index position exists; with one page stored and position
            // 3, three nulls are added.
            while (pages.size() <= position) {
                pages.add(null);
            }
            FrameLayout page = pages.get(position);
            if (page == null) {
                page = new FrameLayout(getContext());
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Horizontal bar with max 100, the scale onProgress values are set on.
                ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
                progress.setMax(100);
                page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // The click listener sits on the whole page frame, so a tap anywhere on the page
                // dismisses the dialog.
                if (tapToClose) {
                    page.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                pages.set(position, page);
            }
            // destroyItem removes the page from the container, so a stored page has no parent when
            // it is added back here.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged discard every page, which setImages relies on to rebuild
            // them.
            return POSITION_NONE;
        }
    }
}
