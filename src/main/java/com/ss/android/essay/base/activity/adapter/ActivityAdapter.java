/*
 * List adapter that shows each ActivityItem as a title, a participant count with its number
 * highlighted, a content count and a banner scaled to the usable width. All view holders share one
 * NotifyingImageLoader. The lifecycle callbacks pause, resume and release that loader, and rows
 * moved to the scrap heap have their banners recycled. Night mode is read in the constructor to
 * pick the progress drawable, highlight color and color filter. getView reads it again before
 * applying the filter. setItems only swaps the list reference and does not notify observers.
 */
package com.ss.android.essay.base.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter implements AbsListView.RecyclerListener, Lifecycle {
   private Context context;
   private AppData app;
   private NotifyingImageLoader imageLoader;
   private String userCountFormat;
   private String contentCountFormat;
   private ForegroundColorSpan highlightSpan;
   private ColorFilter nightColorFilter;
   private ImageCache refreshListener;
   private int imageWidth;
   /**
    * Starts as an empty list so getCount is 0 before setItems is called.
    */
   private List<ActivityItem> items = new ArrayList();

   public ActivityAdapter(Context context) {
      this.context = context;
      this.app = AppData.initAdSdkIfNeeded();
      Resources resources = this.context.getResources();
      int leftPadding = resources.getDimensionPixelOffset(R.dimen.activity_item_left_padding);
      int rightPadding = resources.getDimensionPixelOffset(R.dimen.activity_item_right_padding);
      // Usable width is the screen width minus both paddings, for example 1080 - 30 - 30 = 1020.
      // Every banner is laid out at this width.
      int width = resources.getDisplayMetrics().widthPixels - leftPadding - rightPadding;
      int bannerMaxHeight = resources.getDimensionPixelOffset(R.dimen.activity_item_banner_max_height);
      this.imageWidth = width;
      ShareIconManager iconManager = new ShareIconManager(context);
      int progressDrawable = R.drawable.clip_progress_listpage;
      if(this.app.isNightMode()) {
         progressDrawable = R.drawable.clip_progress_listpage_night;
      }

      // The loader receives the banner width, the maximum banner height and the night- or day-mode
      // progress drawable chosen above.
      this.imageLoader = new NotifyingImageLoader(this.context, this.refreshListener, 3, 6, 2, iconManager, this.imageWidth, bannerMaxHeight, progressDrawable);
      this.userCountFormat = resources.getString(R.string.activity_item_user_count);
      this.contentCountFormat = resources.getString(R.string.activity_item_content_count);
      int highlightColor = R.color.default_selected_day;
      if(this.app.isNightMode()) {
         highlightColor = R.color.default_selected_night;
      }

      // One span instance is reused for the user count text of every row.
      this.highlightSpan = new ForegroundColorSpan(resources.getColor(highlightColor));
      if(this.app.isNightMode()) {
         this.nightColorFilter = AppData.getNightColorFilter();
      } else {
         this.nightColorFilter = null;
      }

   }

   @Override
   public void onResume() {
      // Loading resumes and pauses with the host's lifecycle; release in onDestroy ends the
      // loader's use.
      this.imageLoader.resume();
   }

   @Override
   public void onStop() {
   }

   @Override
   public void onPause() {
      this.imageLoader.pause();
   }

   @Override
   public void onDestroy() {
      this.imageLoader.release();
      if(this.refreshListener != null) {
         this.refreshListener.clear();
      }

   }

   @Override
   public int getCount() {
      int count;
      if(this.items != null) {
         count = this.items.size();
      } else {
         count = 0;
      }

      return count;
   }

   @Override
   public Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Ids are positions, so they are not stable when the list changes.
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // hasImage works as a flag: 1 means the banner is sized and loaded, and 0 skips both steps.
      byte hasImage = 1;
      ActivityAdapter.ViewHolder holder;
      // Rows are inflated only when no recycled view is offered. The holder stored in the tag
      // saves repeated findViewById lookups.
      if(convertView == null) {
         convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_list_item, parent, false);
         holder = new ActivityAdapter.ViewHolder(this.imageLoader);
         holder.title = (TextView)convertView.findViewById(R.id.title);
         holder.userCount = (TextView)convertView.findViewById(R.id.user_count);
         holder.contentCount = (TextView)convertView.findViewById(R.id.content_count);
         holder.banner = (ImageView)convertView.findViewById(R.id.banner);
         convertView.setTag(holder);
      } else {
         holder = (ActivityAdapter.ViewHolder)convertView.getTag();
      }

      ActivityItem item = (ActivityItem)this.items.get(position);
      holder.title.setText(item.title);
      String userCountText = String.format(this.userCountFormat, new Object[]{Integer.valueOf(item.userCount)});
      SpannableString userCountSpan = new SpannableString(userCountText);
      // The highlight covers the first n characters, where n is the number of digits in userCount;
      // for 1234 that is 0 to 4. So only the number is marked when the format puts it first. Flag
      // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
      userCountSpan.setSpan(this.highlightSpan, 0, String.valueOf(item.userCount).length(), 34);
      holder.userCount.setText(userCountSpan);
      holder.contentCount.setText(String.format(this.contentCountFormat, new Object[]{Integer.valueOf(item.groupCount)}));
      // The filter is applied only in night mode; in day mode nightColorFilter is null.
      if(this.app.isNightMode()) {
         holder.banner.setColorFilter(this.nightColorFilter);
      }

      ImageInfo imageInfo = item.image;
      // A missing image or a width of zero or less skips sizing and loading. This also keeps the
      // height division from dividing by zero.
      if(imageInfo == null || imageInfo.mWidth <= 0) {
         hasImage = 0;
      }

      if(hasImage != 0) {
         // full-width banner, height scaled to keep the image's aspect ratio
         ViewGroup.LayoutParams layoutParams = holder.banner.getLayoutParams();
         int width = this.imageWidth;
         // Multiplying before dividing keeps integer precision: a 600x300 image at width 1020
         // gives 1020 * 300 / 600 = 510. An image without a width is not shown.
         int height = this.imageWidth * imageInfo.mHeight / imageInfo.mWidth;
         // A banner without layout params cannot be sized, so its image is not loaded either.
         if(layoutParams == null) {
            hasImage = 0;
         } else {
            layoutParams.width = width;
            layoutParams.height = height;
            holder.banner.setLayoutParams(layoutParams);
         }

         if(hasImage != 0) {
            NotifyingImageLoader loader = this.imageLoader;
            ImageView banner = holder.banner;
            ImageInfo image = item.image;
            loader.displayImage(banner, image, true);
         }
      }

      return convertView;
   }

   @Override
   public void onMovedToScrapHeap(View view) {
      // Only views whose tag is a ViewHolder are recycled; other views are left unchanged.
      if(view != null) {
         Object tag = view.getTag();
         if(tag instanceof ActivityAdapter.ViewHolder) {
            ((ActivityAdapter.ViewHolder)tag).recycle();
         }

      }
   }

   public void setItems(List<ActivityItem> items) {
      // The list is kept by reference, so later changes to it show up at the next getView.
      this.items = items;
   }

   public static class ViewHolder {
      public TextView title;
      public TextView userCount;
      public TextView contentCount;
      public ImageView banner;
      public NotifyingImageLoader imageLoader;

      public ViewHolder(NotifyingImageLoader imageLoader) {
         this.imageLoader = imageLoader;
      }

      public void recycle() {
         // Clears the shown drawable and hands the banner back to the shared loader when its row
         // is scrapped.
         this.banner.setImageDrawable(null);
         this.imageLoader.recycleView(this.banner);
      }
   }
}
