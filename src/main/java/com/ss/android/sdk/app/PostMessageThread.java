/*
 * Posts a user message or comment about a media item to the server on a worker thread and reports
 * back through a Handler. The constructor flattens the platform list into one comma-separated
 * string; run builds form fields, posts them to POST_MESSAGE_URL and reads the JSON reply. A
 * success reply becomes a parsed Comment in message 1009. Errors, failures and exceptions become
 * message 1010 with an error code in arg1. Both messages carry the caller's requestId in arg2, so
 * the caller can match replies to requests.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostMessageThread extends AbsApiThread
{
  final Handler handler;
  final Context appContext;
  final String platform;
  final String action;
  final String text;
  final boolean comment;
  final long replyToCommentId;
  final int requestId;
  final MediaItem item;
  /**
   * Starts at 0 and is not set by the constructor; it is sent as "forum_id" as it stands when run
   * executes.
   */
  long forumId = 0L;

  final long adId;

  final String utmSource;

  final String utmMedium;

  final String utmCampaign;

  /**
   * Argument order: context, handler, platform list, text, item, adId, action, comment flag,
   * requestId, reply-to comment id, then utm source, medium and campaign.
   */
  public PostMessageThread(Context paramContext, Handler paramHandler, List<String> paramList, String paramString1, MediaItem paramMediaItem, long paramLong1, String paramString2, boolean paramBoolean, int paramInt, long paramLong2, String paramString3, String paramString4, String paramString5)
  {
    this.handler = paramHandler;
    this.appContext = paramContext.getApplicationContext();
    // platform is never null: a null list joins to "", which the length check in run relies on.
    this.platform = joinWithComma(paramList);
    this.action = paramString2;
    this.text = paramString1;
    this.comment = paramBoolean;
    this.requestId = paramInt;
    this.replyToCommentId = paramLong2;
    this.item = paramMediaItem;
    this.adId = paramLong1;
    this.utmSource = paramString3;
    this.utmMedium = paramString4;
    this.utmCampaign = paramString5;
  }

  /**
   * Example: ["a", "b", "c"] becomes "a,b,c"; a one-element list gives just that element; a null
   * or empty list gives "". The flag i skips the comma before the first element only.
   */
  private static String joinWithComma(List<String> paramList)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (paramList != null) {
      int i = 1;
      for (String str : paramList) {
        if (i == 0)
          localStringBuilder.append(",");
        else {
          i = 0;
        }
        localStringBuilder.append(str);
      }
    }
    return localStringBuilder.toString();
  }

  public void run()
  {
    String str1 = SpipeDataManager.POST_MESSAGE_URL;
    ArrayList localArrayList = new ArrayList();

    // Optional fields (platform, ad_id, tag, text, action, reply_to_comment_id) are only sent when
    // non-empty or positive; group, item and forum ids are always sent.
    if (!StringUtils.isEmpty(this.platform))
      localArrayList.add(new BasicNameValuePair("platform", this.platform));
    localArrayList.add(new BasicNameValuePair("group_id", String.valueOf(this.item.localId)));
    localArrayList.add(new BasicNameValuePair("item_id", String.valueOf(this.item.remoteId)));
    localArrayList.add(new BasicNameValuePair("forum_id", String.valueOf(this.forumId)));
    if (this.adId > 0L) {
      localArrayList.add(new BasicNameValuePair("ad_id", String.valueOf(this.adId)));
    }
    String str2 = this.item.tag;
    if (!StringUtils.isEmpty(str2))
      localArrayList.add(new BasicNameValuePair("tag", str2));
    if (!StringUtils.isEmpty(this.text)) {
      localArrayList.add(new BasicNameValuePair("text", this.text));
    }
    if (this.comment)
      localArrayList.add(new BasicNameValuePair("is_comment", "0"));
    else
      localArrayList.add(new BasicNameValuePair("is_comment", "1"));
    if (!StringUtils.isEmpty(this.action)) {
      localArrayList.add(new BasicNameValuePair("action", this.action));
    }
    if (this.replyToCommentId > 0L) {
      localArrayList.add(new BasicNameValuePair("reply_to_comment_id", String.valueOf(this.replyToCommentId)));
    }
    // The three utm fields go together and only when both a platform and a utm source are present;
    // medium and campaign are then sent as they are.
    if ((this.platform.length() > 0) && (!StringUtils.isEmpty(this.utmSource))) {
      localArrayList.add(new BasicNameValuePair("utm_source", this.utmSource));
      localArrayList.add(new BasicNameValuePair("utm_medium", this.utmMedium));
      localArrayList.add(new BasicNameValuePair("utm_campaign", this.utmCampaign));
    }
    // Default error code, used when the reply is empty or its message is neither "error" nor
    // "success".
    int i = 18;
    try {
      str2 = NetworkUtils.executePost(1024, str1, localArrayList);
      if ((str2 != null) && (str2.length() != 0)) {
        JSONObject localJSONObject1 = new JSONObject(str2);
        // getString throws if "message" is missing, which lands in the catch below and sends 1010
        // with a code derived from the exception.
        String str3 = localJSONObject1.getString("message");
        String str4 = localJSONObject1.optString("expired_platform", null);
        JSONObject localJSONObject2;
        if ("error".equals(str3)) {
          localJSONObject2 = localJSONObject1.getJSONObject("data");
          String str5 = localJSONObject2.optString("name");
          // A "session_expired" error gives code 108 when the reply also names an expired platform
          // and 105 when it does not; any other error name keeps 18 and is logged.
          if ("session_expired".equals(str5))
            if (str4 != null)
              i = 108;
            else
              i = 105;
          else {
            Logger.e("snssdk", "post_message error: " + str2);
          }
          Message localMessage1 = this.handler.obtainMessage(1010);
          localMessage1.arg1 = i;
          localMessage1.arg2 = this.requestId;
          // obj carries the expired platform name, or null when the reply has none.
          localMessage1.obj = str4;
          this.handler.sendMessage(localMessage1);
          return;
        }
        if ("success".equals(str3)) {
          localJSONObject2 = localJSONObject1.getJSONObject("data");
          Comment localComment = new Comment();
          localComment.parseFromJson(localJSONObject2);
          // When the server returns no positive group id, the local item id is used instead, so
          // the caller always gets the item's group.
          if (localComment.groupId <= 0L) {
            localComment.groupId = this.item.localId;
          }
          localComment.shareText = this.item.makeKey();
          Message localMessage2 = this.handler.obtainMessage(1009, localComment);

          // On success the expired platform value is stored in the comment's shareUrl, and arg1 is
          // set to 108 so the caller can tell; otherwise arg1 stays 0.
          if (str4 != null) {
            localComment.shareUrl = str4;
            localMessage2.arg1 = 108;
          }
          localMessage2.arg2 = this.requestId;
          this.handler.sendMessage(localMessage2);
          return;
        }
        Logger.e("snssdk", "post_message fail: " + str2);
      }
    } catch (Throwable localThrowable) {
      i = UrlUtils.getErrorCode(this.appContext, localThrowable);
    }
    // Reached on an empty reply, an unrecognized message or an exception, always with the
    // requestId in arg2.
    Message localMessage3 = this.handler.obtainMessage(1010);
    localMessage3.arg1 = i;
    localMessage3.arg2 = this.requestId;
    this.handler.sendMessage(localMessage3);
  }
}
