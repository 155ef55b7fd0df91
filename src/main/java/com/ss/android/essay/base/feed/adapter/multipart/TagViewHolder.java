/*
 * Shows a staff-only panel with an essay's impression count, its audit labels and its predicted
 * labels. bind hides everything unless the app runs on the local test channel and the essay is
 * marked as staff. It then fills up to two audit labels and up to three predicted labels, hiding
 * the unused slots. The operation entry opens an admin page through TagClickListener, which reads
 * this holder's context.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.Essay;

import java.util.List;

public final class TagViewHolder {

  /**
   * Package-visible so the click listener can start activities with it.
   */
  final Context context;
  private final View rootView;
  private final View contentLayout;
  private final View operationEntry;
  private final TextView showCountView;
  private final View opTag;
  private final TextView opTagLabel;
  private final TextView opTagFirst;
  private final TextView opTagSecond;
  private final View predictTag;
  private final TextView predictTagLabel;
  private final TextView predictTagFirst;
  private final TextView predictTagSecond;
  private final TextView predictTagThird;

  public TagViewHolder(Context context, View rootView) {
    if (context == null) {
      throw new IllegalArgumentException("context is null!");
    }

    if (rootView == null) {
      throw new IllegalArgumentException("view is null!");
    }

    this.context = context;
    this.rootView = rootView;
    this.contentLayout = rootView.findViewById(R.id.content_layout);
    this.operationEntry = rootView.findViewById(R.id.operation_entry);
    this.showCountView = (TextView) rootView.findViewById(R.id.op_show_count);
    this.opTag = rootView.findViewById(R.id.op_tag);
    this.opTagLabel = (TextView) rootView.findViewById(R.id.op_tag_label);
    this.opTagFirst = (TextView) rootView.findViewById(R.id.op_tag_1);
    this.opTagSecond = (TextView) rootView.findViewById(R.id.op_tag_2);
    this.predictTag = rootView.findViewById(R.id.predict_tag);
    this.predictTagLabel = (TextView) rootView.findViewById(R.id.predict_tag_label);
    this.predictTagFirst = (TextView) rootView.findViewById(R.id.predict_tag_1);
    this.predictTagSecond = (TextView) rootView.findViewById(R.id.predict_tag_2);
    this.predictTagThird = (TextView) rootView.findViewById(R.id.predict_tag_3);
  }

  public void bind(Essay essay) {
    this.contentLayout.setVisibility(View.GONE);
    if (null == essay) {
      this.rootView.setVisibility(View.GONE);
      return;
    }
    // Both conditions are required; otherwise the whole panel stays hidden.
    if (! (AppData.initAdSdkIfNeeded().isLocalTestChannel() && essay.isStaff)) {
      this.rootView.setVisibility(View.GONE);
      return;
    }

    this.contentLayout.setVisibility(View.VISIBLE);
    this.rootView.setVisibility(View.VISIBLE);

    this.operationEntry.setOnClickListener(new TagClickListener(this, essay));
    // The impression count is shown as its decimal string.
    this.showCountView.setText(String.valueOf(essay.imprCount));

    // Every label slot is reset to hidden first, so a recycled view shows none left over from a
    // previous essay.
    this.opTagSecond.setVisibility(View.GONE);
    this.opTagFirst.setVisibility(View.GONE);
    this.predictTagFirst.setVisibility(View.GONE);
    this.predictTagSecond.setVisibility(View.GONE);
    this.predictTagThird.setVisibility(View.GONE);

    List<Pair<Integer, String>> op = essay.auditClasses;
    final int opCount = null == op ? 0 : op.size();
    // Cases fall through: a count of two or more shows the second label and then the first, and
    // entries past two are ignored, so three audit classes show entries 0 and 1. A null list
    // counts as zero and hides the row.
    switch (opCount) {
      default:
        this.opTagSecond.setText(op.get(1).second);
        this.opTagSecond.setVisibility(View.VISIBLE);
      case 1:
        this.opTag.setVisibility(View.VISIBLE);
        this.opTagLabel.setVisibility(View.VISIBLE);
        this.opTagFirst.setText(op.get(0).second);
        this.opTagFirst.setVisibility(View.VISIBLE);
        break;
      case 0:
        this.opTag.setVisibility(View.GONE);
        break;
    }

    List<Pair<Integer, String>> cls = essay.predictClasses;
    final int clsCount = null == cls ? 0 : cls.size();
    // Same fall-through for predictions with three slots: five classes show entries 0 to 2, two
    // classes show entries 0 and 1, and zero hides the row.
    switch(clsCount) {
      default:
        this.predictTagThird.setText(cls.get(2).second);
        this.predictTagThird.setVisibility(View.VISIBLE);
      case 2:
        this.predictTagSecond.setText(cls.get(1).second);
        this.predictTagSecond.setVisibility(View.VISIBLE);
      case 1:
        this.predictTag.setVisibility(View.VISIBLE);
        this.predictTagLabel.setVisibility(View.VISIBLE);
        this.predictTagFirst.setText(cls.get(0).second);
        this.predictTagFirst.setVisibility(View.VISIBLE);
        break;
      case 0:
        this.predictTag.setVisibility(View.GONE);
        break;
    }
  }
}
