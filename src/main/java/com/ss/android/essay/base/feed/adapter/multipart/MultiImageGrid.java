/*
 * Shows a list of images as equal squares in a FlowLayout of up to three columns. init derives the
 * square size from the screen width. Each setImages call rebuilds the children and reuses cached
 * item views by index, so child i always shows image i. Each child gets a loader, a
 * GridItemClickListener for its index and a play badge driven by the matching source image.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.widget.FlowLayout;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责显示一个多图GridView
 */
public class MultiImageGrid extends FlowLayout {

    public interface OnMultiImageItemClickListener {

        public void onImageClick(int position);

    }

    /**
     * A loader whose layout step ignores the image's own proportions and sizes the view to exactly
     * the width and height it is given; setImages passes itemSize for both.
     */
    private static class GridImageLoader extends ListImageLoader {

        public GridImageLoader(Context context, SimpleDraweeView imageView) {
            super(context, imageView);
        }

        @Override
        protected LayoutParams updateLayoutParams(ImageInfo image, boolean isGif, int originalWidth,
                int originalHeight, ImageInfo info) {
            LayoutParams lp = imageView.getLayoutParams();
            lp.width = originalWidth;
            lp.height = originalHeight;
            imageView.setLayoutParams(lp);
            return lp;
        }

    }

    /**
     * Stored on each item view under R.id.tag_view_holder, so a cached view can be rebound without
     * looking up its children again.
     */
    private static class GridItemHolder {

        SimpleDraweeView imageView;
        View             playView;

        public GridItemHolder(SimpleDraweeView imageView, View playView) {
            this.imageView = imageView;
            this.playView = playView;
        }

    }

    private final List<ImageInfo>       items     = new ArrayList<>();
    /**
     * Only grows: an entry is added whenever more images arrive than ever before, and none is
     * removed. The view at index i is therefore reused for image i on every later call.
     */
    private final ArrayList<View>       viewCache = new ArrayList<>();

    OnMultiImageItemClickListener       itemClickListener;

    private int                         itemSize;

    public MultiImageGrid(Context context) {
        this(context, null, 0);
    }

    public MultiImageGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        Resources res = getResources();
        screenWidth = res.getDisplayMetrics().widthPixels;
        sidePadding = (int) (ViewUtils.dip2Px(getContext(), 10.0f) * 3);

        maxColumns = 3;
        int width = screenWidth - sidePadding;
        horizontalSpacing = verticalSpacing = (int) ViewUtils.dip2Px(getContext(), 10.0f);

        // Example: a 1080 px screen where 10 dp is 30 px gives sidePadding 90, width 990, spacing
        // 30, and itemSize (990 - 2*30) / 3 = 310. The screen width, padding, spacings, maxColumns
        // and itemMaxWidth are inherited FlowLayout fields.
        itemSize = (int) ((width - (maxColumns - 1) * horizontalSpacing) / 3.0);
        itemMaxWidth = itemSize;
    }

    public void setImages(List<ImageInfo> images, List<ImageInfo> srcImages, ColorFilter colorFilter) {
        // A null list leaves the current children in place; an empty list removes them all.
        if (images == null) {
            return;
        }
        items.clear();
        items.addAll(images);

        // 先把所有childview remove掉，然后按照items的个数生成相应的view，确保生成的view下标和items下标对应
        removeAllViews();

        int itemCount = items.size();
        int cachedViewCount = viewCache.size();
        for (int i = 0; i < itemCount; ++i) {
            View childView = null;
            GridItemHolder holder = null;
            if (i < cachedViewCount) {
                childView = viewCache.get(i);
                holder = (GridItemHolder) childView.getTag(R.id.tag_view_holder);
            } else {
                childView = inflate(getContext(), R.layout.item_square_grid_image, null);

                holder = new GridItemHolder((SimpleDraweeView) childView.findViewById(R.id.new_image_view),
                        childView.findViewById(R.id.btn_play));
                childView.setTag(R.id.tag_view_holder, holder);
                viewCache.add(childView);
            }

            if (holder != null) {
                FlowLayout.FlowLayoutParams lp = (FlowLayout.FlowLayoutParams) childView.getLayoutParams();
                // A freshly inflated view has no parent and so gets new FlowLayoutParams. A cached
                // view keeps the ones set on an earlier call and only has its size refreshed.
                if (lp == null) {
                    lp = createLayoutParamsFrom(new ViewGroup.LayoutParams(itemSize, itemSize));
                } else {
                    lp.width = lp.height = itemSize;
                }
                childView.setLayoutParams(lp);

                ImageInfo image = items.get(i);

                boolean isGif = false;
                GridItemClickListener itemClickListener = new GridItemClickListener(this, i);
                holder.imageView.setColorFilter(colorFilter);
                new GridImageLoader(getContext(), holder.imageView).bind(image, isGif, image, itemSize, itemSize,
                        itemClickListener);

                // srcImages is indexed in step with images, so when it is given it must hold at
                // least as many entries.
                if (srcImages != null) {
                    ImageInfo srcImage = srcImages.get(i);
                    holder.playView.setVisibility(srcImage.mIsGif ? View.VISIBLE : View.GONE);
                } else {
                    holder.playView.setVisibility(View.GONE);
                }
            }

            addView(childView);
        }
    }

    public void setMultiImageItemOnClickListener(OnMultiImageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
