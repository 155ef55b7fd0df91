/*
 * Per-item state that keeps the selected, count and lastUpdate values on each instance but routes
 * the blocking and blocked flags to a SharedState looked up by id. All ItemState objects built for
 * the same id therefore see the same two flags while the cache holds that entry.
 */
package com.ss.android.sdk.app.cache;

import com.ss.android.common.util.ObjectCache;

public class ItemState {
  public boolean selected;
  public int count = 0;
  public long lastUpdate = 0;

  protected static class SharedState {
    protected static ObjectCache<Long, SharedState> cache = new ObjectCache<Long, SharedState>();

    final long id;
    boolean blocking;
    boolean blocked;

    private SharedState(final long mediaId) {
      id = mediaId;
    }

    /**
     * Synchronized so two threads asking for the same id cannot both miss the cache and store
     * separate instances.
     */
    public static synchronized SharedState getOrCreate(final long id) {
      SharedState state = cache.get(id);
      if (state == null) {
        state = new SharedState(id);
        cache.put(id, state);
      }

      return state;
    }

    public void setBlocked(final boolean blocked) {
      this.blocked = blocked;
    }

    public void setBlocking(final boolean blocking) {
      this.blocking = blocking;
    }
  }

  private final SharedState shared;
  public final long itemId;
  private final String idText;

  public ItemState(final long id) {
    itemId = id;
    idText = id >= 0 ? String.valueOf(itemId) : "";
    selected = false;
    shared = SharedState.getOrCreate(itemId);
  }

  public void setBlocked(final boolean blocked) {
    shared.setBlocked(blocked);
  }

  public void setBlocking(final boolean blocking) {
    shared.setBlocking(blocking);
  }
}
