/*
 * Supplies the hot-comment block of a feed item, reporting view type 4. The holder looks up the
 * comment layout and its icon once. On each bind it shows or hides them based on whether the essay
 * has comments, and it installs a listener that sends comment clicks to the feed callback.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.HotCommentLayout;

final class HotCommentsPart extends BaseEssayPart {

  /**
   * Passed through the holder to bindComments, along with the essay and its comments.
   */
  private final String tag;
  private final FeedItemCallback adapter;

  HotCommentsPart(FeedItem essayRef, String tag, FeedItemCallback adapter) {
    super(essayRef);
    this.tag = tag;
    this.adapter = adapter;
  }

  @Override
  public int getViewType() {
    return 4;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    View v = layoutInflater.inflate(R.layout.item_part_essay_god_comments, parent, false);
    return Pair.create(v, (Object) new HotCommentsHolder(v, tag, adapter));
  }

  @Override
  public boolean isViewFor(Object tag) {
    if(tag instanceof HotCommentsHolder) {
      HotCommentsHolder holder = (HotCommentsHolder) tag;
      holder.bindEssayRef(essayRef);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return HotCommentsHolder.class;
  }

  /**
   * One instance per inflated block. The fields set in the constructor stay fixed for the holder's
   * life.
   */
  static final class HotCommentsHolder {

    private final HotCommentLayout hotCommentLayout;
    private final ImageView hotCommentImage;
    private final String tag;
    /**
     * Package-visible because EssayHotCommentListener reads it at click time.
     */
    final FeedItemCallback adapter;

    public HotCommentsHolder(View view, String tag, FeedItemCallback adapter) {
      if(view == null) {
        throw new IllegalArgumentException("view is null!");
      }

      hotCommentLayout = (HotCommentLayout) view.findViewById(R.id.hot_comment_layout);
      hotCommentImage = (ImageView) view.findViewById(R.id.hot_comment_image);

      this.tag = tag;
      this.adapter = adapter;
    }

    public void bindEssayRef(FeedItem essayRef) {
      // A missing item or essay leaves the views as they were.
      if(essayRef == null || essayRef.essay == null) {
        return;
      }

      // For an empty comment list, both the layout and the icon are hidden, and no new listener is
      // set.
      if(essayRef.essay.comments.size() > 0) {
        hotCommentLayout.setVisibility(View.VISIBLE);
        // A label resource of 0 is passed when the item is not a neihan-hot one. In that case the
        // icon is shown instead; for a neihan-hot item it is the reverse, with the label string
        // and no icon.
        int label = essayRef.isNeihanHot() ? R.string.neihan_hot_comment_label : 0;
        hotCommentImage.setVisibility(essayRef.isNeihanHot() ? View.GONE : View.VISIBLE);
        hotCommentLayout.bindComments(label, essayRef.essay, essayRef.essay.comments, tag);
        // A new listener is made on each bind so clicks carry the currently bound item rather than
        // an earlier one.
        hotCommentLayout.setHotCommentListener(new EssayHotCommentListener(this, essayRef));
      } else {
        hotCommentLayout.setVisibility(View.GONE);
        hotCommentImage.setVisibility(View.GONE);
      }
    }
  }
}
