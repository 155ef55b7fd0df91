/*
 * Process-wide singleton that runs activity queries on an ActivityQueryThread and receives their
 * results on a WeakHandler in handleMsg. Each load bumps queryId and stamps it into
 * query.lastUpdateTime, so only the reply to the latest query is accepted. The loading flag blocks
 * overlapping loads until that reply arrives or reset is called. Accepted items are merged into
 * itemCache, which keeps one shared object per remoteId. The first item with status 2 becomes the
 * selection, and results are passed to the query, selection and result listeners.
 */
package com.ss.android.essay.base.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.activity.model.ActivityQuery;
import com.ss.android.essay.base.activity.thread.ActivityBadgeThread;
import com.ss.android.essay.base.activity.thread.ActivityQueryThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"UseSparseArrays"})
public class ActivityManager2 implements WeakHandler.HandlerCallback {
   // Holds the context from the first getInstance call; contexts passed to later calls are
   // ignored.
   private static ActivityManager2 instance;
   private Context context;
   // Worker threads post their results here, and the results are delivered to handleMsg.
   private WeakHandler handler;
   private HashMap<Long, ActivityItem> itemCache;
   private ActivityItem selectedItem;
   private boolean loading;
   private ActivityManager2.QueryListener queryListener;
   private boolean refreshing;
   // Only ever incremented, so a reply stamped with an older value no longer matches and is
   // dropped.
   private long queryId = 0L;
   private long lastLoadTime = 0L;
   private long lastSyncTime = 0L;
   private ActivityManager2.SelectionListener selectionListener;
   private ActivityManager2.ResultListener resultListener;

   private ActivityManager2(Context context) {
      this.handler = new WeakHandler(this);
      this.itemCache = new HashMap();
      this.context = context;
   }

   public static synchronized ActivityManager2 getInstance(Context context) {
      if(instance == null) {
         instance = new ActivityManager2(context);
      }

      return instance;
   }

   public ActivityItem getCachedItem(long remoteId) {
      return (ActivityItem)this.itemCache.get(Long.valueOf(remoteId));
   }

   /**
    * Returns the cached instance for the item's id, updated from the item, or caches the item itself.
    */
   public ActivityItem cacheItem(ActivityItem item) {
      ActivityItem cached;
      if(item != null) {
         long remoteId = item.remoteId;
         cached = (ActivityItem)this.itemCache.get(Long.valueOf(remoteId));
         // The cached object is returned instead of item, so callers share one instance whose
         // fields now match item.
         if(cached != null) {
            ActivityListUtils.copyFields(cached, item);
            return cached;
         }

         this.itemCache.put(Long.valueOf(item.remoteId), item);
         cached = item;
      } else {
         cached = null;
      }

      return cached;
   }

   // Lets a new load start even if the pending reply never arrives. A late reply whose id still
   // matches queryId is still accepted.
   public void reset() {
      this.loading = false;
      this.refreshing = false;
   }

   public void setSelectionListener(ActivityManager2.SelectionListener listener) {
      this.selectionListener = listener;
   }

   public boolean loadQuery(ActivityQuery query) {
      boolean started = true;
      // Only one load may run at a time. A blocked call returns false and starts no thread.
      if(this.loading) {
         Logger.d("ActivityManager", "has start loading...");
         started = false;
      } else {
         ++this.queryId;
         this.loading = started;
         // The id is set before the thread starts, so the reply carries it back for the check in
         // handleMsg.
         query.lastUpdateTime = this.queryId;
         (new ActivityQueryThread(this.context, this.handler, query)).start();
      }

      return started;
   }

   public boolean loadQueryWithListener(ActivityQuery query, ActivityManager2.QueryListener listener) {
      boolean started = true;
      if(this.loading) {
         Logger.d("ActivityManager", "has start loading...");
         started = false;
      } else {
         ++this.queryId;
         query.lastUpdateTime = this.queryId;
         this.loading = started;
         // This listener is never cleared, so it also receives the results of later loadQuery
         // calls.
         this.queryListener = listener;
         (new ActivityQueryThread(this.context, this.handler, query)).start();
      }

      return started;
   }

   public boolean loadFirstPage(boolean forceRemote) {
      ActivityQuery query = new ActivityQuery();
      query.minTimeArg = 0L;
      query.count = 30;
      // forceRemote ^ true equals !forceRemote, so local data may be used unless a remote load is
      // forced.
      query.useLocal = forceRemote ^ true;
      query.refreshing = true;
      return this.loadQuery(query);
   }

   @Override
   public void handleMsg(Message message) {
      boolean badgeSuccess = true;
      boolean querySuccess = true;
      boolean success = false;
      // what 1 carries a query result and what 2 carries badge info; any other value is ignored.
      if(message.what != 1) {
         if(message.what == 2) {
            // refreshing is cleared whether or not the badge load succeeded, because success is
            // still false here.
            this.refreshing = success;
            ActivityBadgeThread.BadgeInfo badgeInfo = (ActivityBadgeThread.BadgeInfo)message.obj;
            // arg1 == 10 marks a successful load
            if(10 != message.arg1) {
               badgeSuccess = false;
            }

            if(badgeSuccess) {
               // lastLoadTime changes only when a badge load succeeds.
               this.lastLoadTime = System.currentTimeMillis();
               if(this.resultListener != null) {
                  this.resultListener.onResult(badgeInfo);
               }
            }
         }

      } else {
         ActivityQuery query = (ActivityQuery)message.obj;
         // A stale reply neither clears loading nor notifies any listener.
         if(query.lastUpdateTime != this.queryId) {
            Logger.d("ActivityManager", "different query id so cancel the result");
         } else {
            this.loading = success;
            if(10 == message.arg1) {
               success = querySuccess;
            } else {
               success = false;
            }

            // pending is reused as the success flag: it is true only when arg1 is 10.
            query.pending = success;
            if(query.pending && query.activities != null) {
               List activities = query.activities;
               Iterator iterator = activities.iterator();

               while(iterator.hasNext()) {
                  ActivityItem item = (ActivityItem)iterator.next();
                  // The return value is ignored, so the list keeps its own objects even when the
                  // cache holds an older instance, which gets these fields copied onto it.
                  this.cacheItem(item);
               }

               // the first activity with status 2 becomes the selected one
               ActivityItem selected = null;
               int size = activities.size();

               for(int index = 0; index < size; ++index) {
                  ActivityItem candidate = (ActivityItem)activities.get(index);
                  if(2 == candidate.status) {
                     selected = candidate;
                     break;
                  }
               }

               // When no item has status 2, the previous selectedItem is kept but query.activity
               // becomes null.
               if(selected != null) {
                  this.selectedItem = selected;
               }

               query.activity = selected;
            }

            // Also called on failure, with pending false.
            if(this.queryListener != null) {
               this.queryListener.onQuery(query);
            }

            boolean online = NetworkUtils.isNetworkAvailable(this.context);
            // The selection is reported only when the source fits connectivity: a remote result
            // while online, or a local result while offline. selectedItem may still be null.
            if(this.selectionListener != null && (online && !query.fromLocal || !online && query.fromLocal)) {
               this.selectionListener.onSelected(this.selectedItem);
            }

         }
      }
   }

   public interface QueryListener {
      void onQuery(ActivityQuery query);
   }

   public interface ResultListener {
      void onResult(ActivityBadgeThread.BadgeInfo badgeInfo);
   }

   public interface SelectionListener {
      void onSelected(ActivityItem item);
   }
}
