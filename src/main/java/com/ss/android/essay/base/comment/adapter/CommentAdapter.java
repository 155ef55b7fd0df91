/*
 * Supplies comment rows to a list view. It keeps its own copy of the feed items, inflates the row
 * layout only when no recycled view is offered, and hands each row to a CommentItemHolder that
 * fills it. The constructor builds one avatar loader and one thumbnail loader over a single shared
 * image cache, and every holder receives both. Host lifecycle calls pause and resume the avatar
 * loader, and onDestroy releases the loader and the cache. When a row is recycled, its avatar is
 * cleared so an old image does not show on reuse.
 */
package com.ss.android.essay.base.comment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.view.ActionAnimView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter implements AbsListView.RecyclerListener, Lifecycle {

    Context context;
    LayoutInflater inflater;
    CommentActionListener listener;
    ImageCache loaderHelper;
    private boolean isMine;

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen. Null or empty input leaves the list empty. It does not notify the view, so
     * callers call notifyDataSetChanged afterwards.
     */
    public void setItems(List<FeedItem> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    /**
     * Rows call this with their current item and digg animation view so the host can update counts
     * and play the animation; isDigg separates a digg from a bury.
     */
    public interface CommentActionListener {
        public void onCommentAction(FeedItem item, ActionAnimView animView, boolean isDigg);
    }

    /**
     * One formatter is shared by every row. SimpleDateFormat is not thread-safe, so it is only
     * used from getView, which ListView calls on the UI thread.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    ArrayList<FeedItem> items = new ArrayList<FeedItem>();
    private ColorFilter colorFilter;

    AvatarLoader avatarLoader;

    private NotifyingImageLoader thumbnailLoader;

    public CommentAdapter(Context context, boolean isMine, CommentActionListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        ShareIconManager shareIconManager = new ShareIconManager(context);
        loaderHelper = new ImageCache();
        this.listener = listener;
        this.isMine = isMine;

        // Captured once here. Rows apply it to avatars and thumbnails only if night mode is on
        // when they are bound.
        colorFilter = AppData.getNightColorFilter();

        Resources resources = context.getResources();
        int avatarSize = resources.getDimensionPixelSize(R.dimen.comment_list_item_avatar_siez);
        int avatarRadius = resources.getDimensionPixelOffset(R.dimen.comment_list_item_avater_radius);
        avatarLoader = new AvatarLoader(R.drawable.ss_avatar_rounded, loaderHelper,
                shareIconManager, avatarSize, false, avatarRadius, true);

        int thumbnailMaxHeight = resources.getDimensionPixelOffset(R.dimen.comment_list_item_max_thumbnail_height);
        int maxThumbnailWidth = resources.getDimensionPixelOffset(R.dimen.comment_list_item_max_thumbnail_width);
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The width budget is the screen width minus the maximum thumbnail width; for example, a
        // 1080 px screen with a 300 px maximum passes 780 px to the loader.
        int availWidth = dm.widthPixels - maxThumbnailWidth;
        thumbnailLoader = new NotifyingImageLoader(context, loaderHelper, 8, 16, 2, shareIconManager,
                availWidth, thumbnailMaxHeight, R.drawable.bg_gif_load_progress, false);
    }

    @Override
    public void onResume() {
        if ( avatarLoader != null ) {
            avatarLoader.resume();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
        if ( avatarLoader != null ) {
            avatarLoader.pause();
        }
    }

    /**
     * Releases the shared cache and the avatar loader and nulls both fields. Rows created after
     * this would receive a null avatar loader.
     */
    @Override
    public void onDestroy() {
        if (loaderHelper != null) {
            loaderHelper.clear();
            loaderHelper = null;
        }
        if ( avatarLoader != null ) {
            avatarLoader.destroy();
            avatarLoader = null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemHolder holder;
        /* convertView */
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
            holder = new CommentItemHolder(convertView, thumbnailLoader, avatarLoader,
                    dateFormat, context, isMine, listener, colorFilter);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder in the tag set when it was first
            // inflated, so views are looked up only once per row.
            holder = (CommentItemHolder) convertView.getTag();
        }
        // Unlike getItem, this throws for a position outside the list.
        holder.bind(items.get(position));
        return convertView;
    }

    /**
     * ListView calls this when a row moves to its recycler. Clearing the avatar drawable and its
     * tag stops the previous user's avatar from showing while the reused row waits for a new one.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        Object obj = view.getTag();
        if (obj instanceof CommentItemHolder) {
            CommentItemHolder holder = (CommentItemHolder) obj;
            holder.avatar.setImageDrawable(null);
            holder.avatar.setTag(null);
        }
    }
}
