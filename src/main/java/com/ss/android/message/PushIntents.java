/*
 * Builds explicit intents that start NotifyService. Each intent gets an action and a boolean
 * extra, so the service can tell a heartbeat wakeup from a scheduled one. The class also reports
 * whether the service is running.
 */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public class PushIntents
{
  public static Intent createHeartBeatIntent(Context paramContext)
  {
    // Both builders start from createServiceIntent, so they target the same service component.
    Intent intent = createServiceIntent(paramContext);
    intent.setAction("push_heart_beat");
    intent.putExtra("push_heart_beat", true);
    return intent;
  }
  
  public static Intent createScheduleIntent(Context paramContext)
  {
    Intent intent = createServiceIntent(paramContext);
    intent.setAction("pull_do_schedule");
    intent.putExtra("from_schedule", true);
    return intent;
  }
  
  public static Intent createServiceIntent(Context paramContext)
  {
    return new Intent(paramContext.getApplicationContext(), NotifyService.class);
  }
  
  public static boolean isServiceRunning()
  {
    return NotifyService.isServiceRunning();
  }
}
