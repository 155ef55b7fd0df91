/*
 * Refreshes an essay's counts on a background thread. run rejects a groupId of zero or less
 * without sending any message. Otherwise requestStatus fetches the stats for that group and writes
 * the first entry into the caller's EssayStats object in place. run then sends 1013 on success or
 * 1014 on failure, with that same object as obj. Because fields are written one by one, an
 * exception partway through leaves the earlier fields updated while the result is still failure.
 */
package com.ss.android.essay.base.detail.query;

import android.os.Message;

import com.ss.android.common.BaseThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class EssayStatusUpdateThread extends BaseThread {
  private final String threadTag = "EssayStatusUpdateThread";

  private WeakHandler handler;
  private EssayStats stats;

  public EssayStatusUpdateThread(WeakHandler handler, EssayStats stats) {
    this.handler = handler;
    this.stats = stats;
  }

  private boolean requestStatus() {
    boolean success = false;
    try {
      String result =
          NetworkUtils.executeGet(500 * 1024,
              "http://api.example/neihan/stream/group_stats_data/v1/?group_ids=" + stats.groupId);

      if (!StringUtils.isEmpty(result)) {
        final JSONObject json = new JSONObject(result);
        // A response that fails this check returns false with nothing written.
        if (!isApiSuccess(json)) {
          Logger.w(threadTag, "get_essay_stats error:" + result);
          return false;
        }

        JSONArray datas = json.getJSONArray("data");
        // An empty data array leaves success false and the stats untouched.
        if (datas.length() != 0) {
          JSONObject item = datas.getJSONObject(0);

          stats.buryCount = item.optInt("bury_count");
          stats.diggCount = item.optInt("digg_count");
          stats.commentCount = item.optInt("comment_count");
          stats.favoriteCount = item.optInt("favorite_count");
          // Unlike the optInt reads, which give 0 when a key is missing, getBoolean throws; the
          // catch then returns false after the counts above were already written.
          stats.following = item.getBoolean("is_following_author");

          JSONObject user_stats = item.optJSONObject("user_stats");
          if (user_stats != null) {
            // An existing UgcStats is reused; without user_stats the old user numbers stay.
            if (stats.userStats == null) {
              stats.userStats = new UgcStats();
            }
            stats.userStats.ugcCount = user_stats.optInt("ugc_count");
            stats.userStats.followers = user_stats.optInt("followers");
            stats.userStats.followings = user_stats.optInt("followings");
          }
          success = true;
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return success;
  }

  @Override
  public void run() {
    // No message is sent in this case, so the handler hears nothing.
    if (stats.groupId <= 0) {
      Logger.d(threadTag, "essay id is invalid");
      return;
    }
    boolean success = requestStatus();

    Message msg = handler.obtainMessage(success ? 1013 : 1014);
    msg.obj = stats;
    msg.sendToTarget();
  }

  /**
   * Filled in place by the thread and handed back as the message object, so the caller gets the
   * same instance it passed in.
   */
  public static class EssayStats {
    public long groupId;
    public int buryCount;
    public int diggCount;
    public int commentCount;
    public int favoriteCount;
    public boolean following;
    public UgcStats userStats;
  }

  public static class UgcStats {
    public int ugcCount;
    public int followers;
    public int followings;
  }
}
