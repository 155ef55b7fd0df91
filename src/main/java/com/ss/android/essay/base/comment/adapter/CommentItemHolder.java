/*
 * Holds the views of one comment row and fills them from a FeedItem: the commenter's avatar, name
 * and text, a time, either a digg count or a close button, the essay text, its channel, and an
 * optional thumbnail with a type label. The four click listeners it creates read the holder's item
 * when they are clicked, so one holder can be rebound to new items as rows are recycled. bind
 * stores the item first and then fills the views. bindThumbnail resets the thumbnail views before
 * it decides whether an image applies, so no image is carried over from an earlier item. The
 * loaders, date formatter and color filter are shared and supplied by the adapter.
 */
package com.ss.android.essay.base.comment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentItemHolder {

    /**
     * Reused on every bind so formatting the time allocates no new Date.
     */
    public final Date date = new Date();
    /**
     * Set on both the avatar and the name, so either one opens the commenter's profile.
     */
    final View.OnClickListener avatarClickListener = new ProfileClickListener(this);

    /**
     * Set on the content area and opens the essay's detail screen.
     */
    final View.OnClickListener nameClickListener = new DetailClickListener(this);
    /**
     * Set on the channel area and opens the channel screen.
     */
    final View.OnClickListener detailClickListener = new ChannelClickListener(this);
    final View.OnClickListener diggClickListener = new DiggClickListener(this);
    public final ImageView avatar;
    public final TextView name;
    public final TextView time;
    public final View closeButton;
    public final TextView text;

    public final TextView content;
    public final ImageView thumbnail;
    public final TextView channelName;
    public final View channelLayout;
    public final View contentLayout;

    public final View diggLayout;
    public final TextView diggCount;
    public final ActionAnimView diggAnim;
    public final TextView typeLabel;

    public final AvatarLoader avatarLoader;

    private NotifyingImageLoader imageLoader;

    public final SimpleDateFormat dateFormat;

    /**
     * True when the list shows the viewer's own comments. Such rows show the close button in place
     * of the digg area.
     */
    public final boolean showClose;
    public final ColorFilter colorFilter;

    /**
     * Label colors and texts are loaded once per holder, so binding does no resource lookups for
     * them.
     */
    private int videoLabelColor;
    private int gifLabelColor;
    private int imageLabelColor;

    private String videoTypeText;
    private String gifTypeText;
    private String imageTypeText;

    FeedItem item;

    /**
     * The image chosen for the thumbnail, taken from the essay's middle image on each bind.
     */
    private ImageInfo imageInfo;
    public final CommentAdapter.CommentActionListener listener;

    public final Context context;

    public CommentItemHolder(View convertView, NotifyingImageLoader imageLoader, AvatarLoader avatarLoader,
                             SimpleDateFormat dateFormat, Context context, boolean isMine,
                             CommentAdapter.CommentActionListener listener, ColorFilter colorFilter) {
        this.context = context;
        this.listener = listener;
        this.colorFilter = colorFilter;
        avatar = (ImageView) convertView.findViewById(R.id.avatar);
        name = (TextView) convertView.findViewById(R.id.name);
        time = (TextView) convertView.findViewById(R.id.time);
        closeButton = convertView.findViewById(R.id.close_btn);
        text = (TextView) convertView.findViewById(R.id.text);
        content = (TextView) convertView.findViewById(R.id.content);
        thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
        channelName = (TextView) convertView.findViewById(R.id.channel_name);
        channelLayout = convertView.findViewById(R.id.channel_layout);
        contentLayout = convertView.findViewById(R.id.content_layout);
        diggLayout = convertView.findViewById(R.id.digg_layout);
        diggCount = (TextView) convertView.findViewById(R.id.digg_count);
        diggAnim = (ActionAnimView) convertView.findViewById(R.id.digg_anim);
        typeLabel = (TextView) convertView.findViewById(R.id.type_label);

        // The comment and essay text both take this size, read once when the holder is built, so a
        // new value reaches only newly inflated rows.
        text.setTextSize(AppData.initAdSdkIfNeeded().getBottomIconSize());
        content.setTextSize(AppData.initAdSdkIfNeeded().getBottomIconSize());

        this.avatarLoader = avatarLoader;
        this.imageLoader = imageLoader;
        this.dateFormat = dateFormat;
        this.showClose = isMine;

        Resources resources = this.context.getResources();
        videoLabelColor = resources.getColor(R.color.comment_list_item_video_label);
        gifLabelColor = resources.getColor(R.color.comment_list_item_gif_label);
        imageLabelColor = resources.getColor(R.color.comment_list_item_image_label);

        videoTypeText = resources.getString(R.string.comment_list_item_video_type);
        gifTypeText = resources.getString(R.string.comment_list_item_gif_type);
        imageTypeText = resources.getString(R.string.comment_list_item_image_type);

        avatar.setOnClickListener(avatarClickListener);
        name.setOnClickListener(avatarClickListener);
        contentLayout.setOnClickListener(nameClickListener);
        channelLayout.setOnClickListener(detailClickListener);
        diggLayout.setOnClickListener(diggClickListener);
    }



    private void bindThumbnail() {
        // Clears any image and owner tag and hides both views first, so a recycled row shows
        // nothing until this item's case is decided.
        thumbnail.setTag(R.id.tag_image_holder, null);
        thumbnail.setImageDrawable(null);
        thumbnail.setVisibility(View.GONE);
        typeLabel.setVisibility(View.GONE);

        Essay essay = item.essay;
        imageInfo = essay.middleImage;
        // An image counts only if its width and height are both positive. Videos still get a
        // thumbnail slot even without such an image.
        boolean hasImage = imageInfo != null && imageInfo.mWidth > 0 && imageInfo.mHeight > 0;
        if (!essay.isVideo && !hasImage) {
            return;
        }

        // bind holder, cache image
        thumbnail.setTag(R.id.tag_image_holder, this);
        // Tries cached bitmaps in order: the chosen image, then the large image, then the middle
        // image, each only if it differs from the chosen one. The first hit shows at once.
        boolean cached = imageInfo != null && imageLoader.loadFromCache(thumbnail, imageInfo.mKey);
        if (!cached && essay.largeImage != null && imageInfo != essay.largeImage) {
            cached = imageLoader.loadFromCache(thumbnail, essay.largeImage.mKey);
        }

        if (!cached && essay.middleImage != null && imageInfo != essay.middleImage) {
            cached = imageLoader.loadFromCache(thumbnail, essay.middleImage.mKey);
        }

        // The thumbnail is made visible in both branches. On a miss, bindImage fills it in later
        // from the middle image, if there is one.
        if (cached) {
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            if (imageInfo != null) {
                imageLoader.bindImage(thumbnail, imageInfo, true);
            }
        }

        // A GIF always gets the GIF label. Otherwise a large image more than twice as tall as it
        // is wide gets the image label; for example, 400×1000 gives 2.5 and is labelled, while
        // 400×800 gives exactly 2 and is not. Only then does a video get the video label.
        if (item.essay.isGif) {
            typeLabel.setVisibility(View.VISIBLE);
            typeLabel.setBackgroundColor(gifLabelColor);
            typeLabel.setText(gifTypeText);
        } else {
            if (essay.largeImage != null
                    && essay.largeImage.mHeight * 1.0f / (essay.largeImage.mWidth * 1.0f) > 2) {
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setBackgroundColor(imageLabelColor);
                typeLabel.setText(imageTypeText);
            } else if (item.essay.isVideo) {
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setBackgroundColor(videoLabelColor);
                typeLabel.setText(videoTypeText);
            }
        }
    }

    /**
     * 此方法在ListView快速滑动时会被ListView多次调用，不可阻塞或耗时太久
     */
    void bind(FeedItem item) {
        // The item is stored before the null checks, so the profile and detail listeners see null
        // and do nothing. On an early return the views keep what was bound before.
        this.item = item;
        if (item == null) {
            return;
        }

        Comment comment = item.comment;

        if (comment == null) {
            return;
        }
        avatarLoader.displayUrl(avatar, comment.userAvatarUrl);
        name.setText(comment.userName);
        text.setText(comment.text);

        /* date */
        date.setTime(item.getGroupId() * 1000L);
        time.setText(dateFormat.format(date));

        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
            diggLayout.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);

            diggLayout.setVisibility(View.VISIBLE);
            // Disabling the count lets its style reflect an existing digg. Taps still reach the
            // digg layout, where diggComment answers with a hint.
            if (comment.userDigged) {
                diggCount.setEnabled(false);
            } else {
                diggCount.setEnabled(true);
            }
            diggCount.setText(String.valueOf(comment.diggCount));
        }

        Essay essay = item.essay;

        if (essay != null) {
            content.setText(essay.content);
            // Narrowed to int for the channel lookup, so ids beyond int range would wrap.
            int categoryId = (int) essay.categoryId;
            ChannelInfo channelInfo = DiscoveryListManager.getInstance(context).getChannel(categoryId);
            // The channel row shows only when the channel is known, and it stays hidden for
            // unknown categories.
            if (channelInfo != null) {
                channelLayout.setVisibility(View.VISIBLE);
                channelName.setText(channelInfo.name);
            } else {
                channelLayout.setVisibility(View.GONE);
            }
        }

        // The filter is applied only while night mode is on.
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            avatar.setColorFilter(colorFilter);
            thumbnail.setColorFilter(colorFilter);
        }

        // Runs last, after the text views are filled.
        bindThumbnail();
    }
}
