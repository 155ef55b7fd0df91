/*
 * Runs a UserInfoTask on an ApiThread. The constructor copies its arguments into the task's
 * fields, and run() just delegates to it. Because singleUserId is set, the task posts that single
 * id. The flag selects ADD_FOLLOWING_URL when true and CANCEL_FOLLOWING_URL when false.
 */
package com.ss.android.essay.base.followfans.request;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.ApiThread;

@SuppressWarnings("unused")
public class UserInfoJob extends ApiThread
{
  private UserInfoTask task = new UserInfoTask();

  public UserInfoJob(Context paramContext, long paramLong, Handler paramHandler, boolean paramBoolean)
  {
    // Delegates with a null tag, so the reply's obj is null.
    this(paramContext, paramLong, paramHandler, paramBoolean, null);
  }

  public UserInfoJob(Context paramContext, long paramLong, Handler paramHandler, boolean paramBoolean, Object paramObject)
  {
    this.task.context = paramContext;
    this.task.singleUserId = paramLong;
    this.task.handler = paramHandler;
    this.task.useAltUrl = paramBoolean;
    this.task.tag = paramObject;
  }

  @Override
  public void run()
  {
    this.task.run();
  }
}
