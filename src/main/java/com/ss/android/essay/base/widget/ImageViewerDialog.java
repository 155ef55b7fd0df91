/*
 * A full-screen dialog that pages through a list of images. Callers stage a list and start index
 * with setImages, or a one-image helper, before showing. On each show, ShowListener calls
 * refreshImages. That copies the dialog's list into ImagePagerAdapter's own list, jumps to the
 * pending index and sets the page counter and the save and share buttons. The adapter recycles
 * detached page views and loads each image through Fresco with a listener that re-enables saving
 * when done. onStop empties both lists, so a later show needs setImages again.
 */
package com.ss.android.essay.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ControllerBuilder;
import com.ss.android.essay.base.download.DraweeHelper;
import com.ss.android.essay.base.download.ImageFileUtils;
import com.ss.android.essay.base.download.MediaDownloader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.share.base.controller.ShareThumbHelper;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.picture.PictureShareLauncher;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 大图播放器
 *
 */
public class ImageViewerDialog extends Dialog {

    /**
     * The staged list. The adapter keeps its own copy, so changes here reach the pager only
     * through refreshImages.
     */
    final List<ImageInfo> images;
    /**
     * Index to jump to on the next refreshImages; -1 means none. It is reset to -1 after every
     * refresh.
     */
    int pendingPosition;
    int currentPosition;
    private boolean showPageNumber;
    private boolean saveEnabled;
    final Activity activity;
    final ShareIconManager essayProvider;
    TextView pageNumberView;
    SSViewPager imagePager;
    ImagePagerAdapter pagerAdapter;
    View saveView;
    View shareView;
    Essay essay;
    private MoreActionDialog shareDialog;
    final View.OnClickListener dismissListener = new DismissClickListener(this);

    public ImageViewerDialog(Activity activity, ShareIconManager provider) {
        super(activity, R.style.AnimDialog);
        this.images = new ArrayList<ImageInfo>();
        this.pendingPosition = -1;
        this.currentPosition = -1;
        this.showPageNumber = true;
        this.saveEnabled = true;
        this.activity = activity;
        this.essayProvider = provider;
    }

    /**
     * A GIF flag wins over the video flag; otherwise no extra icon type is used.
     */
    private ShareThumbHelper.AdditionIconType getAdditionIconType(ImageInfo image) {
        ShareThumbHelper.AdditionIconType type = ShareThumbHelper.AdditionIconType.NONE;
        if(image.mIsGif) {
            type = ShareThumbHelper.AdditionIconType.GIF;
        } else if(image.mIsVideo) {
            type = ShareThumbHelper.AdditionIconType.VIDEO;
        }
        return type;
    }

    /**
     * Only multi-image essays use idx. A GIF uses the middle image and any other essay uses the
     * large image, whatever the index.
     */
    public static ImageInfo getEssayImage(Essay mediaData, int idx) {
        ImageInfo image = null;
        if(mediaData.isMultiImage) {
            image = mediaData.largeImages.get(idx);
        } else if(mediaData.isGif) {
            image = mediaData.middleImage;
        } else {
            image = mediaData.largeImage;
        }
        return image;
    }

    /**
     * A null view, or one already in the requested state, is left alone.
     */
    void setViewEnabled(View view, boolean enabled) {
        if (view == null || view.isEnabled() == enabled) {
            return;
        }
        view.setEnabled(enabled);
    }

    /**
     * Shares the image on the current page. If no cached URL is found for it, nothing is shown,
     * and the menu dialog is created lazily and reused.
     */
    void showShareDialog(Essay mediaData) {
        if (mediaData == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new MoreActionDialog(activity, R.style.more_action_dialog);
        }
        int position = imagePager.getCurrentItem();
        ImageInfo getImage = getEssayImage(mediaData, position);
        String url = "";
        if(getImage != null) {
            url = ImageFileUtils.getFirstCachedUrl(getImage);
        }
        if(!StringUtils.isEmpty(url)) {
            shareDialog.showSimpleMenu(null);
            PictureShareLauncher shareLauncher = new PictureShareLauncher(activity,
                    url, mediaData.localId,
                    position, getAdditionIconType(getImage), mediaData.content, mediaData.canShare);
            shareLauncher.showShareDialog(shareDialog);
        }
    }

