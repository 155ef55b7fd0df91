/*
 * Holds the fixed paging setup of one list: view type, page size, page limit, owning MediaItem,
 * sequence, priority and enabled flag. It also carries mutable loading state that callers update
 * as pages load, such as the indices, flags, empty, header and footer items, and the error and
 * count fields.
 */
package com.ss.android.sdk.model;

import com.ss.android.sdk.app.ActionSet;
import com.ss.android.sdk.MediaItem;

public class ListConfig {
  public final int viewType;
  public final int pageSize;
  public final int maxPages;
  public final MediaItem account;
  public final long timestamp;
  public final long sequence;
  public final boolean enabled;
  public final int priority;

  public int lastIndex;
  public int firstIndex;
  public boolean refreshing;
  public boolean loading = false;
  public boolean hasMore = false;
  public ActionSet emptyItem;
  public ActionSet headerItem;
  public ActionSet footerItem;
  public int errorCode;
  public int totalCount = -1;
  public boolean banned;
  public int fetchedCount;

  public ListConfig(final int type, final MediaItem item, final int priority,
      final int pageSize, final int maxPages, long seq, boolean enabled) {
    viewType = type;
    this.pageSize = pageSize;
    this.maxPages = maxPages;
    // The item must be non-null; its localId becomes the timestamp.
    this.timestamp = item.localId;
    this.account = item;
    this.priority = priority;
    this.sequence = seq;
    this.enabled = enabled;
  }
}
