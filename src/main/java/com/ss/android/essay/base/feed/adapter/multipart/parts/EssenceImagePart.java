/*
 * Supplies a multi-image essence article entry, reporting view type 14. createView pairs the
 * inflated layout with an EssenceImageHolder that looks up the title, the essence button and the
 * image grid once. isViewFor binds an ArticleEssay with the adapter's current text size. Clicks on
 * the button, the grid or a single image all lead to openBrowser.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.MultiImageGrid;
import com.ss.android.essay.base.feed.data.ArticleEssay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;

/**
 * Essence multi-image part
 */
final class EssenceImagePart extends BaseEssayPart {
  /**
   * Passed to the image grid so every thumbnail is drawn through this filter; it may be null.
   */
  private final ColorFilter colorFilter;
  private final EssayListAdapter adapter;

  public EssenceImagePart(FeedItem essayRef, ColorFilter colorFilter, EssayListAdapter adapter) {
    super(essayRef);
    this.colorFilter = colorFilter;

    if(adapter == null) {
      throw new IllegalArgumentException("adapter is null!");
    }
    this.adapter = adapter;
  }

  @Override
  public int getViewType() {
    return 14;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    // Inflated with no parent, so the layout's root layout parameters are not applied.
    View v = layoutInflater.inflate(R.layout.item_part_essay_essence_multi_image, null);
    return Pair.create(v, (Object) new EssenceImageHolder(context, v, colorFilter));
  }

  @Override
  public boolean isViewFor(Object tag) {
    // Only the tag type and the ArticleEssay class are checked here. Once both pass, this returns
    // true even when bindEssence skips work because the essay is not multi-image.
    if(tag instanceof EssenceImageHolder && essayRef.essay instanceof ArticleEssay) {
      EssenceImageHolder holder = (EssenceImageHolder) tag;
      holder.bindEssence((ArticleEssay) essayRef.essay, adapter.getTextSizeModeValue());
      return true;
    }

    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return EssenceImageHolder.class;
  }

  /**
   * Keeps the looked-up child views so each bind can update them without searching the view tree
   * again.
   */
  static final class EssenceImageHolder {

    /**
     * Package-visible so both click listeners can start the browser and log events with it.
     */
    final Context context;

    private final ColorFilter colorFilter;

    private final TextView title;
    private final View essenceButton;
    private final MultiImageGrid multiImageGrid;

    public EssenceImageHolder(Context context, View view, ColorFilter colorFilter) {
      if(context == null) {
        throw new IllegalArgumentException("context is null!");
      }
      this.context = context;

      if(view == null) {
        throw new IllegalArgumentException("view is null");
      }

      this.colorFilter = colorFilter;

      title = (TextView) view.findViewById(R.id.title);
      essenceButton = view.findViewById(R.id.essence_btn);
      multiImageGrid = (MultiImageGrid) view.findViewById(R.id.multi_image_grid);
    }

    /**
     * Does nothing for a null or empty URL. The title extra is added only when the title is
     * non-empty, so an empty title string opens the browser with no title.
     */
    void openBrowser(String urlString, String title) {
      if (!StringUtils.isEmpty(urlString)) {
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.setData(Uri.parse(urlString));
        if(!StringUtils.isEmpty(title)) {
          intent.putExtra("title", title);
        }
        context.startActivity(intent);
      }
    }

    public void bindEssence(ArticleEssay essay, int textSize) {
      // Non-multi-image essays leave the title, button and grid unchanged from their previous
      // state.
      if(essay != null && essay.isMultiImage) {
        EssenceClickListener listener = new EssenceClickListener(this, essay);

        title.setText(essay.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        essenceButton.setOnClickListener(listener);

        ArrayList<ImageInfo> images = essay.thumbImages;
        // The grid gets both a whole-view click listener and a per-image listener, so a tap
        // anywhere in it opens the article.
        multiImageGrid.setOnClickListener(listener);
        multiImageGrid.setMultiImageItemOnClickListener(new EssenceImageItemClickListener(this, essay));
        multiImageGrid.setImages(images, null, colorFilter);
      }
    }
  }
}
