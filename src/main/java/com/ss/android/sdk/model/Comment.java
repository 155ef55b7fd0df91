/*
 * Models a comment parsed from a JSON response, with its nested reply comments, an optional forum
 * link and a relation state for the author. parseFromJson fills the fields in one pass and fails
 * with JSONException when the id or text is missing. It builds relation through ItemState, so the
 * block flags are shared with other objects for the same user. buildReplyPrefix and getReplyPrefix
 * turn a user name and text into a quoting prefix for a reply, and they produce one only when the
 * app config enables the Weibo SDK.
 */
package com.ss.android.sdk.model;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.app.cache.ItemState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
  public static class ReplyComment {
    public long id;
    public String text;
    public long userId;
    public String userName;
    public boolean userVerified;
    public int status;

    /**
     * Does nothing for a null object; missing keys fall back to 0, empty strings, false, and a
     * status of 1.
     */
    public void parseFromJson(JSONObject jsonObject) {
      if (jsonObject != null) {
        id = jsonObject.optLong("id", 0);
        status = jsonObject.optInt("status", 1);
        userId = jsonObject.optLong("user_id", 0);
        userName = jsonObject.optString("user_name", "");
        userVerified = jsonObject.optBoolean("is_user_verified");
        text = jsonObject.optString("text", "");
      }
    }
  }

  /**
   * Renders createTime as month-day hour:minute in the default time zone; one formatter serves all
   * instances.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

  public long groupId;
  public long itemId;
  public int aggrType;
  public long commentId;
  public long createTime;
  public String createTimeText = "";
  public String userName;
  public String platform;
  public String text;
  public String userAvatarUrl;
  public boolean userVerified;
  public long userId;
  public String userProfileUrl;
  public int replyCount;
  public int diggCount;
  public int buryCount;
  public String openUrl;
  public boolean userDigged;
  public boolean userBuried;
  public ItemState relation;
  public String additionalInfo;
  public ForumLink forumLink;
  public String replyCommentsJson;
  public final List<ReplyComment> replyComments = new ArrayList<ReplyComment>();
  public String shareText;
  public String shareUrl;
  public int status;

  public static String buildReplyPrefix(
      final SpipeDataManager dataManager,
      final String userName,
      final String text) {
    String replyPrefix = "";
    if (AppConfig.getInstance().isUsingWeiboSdk()) {
      if (!StringUtils.isEmpty(userName) || !StringUtils.isEmpty(text)) {
        StringBuilder strBuilder = new StringBuilder(" ");
        if (dataManager.isPlatformLoggedIn("qq_weibo")) {
          strBuilder.append("|| ");
        } else {
          strBuilder.append("// ");
        }

        if (!StringUtils.isEmpty(userName)) {
          strBuilder.append("@").append(userName).append(": ");
        }

        if (!StringUtils.isEmpty(text)) {
          strBuilder.append(text);
        }

        replyPrefix = strBuilder.toString();
      }
    }

    return replyPrefix;
  }

  public String getReplyPrefix(final SpipeDataManager dataManager) {
    final String replyPrefix = buildReplyPrefix(dataManager, userName, text);
    return replyPrefix;
  }

  /**
   * The id comes from "id", or else "comment_id", and "text" is read with getString, so a missing
   * id or text throws JSONException partway through, leaving any fields already assigned in this
   * call.
   */
  public void parseFromJson(JSONObject jsonObject)
      throws JSONException {
    if (jsonObject.has("id")) {
      commentId = jsonObject.getLong("id");
    } else if (jsonObject.has("comment_id")) {
      commentId = jsonObject.getLong("comment_id");
    } else {
      throw new JSONException("must have comment id");
    }

    groupId = jsonObject.optLong("group_id");
    itemId = jsonObject.optLong("item_id");
    aggrType = jsonObject.optInt("aggr_type");

    createTime = jsonObject.optLong("create_time");
    userName = jsonObject.optString("user_name");
    // Falls back to screen_name when user_name is absent or empty; the avatar below follows the
    // same pattern with avatar_url.
    if (StringUtils.isEmpty(userName)) {
      userName = jsonObject.optString("screen_name");
    }
    text = jsonObject.getString("text");

    userAvatarUrl = jsonObject.optString("user_profile_image_url");
    if (StringUtils.isEmpty(userAvatarUrl)) {
      userAvatarUrl = jsonObject.optString("avatar_url");
    }
    platform = jsonObject.optString("platform");
    userVerified = jsonObject.optBoolean("user_verified");
    userId = jsonObject.optLong("user_id");
    userProfileUrl = jsonObject.optString("user_profile_url");
    replyCount = jsonObject.optInt("reply_count");
    diggCount = jsonObject.optInt("digg_count");
    buryCount = jsonObject.optInt("bury_count");
    openUrl = jsonObject.optString("open_url");
    userDigged = jsonObject.optInt("user_digg") > 0;
    userBuried = jsonObject.optInt("user_bury") > 0;
    additionalInfo = jsonObject.optString("additional_info");
    JSONObject forumLinkObj = jsonObject.optJSONObject("forum_link");
    forumLink = ForumLink.parse(forumLinkObj);
    // create_time is in seconds, so it is scaled to milliseconds; for example, 60 becomes 60000
    // ms, one minute after the epoch.
    createTimeText = dateFormat.format(new Date(createTime * 1000));

    JSONArray replyJsonArray = jsonObject.optJSONArray("reply_comments");
    // The reply list and its raw JSON are replaced only when reply_comments is present. Clearing
    // first keeps a re-parse from appending duplicates, and without the key the earlier values
    // stay.
    if (replyJsonArray != null) {
      replyCommentsJson = replyJsonArray.toString();
      replyComments.clear();
      for (int i = 0; i < replyJsonArray.length(); i++) {
        JSONObject replyJsonObj = replyJsonArray.getJSONObject(i);
        if (replyJsonObj != null) {
          ReplyComment replyComment = new ReplyComment();
          replyComment.parseFromJson(replyJsonObj);
          replyComments.add(replyComment);
        }
      }
    }

    // relation between me and the author
    relation = new ItemState(userId);
    if (jsonObject.has("is_blocked")) {
      relation.setBlocking(com.ss.android.common.ResponseUtils.optBoolean(jsonObject, "is_blocked",
          false));
    }
    if (jsonObject.has("is_blocking")) {
      relation.setBlocked(com.ss.android.common.ResponseUtils.optBoolean(jsonObject, "is_blocking",
          false));
    }

    // status
    status = jsonObject.optInt("status", 1);
  }
}
