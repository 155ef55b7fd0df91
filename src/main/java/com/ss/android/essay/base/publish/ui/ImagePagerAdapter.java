/*
 * Feeds a ViewPager one zoomable image page per path. instantiateItem delegates to createPage,
 * which builds a full-size TouchImageView, has the ImageLoader display the path into it and adds
 * it to the container; destroyItem later removes that same view. getCount and getPath read the
 * same list, so the page count and the path lookup always agree.
 */
package com.ss.android.essay.base.publish.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.lib.media.chooser.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {


    /**
     * The empty list is replaced by the constructor argument, which is kept by reference, so
     * changes the caller makes to that list change the page count and paths.
     */
    private List<String> paths = new ArrayList<String>();
    private final ImageLoader loader;


    public ImagePagerAdapter(final List<String> paths, final ImageLoader loader) {
        this.paths = paths;
        this.loader = loader;
    }

    public View createPage(final ViewGroup container, final int position) {
        final zoom.image.lib.view.TouchImageView image = new zoom.image.lib.view.TouchImageView(container.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final String path = paths.get(position);
        // The same path string is passed as both of display's first two string arguments.
        loader.display(image, path, path, false);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }


    public String getPath(final int index) {
        // An index at or past the end returns null instead of throwing, e.g. index 3 of a
        // three-path list.
        return index < paths.size() ? paths.get(index) : null;
    }


    @Override
    public boolean isViewFromObject(final View view, final Object obj) {
        // Pages are matched by identity, which works because instantiateItem returns the very view
        // it added.
        return view == obj;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths.size();
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        return createPage(container, position);
    }


}
