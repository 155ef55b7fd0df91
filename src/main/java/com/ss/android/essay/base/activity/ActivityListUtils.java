/*
 * Merges a fresh batch of activity items into an existing list by remoteId and filters items by
 * status. mergeLists indexes the old items by id, copies the fields of each new item onto its
 * matching old object through copyFields, and returns only the new items that had no match.
 * Because matches are updated in place, anyone holding the old objects sees the new values.
 * removeHidden drops every item whose status is 1.
 */
package com.ss.android.essay.base.activity;

import android.annotation.SuppressLint;

import com.ss.android.essay.base.activity.model.ActivityItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"UseSparseArrays"})
public class ActivityListUtils {
   /**
    * Returns the items of newItems that are not in oldItems; items present in both
    * are updated in place in oldItems.
    */
   public static List<ActivityItem> mergeLists(List<ActivityItem> oldItems, List<ActivityItem> newItems) {
      // The result is never null. It stays empty when either list is null, and the old list is
      // then left unchanged.
      ArrayList addedItems = new ArrayList();
      if(oldItems != null && newItems != null) {
         // Duplicate remoteIds in oldItems keep only the last one, so only that instance receives
         // updates.
         HashMap itemsById = new HashMap();
         Iterator oldIterator = oldItems.iterator();

         while(oldIterator.hasNext()) {
            ActivityItem oldItem = (ActivityItem)oldIterator.next();
            itemsById.put(Long.valueOf(oldItem.remoteId), oldItem);
         }

         Iterator newIterator = newItems.iterator();

         while(newIterator.hasNext()) {
            ActivityItem newItem = (ActivityItem)newIterator.next();
            // Example: old ids {5, 7} and new ids {7, 9} copy item 7's fields onto the old 7 and
            // return [9].
            if(!itemsById.containsKey(Long.valueOf(newItem.remoteId))) {
               addedItems.add(newItem);
            } else {
               copyFields((ActivityItem)itemsById.get(Long.valueOf(newItem.remoteId)), newItem);
            }
         }
      }

      return addedItems;
   }

   public static void copyFields(ActivityItem target, ActivityItem source) {
      // Nothing is copied when either argument is null or the ids differ; remoteId itself is never
      // overwritten.
      if(null != target && null != source && target.remoteId == source.remoteId) {
         target.title = source.title;
         target.text = source.text;
         target.userCount = source.userCount;
         target.groupCount = source.groupCount;
         target.image = source.image;
         target.imageJson = source.imageJson;
         target.categoryId = source.categoryId;
         target.shareUrl = source.shareUrl;
         target.userJson = source.userJson;
         target.userId = source.userId;
         target.userName = source.userName;
         target.avatarUrl = source.avatarUrl;
         target.userVerified = source.userVerified;
         target.startTime = source.startTime;
         target.endTime = source.endTime;
         target.status = source.status;
      }
   }

   public static void removeHidden(List<ActivityItem> items) {
      if(items != null && !items.isEmpty()) {
         // Removing through the iterator avoids ConcurrentModificationException, but the list must
         // support remove.
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            if(1 == ((ActivityItem)iterator.next()).status) {
               iterator.remove();
            }
         }
      }
   }
}
