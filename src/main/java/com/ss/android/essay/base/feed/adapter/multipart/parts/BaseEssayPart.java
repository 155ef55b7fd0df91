/*
 * Holds the feed item shared by every essay part and its essay, both checked for null once at
 * construction.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import com.ss.android.essay.base.feed.adapter.multipart.MultipartAdapter;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;

/**
 * Base class of parts
 */
abstract class BaseEssayPart implements MultipartAdapter.ViewItem {
  final FeedItem essayRef;
  /**
   * Captured from essayRef.essay at construction and not refreshed, so it keeps the old object if
   * essayRef.essay is later replaced.
   */
  final Essay essay;

  BaseEssayPart(FeedItem essayRef) {
    if(essayRef == null) {
      throw new IllegalArgumentException("essayRef is null!");
    }
    this.essayRef = essayRef;

    if(essayRef.essay == null) {
      throw new IllegalArgumentException("essay is null!");
    }
    this.essay = essayRef.essay;
  }
}
