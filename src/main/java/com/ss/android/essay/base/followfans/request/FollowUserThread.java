/*
 * Deletes a user's stored items from ChannelCache off the caller's thread. The context is kept
 * only to obtain the cache instance when run() executes.
 */
package com.ss.android.essay.base.followfans.request;

import android.content.Context;

import com.ss.android.essay.base.database.ChannelCache;

/**
 * Runs ChannelCache.deleteUserItems for one user id on its own thread.
 */
@SuppressWarnings("unused")
public class FollowUserThread extends Thread
{
  private Context context;
  private long userId;

  public FollowUserThread(Context paramContext, long paramLong)
  {
    this.context = paramContext;
    this.userId = paramLong;
  }

  @Override
  public void run()
  {
    ChannelCache.getInstance(this.context).deleteUserItems(this.userId);
  }
}