    /**
     * Setting an empty list first makes getItemPosition return -2 for every page, so the pager
     * drops all current pages before the real list is set. This forces a rebuild even when the
     * count is unchanged. Then the pending index is applied if it is in range. Save is shown only
     * when there are pages and saving is enabled; share also needs an essay. This overrides the
     * share visibility set in onCreate.
     */
    void refreshImages() {
        if (imagePager != null) {
            pagerAdapter.setImages(null);
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter.setImages(images);
            pagerAdapter.notifyDataSetChanged();
            int pageCount = pagerAdapter.getCount();
            if (pendingPosition >= 0 && pendingPosition < pageCount) {
                imagePager.setCurrentItem(pendingPosition, false);
            }
            updatePageNumber(imagePager.getCurrentItem());
            pendingPosition = -1;
            if (pageCount <= 0 || !saveEnabled) {
                saveView.setVisibility(View.GONE);
            } else {
                saveView.setVisibility(View.VISIBLE);
            }
            if (pageCount <= 0 || !saveEnabled || essay == null) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from PageChangeListener; it keeps the counter and currentPosition in step with the
     * pager.
     */
    void onPageChanged(int position) {
        if (imagePager != null) {
            updatePageNumber(position);
            currentPosition = position;
        }
    }

    public void setEssay(Essay essayItem) {
        this.essay = essayItem;
    }

    /**
     * Wraps the URL as a one-element JSON array string, e.g. "a.jpg" becomes [{"url":"a.jpg"}].
     * That string is passed as the second ImageInfo argument and the URL as the first.
     */
    public void showSingleImage(String urls) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[{\"url\":\"").append(urls).append("\"}]");
        showImage(urls, buffer.toString(), null);
    }

    /**
     * A null url stages an empty list. Either way the start index is 0.
     */
    public void showImage(String url, String thumbUrl, Bitmap bitmap) {
        List<ImageInfo> imageList = new ArrayList<ImageInfo>();
        if (url != null) {
            imageList.add(new ImageInfo(url, thumbUrl));
        }
        setImages(imageList, 0);
    }

    /**
     * Replaces the staged list; the pager does not change until the next refreshImages, which runs
     * on show.
     */
    public void setImages(List<ImageInfo> list, int position) {
        this.images.clear();
        if (list != null) {
            this.images.addAll(list);
        }
        this.pendingPosition = position;
    }

    public void setSaveEnabled(boolean isSaveEnabled) {
        this.saveEnabled = isSaveEnabled;
    }

    /**
     * Saves the image on the current page under a name made from the current time in milliseconds,
     * with ".gif" for GIFs and ".jpg" otherwise.
     */
    void saveCurrentImage() {
        if (imagePager != null) {
            int idx = imagePager.getCurrentItem();
            ImageInfo imageInfo = this.pagerAdapter.getImageInfo(idx);
            if (imageInfo != null) {
                MediaDownloader downloader = new MediaDownloader(activity);
                if (imageInfo.mIsGif) {
                    downloader.downloadGif(imageInfo, System.currentTimeMillis() + ".gif");
                } else {
                    downloader.downloadImage(imageInfo, System.currentTimeMillis() + ".jpg");
                }
            }
        }
    }

    /**
     * Turns the 0-based position into "n/count", e.g. position 2 of 5 gives "3/5". Positions out
     * of range, or an empty list, give an empty string.
     */
    void updatePageNumber(int position) {
        if ((this.pagerAdapter != null) && (this.pageNumberView != null) && (this.showPageNumber)) {
            int count = this.pagerAdapter.getCount();
            position++;
            String str = "";
            if ((position <= 0) || (position > count) || (count <= 0))
                str = "";
            else
                str = position + "/" + count;
            this.pageNumberView.setText(str);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_large_image);
        setCancelable(true);
        saveView = findViewById(R.id.save_textview);

        shareView = findViewById(R.id.share_textview);
        pageNumberView = ((TextView) findViewById(R.id.page_number));
        imagePager = ((SSViewPager) findViewById(R.id.image_pager));
        this.pagerAdapter = new ImagePagerAdapter(activity);
        // Taps on the pager close the dialog, and page changes update the counter.
        this.imagePager.setOnPageChangeListener(new PageChangeListener(this));
        this.imagePager.setOnClickListener(new CloseClickListener(this));
        this.imagePager.setAdapter(this.pagerAdapter);
        this.saveView.setOnClickListener(new DownloadClickListener(this));
        if(this.essay != null && this.essay.canShare) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
        shareView.setOnClickListener(new ShareClickListener(this));
        // refreshImages runs on every show, which is what moves the staged images into the pager.
        setOnShowListener(new ShowListener(this));
    }

    public void onEvent(String event) {
        EventLogger.onEvent(this.activity, "image", event);
    }

    /**
     * Empties both the staged list and the adapter's list, so the pager shows nothing until
     * setImages and show are called again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.imagePager != null) {
            this.images.clear();
            this.pagerAdapter.setImages(this.images);
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one page plus the image it currently shows. It is stored as the page
     * view's tag so recycled views can be rebound.
     */
    class ImageItemHolder {

        ImageInfo imageInfo;
        ProgressBar progressBar;
        ScrollView scrollView;
        SimpleDraweeView fullImageView;
        View itemView;

        ImageItemHolder() {
        }

        /**
         * Tapping either the page or the image closes the dialog. The progress bar starts hidden
         * until loadImage shows it.
         */
        public void bindViews(View view) {
            view.setOnClickListener(
                    ImageViewerDialog.this.dismissListener);

            itemView = view;
            scrollView = (ScrollView) view.findViewById(R.id.full_image_scroll);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            fullImageView = (SimpleDraweeView) view.findViewById(R.id.full_image);
            progressBar.setVisibility(View.GONE);
            fullImageView.setOnClickListener(
                    ImageViewerDialog.this.dismissListener);
        }
    }

    /**
     * Pages are recycled through a LIFO stack: destroyItem pushes the removed view to the front
     * and instantiateItem pops from the front before inflating a new one.
     */
    class ImagePagerAdapter extends PagerAdapter {
        final LinkedList<View> recycledViews;
        final List<ImageInfo> images;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            this.recycledViews = new LinkedList<View>();
            images = new ArrayList<ImageInfo>();
            inflater = LayoutInflater.from(context);
        }

        ImageViewerDialog getDialog() {
            return ImageViewerDialog.this;
        }

        /**
         * A null convertView gets a new view and holder; a recycled one reuses the holder from its
         * tag. Either way, the holder is pointed at the image for this position and loading
         * starts.
         */
        View createItemView(int position, View convertView, ViewGroup container) {
            ImageItemHolder holder = null;
            if (convertView == null) {
                holder = new ImageItemHolder();
                convertView = inflater.inflate(R.layout.item_dialog_large_image, container, false);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageItemHolder) convertView.getTag();
            }
            // Indexes this adapter's copy, not the dialog's list.
            holder.imageInfo = this.images.get(position);
            loadImage(holder);
            return convertView;
        }

        public ImageInfo getImageInfo(int position) {
            if ((position >= 0) && (position < this.images.size())) {
                return this.images.get(position);
            }
            return null;
        }

        /**
         * Does nothing but hide the progress bar when there is no image or URI. Otherwise it shows
         * progress, disables save until ImageLoadListener succeeds, scrolls the page back to the
         * top and sizes the view before loading.
         */
        void loadImage(ImageItemHolder holder) {
            if (holder.imageInfo != null && holder.imageInfo.mUri != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                ImageViewerDialog.this.setViewEnabled(saveView, false);
                holder.scrollView.scrollTo(0, 0);
                ViewCompat.setLayerType(holder.itemView, 1, null);
                ImageLoadListener listener = new ImageLoadListener(this, holder);
                ControllerBuilder builder = ControllerBuilder.create()
                        .setControllerListener(listener)
                        .setFadeEnabled(true);
                int screenWidth = ViewUtils.getScreenWidth(ImageViewerDialog.this.activity);
                // The height is scaled to the screen width. For example, on a 1080-wide screen a
                // 500x1000 image gets 2160. Results shorter than the screen height minus the
                // status bar are raised to that height, so short images still fill the page.
                int resizeHeight = (int) (1.0 * screenWidth * holder.imageInfo.mHeight / holder.imageInfo.mWidth);
                int screenHeight = ViewUtils.getScreenHeight(ImageViewerDialog.this.activity) - ViewUtils.getStatusBarHeight(ImageViewerDialog.this.activity);
                if(resizeHeight < screenHeight) {
                    resizeHeight = screenHeight;
                }
                ViewGroup.LayoutParams layoutParams = holder.fullImageView.getLayoutParams();
                // A view without layout params gets new ones; otherwise the existing params are
                // edited in place.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(screenWidth, resizeHeight);
                } else {
                    layoutParams.width = screenWidth;
                    layoutParams.height = resizeHeight;
                }
                holder.fullImageView.setLayoutParams(layoutParams);
                DraweeHelper.load(holder.fullImageView, holder.imageInfo, null, builder);
                return;
            }
            holder.progressBar.setVisibility(View.GONE);
        }

        void setImages(List<ImageInfo> data) {
            this.images.clear();
            if (data != null) {
                this.images.addAll(data);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            if (item != null) {
                View view = (View) item;
                container.removeView(view);
                this.recycledViews.addFirst(view);
            }
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        /**
         * Returning -2 while the list is empty is what lets refreshImages force every existing
         * page to be removed.
         */
        @Override
        public int getItemPosition(Object object) {
            return this.images.isEmpty() ? -2 : super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = null;
            if (this.recycledViews.size() > 0) {
                convertView = (View) this.recycledViews.removeFirst();
            }
            View itemView = createItemView(position, convertView, container);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


}
