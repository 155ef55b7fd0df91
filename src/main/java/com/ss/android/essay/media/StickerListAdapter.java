/*
 * Recycler adapter that shows sticker file paths as thumbnails and reports clicks by position.
 * Each row view created here keeps its holder as its tag and uses the adapter as its click
 * listener, so onClick reads the position that the last bind wrote into that holder. setItems
 * keeps a reference to the caller's list, so later changes to that list show up here. A null list
 * counts as zero items.
 */
package com.ss.android.essay.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.essay.lib.media.chooser.ImageLoader;

import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;
    private List<String> items;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Copied into every bound holder so the click receiver can tell the sticker kind; the fragment
     * passes 0 for text stickers and 1 for image stickers.
     */
    private Integer stickerType;

    public StickerListAdapter(Context context, ImageLoader imageLoader, Integer type) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.stickerType = type;
    }

    /**
     * Inflates one row, caches its image view in the holder, and tags the view with the holder.
     * onClick needs that tag to recover the position.
     */
    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.media_senior_sticker_list_item, parent, false);
        StickerViewHolder holder =  new StickerViewHolder(v);
        holder.imageView = (ImageView) v.findViewById(R.id.content);
        v.setTag(holder);
        v.setOnClickListener(this);
        return holder;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Binding only updates holder fields and starts an image load, passing the same path string as
     * both of the loader's string arguments; items must be set before any row is bound.
     */
    public void bindItem(StickerViewHolder holder, int position) {
        if (holder.itemView != null) {
            holder.type = this.stickerType;
            holder.position = position;
            String s = items.get(position);
            imageLoader.display(holder.imageView, s, s, false);
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public StickerViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView imageView;
        public int position;
        public Integer type;

    }
    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so it must be set before rows can be
        // clicked.
        StickerViewHolder holder = (StickerViewHolder) v.getTag();
        itemClickListener.onItemClick(v, holder.position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
