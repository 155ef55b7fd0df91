/*
 * Reconciles freshly loaded feed items with data the client already holds. mergeCachedEssays
 * routes essay items through a shared ObjectCache so that one Essay object per key is reused
 * across loads, and copyEssayState folds the new values into that cached object. filterNewEssays
 * drops new items whose category is already present. Both methods return new lists in input order,
 * and both return an empty list for null or empty input.
 */
package com.ss.android.essay.base.app;

import com.ss.android.common.util.ObjectCache;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FeedMerger
{
  /**
   * Only items of view type 1 whose essay has a positive remoteId touch the cache, yet every item
   * is added to the result. itemDatas must be non-null as soon as such an item appears.
   */
  public static List<FeedItem> mergeCachedEssays(ObjectCache<String, Essay> itemDatas, List<FeedItem> newDatas)
  {
    List result = new ArrayList();
    if ((newDatas != null) && (!newDatas.isEmpty()))
    {
      Iterator iterator = newDatas.iterator();
      while (iterator.hasNext())
      {
        FeedItem item = (FeedItem)iterator.next();
        if ((item.viewType == 1) && (item.essay != null) && (item.essay.remoteId > 0L))
        {
          Essay newEssay = item.essay;
          String key = newEssay.makeKey();
          Essay cachedEssay = (Essay)itemDatas.get(key);
          if (cachedEssay == null)
            itemDatas.put(key, newEssay);
          else
          {
            copyEssayState(cachedEssay, newEssay);
            item.essay = cachedEssay;
          }
          // When a cached copy exists, it is updated in place and swapped into the returned item.
          result.add(item);
        }
        else
        {
          result.add(item);
        }
      }
    }
    return result;
  }

  /**
   * Example: existing categories {a} and new items [a, b, b, empty] give [b, empty]. a is already
   * present, the second b repeats the first, and the item with an empty category always passes.
   * Items of view type 5 also always pass, even when their category repeats. A null itemDatas
   * counts as empty.
   */
  public static List<FeedItem> filterNewEssays(List<FeedItem> itemDatas, List<FeedItem> newDatas)
  {
    List result = new ArrayList();
    Iterator iterator;
    FeedItem item;
    if ((newDatas != null) && (!newDatas.isEmpty()))
    {
      if (itemDatas == null)
        itemDatas = new ArrayList();
      HashMap existing = new HashMap();
      iterator = itemDatas.iterator();
      while (iterator.hasNext() )
      {
        item = (FeedItem)iterator.next();
        if (!StringUtils.isEmpty(item.category))
          existing.put(item.category, item);
      }
      iterator = newDatas.iterator();
      while (iterator.hasNext())
      {
        item = (FeedItem)iterator.next();
        if ((StringUtils.isEmpty(item.category)) || (5 == item.viewType))
        {
          result.add(item);
        }
        else
        {
          if (!existing.containsKey(item.category))
          {
            existing.put(item.category, item);
            result.add(item);
          }
        }
      }
    }
    return result;
  }

  /**
   * des is the cached essay and src the new one; a null on either side does nothing. Most fields
   * are overwritten, but digg and bury counts only grow: des 5 and src 3 keeps 5.
   */
  public static void copyEssayState(Essay des, Essay src)
  {
    if ((des == null) || (src == null))
      return;
    des.position = src.position;
    des.behotTime = src.behotTime;
    des.shareUrl = src.shareUrl;
    if (des.diggCount < src.diggCount)
      des.diggCount = src.diggCount;
    if (des.buryCount < src.buryCount)
      des.buryCount = src.buryCount;
    des.followers = src.followers;
    des.ugcCount = src.ugcCount;
    des.followings = src.followings;
    des.repinCount = src.repinCount;
    des.commentCount = src.commentCount;
    des.setShareCount(src.getShareCount());
    // A vote already on des wins, and only an unvoted des takes src's vote. A digg then clears a
    // bury, so at most one of the two is set.
    if ((!des.userDigg) && (!des.userBury))
    {
      des.userDigg = src.userDigg;
      des.userBury = src.userBury;
    }
    if ((des.userDigg) && (des.userBury))
      des.userBury = false;
    // A vote whose count is zero or negative is raised to 1, so a voted item never shows 0.
    if ((des.userDigg) && (des.diggCount <= 0))
      des.diggCount = 1;
    if ((des.userBury) && (des.buryCount <= 0))
      des.buryCount = 1;
    // The newer updateTime decides pinned. When des is as new or newer, src is changed instead, so
    // the caller's new essay also ends up with des's pinned and updateTime.
    if (src.updateTime > des.updateTime)
    {
      des.pinned = src.pinned;
      des.updateTime = src.updateTime;
    } else {
      src.pinned = des.pinned;
      src.updateTime = des.updateTime;
    }
    des.content = src.content;
    des.userId = src.userId;
    des.userName = src.userName;
    des.isFollowing = src.isFollowing;
    des.isGif = src.isGif;
    des.hasHotComments = src.hasHotComments;
    des.label = src.label;
    des.avatarUrl = src.avatarUrl;
    des.largeImage = src.largeImage;
    des.middleImage = src.middleImage;
    des.sortOrder = src.sortOrder;
    des.activity = src.activity;
    des.activityJson = src.activityJson;
    des.playCount = src.playCount;
    des.duration = src.duration;
    des.isAnonymous = src.isAnonymous;
    des.video360p = src.video360p;
    des.video480p = src.video480p;
    des.video720p = src.video720p;
    des.parseComments(src.getCommentsJson());
    des.isMultiImage = src.isMultiImage;
    // Image lists are copied only for multi-image essays; otherwise des keeps the lists it had.
    if (des.isMultiImage)
      des.setImageLists(src.getThumbImageListJson(), src.getLargeImageListJson());
    des.extraJson = src.extraJson;
    des.imprCount = src.imprCount;
    des.parseAuditClasses(src.getAuditClassesJson());
    des.parsePredictClasses(src.getPredictClassesJson());
    des.hotLinkUrl = src.hotLinkUrl;
    des.hotLinkText = src.hotLinkText;
  }
}
