/*
 * Supplies the quick-comment input row under a feed item, reporting view type 13. The holder finds
 * the EditText once. Each bind installs a click listener tied to the current feed item, so a tap
 * posts that item's info action.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

/**
 * Part to show the quick comment input
 */
final class QuickCommentPart extends BaseEssayPart {
  public QuickCommentPart(FeedItem essayRef) {
    super(essayRef);
  }

  @Override
  public int getViewType() {
    return 13;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    // Inflated with no parent, so the layout's root layout parameters are not applied.
    View v = layoutInflater.inflate(R.layout.item_part_essay_quick_comment, null);
    return Pair.create(v, (Object) new QuickCommentHolder(v));
  }

  @Override
  public boolean isViewFor(Object tag) {
    if(tag instanceof QuickCommentHolder) {
      QuickCommentHolder holder = (QuickCommentHolder) tag;
      holder.bindEssayRef(essayRef);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return QuickCommentHolder.class;
  }

  static final class QuickCommentHolder {
    /**
     * Package-visible so QuickCommentClickListener can get a context from it.
     */
    EditText quickCommentInput;

    public QuickCommentHolder(View view) {
      if(view == null) {
        throw new IllegalArgumentException("view is null!");
      }

      quickCommentInput = (EditText) view.findViewById(R.id.quick_comment_et);
    }

    public void bindEssayRef(FeedItem essayRef) {
      // The essay must be present, because the click listener reads essay.remoteId when it fires.
      if(essayRef == null || essayRef.essay == null) {
        return;
      }

      // Replaced on each bind so a reused holder posts the item it currently shows.
      quickCommentInput.setOnClickListener(new QuickCommentClickListener(this, essayRef));
    }
  }
}
