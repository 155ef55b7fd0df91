package com.ss.android.essay.base.message;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one user's comment update list, loads pages on a background thread and reports changes to
 * observers from the handler's thread.
 */
public class CommentListManager
  implements WeakHandler.HandlerCallback, AppConfig.DurationListener, OnListUpdateListener
{
  private final WeakHandler handler = new WeakHandler(this);
  private final long userId;
  private final Context context;
  private final ListenerList<ListObserver> listeners = new ListenerList<ListObserver>();
  private final SpipeDataManager spipeData;
  private final List<UpdateMessage> items = new ArrayList<UpdateMessage>();
  private boolean loading;
  private boolean refreshing;
  private boolean hasMoreData;
  private long lastLoadTime = -1L;
  private int requestSerial;
  private long loginUserId;
  public int index = -1;

  /**
   * A non-positive user id is stored as 0, so no user_id is sent and requests depend on the login
   * session. The application context is kept rather than the caller's.
   */
  public CommentListManager(Context paramContext, long paramLong, int paramInt)
  {
    if (paramLong > 0L)
      this.userId = paramLong;
    else
      this.userId = 0L;
    this.context = paramContext.getApplicationContext();
    this.spipeData = SpipeDataManager.getInstance();
    // Registered for login changes so onUpdated can clear the list or pick up the new user id.
    this.spipeData.addAuthListener(this);
    this.loginUserId = 0L;
    if (this.spipeData.isLogin())
      this.loginUserId = this.spipeData.getUserId();
  }

  private UpdateMessage parseItem(JSONObject paramJSONObject)
  {
    return UpdateMessage.fromJson(paramJSONObject);
  }

  // Returns the items of the second list whose ids are not in the first one.
  private List<UpdateMessage> removeDuplicates(List<UpdateMessage> paramList1, List<UpdateMessage> paramList2)
  {
    // If either list is null or empty, the second list comes back unchanged and may be null.
    if ((paramList1 != null) && (!paramList1.isEmpty()) && (paramList2 != null) && (!paramList2.isEmpty()))
    {
      Set<Object> localSet = new HashSet<Object>();
      for (UpdateMessage localUpdateMessage : paramList1)
        localSet.add(localUpdateMessage.id);
      List<UpdateMessage> localArrayList = new ArrayList<UpdateMessage>();
      for (UpdateMessage localUpdateMessage : paramList2)
      {
        if (!localSet.contains(localUpdateMessage.id))
          localArrayList.add(localUpdateMessage);
      }
      paramList2 = localArrayList;
    }
    return paramList2;
  }

  // Runs on the loader thread and posts the result back to the handler.
  void loadAndNotify(ListLoadRequest<UpdateMessage> paramListLoadRequest)
  {
    boolean success;
    try
    {
      success = fetchList(paramListLoadRequest);
    }
    catch (Throwable localThrowable)
    {
      paramListLoadRequest.errorCode = UrlUtils.getErrorCode(this.context, localThrowable);
      success = false;
    }
    // 10 and 11 must match the cases in handleMsg; the request travels in obj.
    int what = success ? 10 : 11;
    Message localMessage = this.handler.obtainMessage(what);
    localMessage.obj = paramListLoadRequest;
    this.handler.sendMessage(localMessage);
  }

  private void startLoad(boolean paramBoolean)
  {
    // Only one load runs at a time; a call made while loading is dropped, not queued.
    if (this.loading)
      return;
    this.refreshing = paramBoolean;
    this.loading = true;
    // Each load gets a new serial, and onLoadFinished drops results carrying an older one.
    this.requestSerial = (1 + this.requestSerial);
    long l1 = 0L;
    // A refresh pages from the first item's create time, or 0 when empty. A load-more uses the
    // last item's time and needs a non-empty list, which loadMore ensures.
    if (this.refreshing)
    {
      if (!this.items.isEmpty())
        l1 = this.items.get(0).createTime;
    }
    else
    {
      l1 = this.items.get(-1 + this.items.size()).createTime;
    }
    ListLoadRequest<UpdateMessage> localListLoadRequest = new ListLoadRequest<UpdateMessage>(this.requestSerial, this.refreshing, l1, this.loginUserId);
    new ListLoadThread(this, "ListManager-Thread", localListLoadRequest).start();
    for (ListObserver localListObserver : this.listeners)
    {
      if (localListObserver != null)
        localListObserver.onLoadStart();
    }
  }

  private void notifyResult(boolean changed, int error, int refreshCount)
  {
    if (this.listeners.isEmpty())
      return;
    for (ListObserver localListObserver : this.listeners)
    {
      if (localListObserver != null)
        localListObserver.onResult(changed, error, refreshCount);
    }
  }

  private void onLoadFinished(boolean paramBoolean, ListLoadRequest<UpdateMessage> paramListLoadRequest)
  {
    boolean changed = true;
    // results of outdated requests are ignored
    if ((paramListLoadRequest == null) || (paramListLoadRequest.requestId != this.requestSerial))
      return;
    // Cleared only after the serial check, so a stale result cannot end the current load.
    this.loading = false;
    if (paramBoolean)
    {
      if (this.refreshing)
      {
        List<UpdateMessage> newItems;
        int newCount;
        boolean refreshChanged;
        // Cursor 0 means a full reload: the count covers only ids not already shown, and the old
        // list is then dropped.
        if (paramListLoadRequest.cursor <= 0L)
        {
          newCount = removeDuplicates(this.items, paramListLoadRequest.items).size();
          this.items.clear();
          newItems = paramListLoadRequest.items;
          refreshChanged = true;
        }
        else
        {
          newItems = removeDuplicates(this.items, paramListLoadRequest.items);
          newCount = newItems.size();
          refreshChanged = false;
        }
        // An empty refresh result ends paging only if the list is empty too.
        if ((newItems == null) || (newItems.isEmpty()))
        {
          if ((this.items != null) && (this.items.isEmpty()))
            this.hasMoreData = false;
        }
        else
        {
          // when more pages follow, the old items are replaced instead of merged
          if (paramListLoadRequest.hasMore)
            this.hasMoreData = true;
          else
            newItems.addAll(this.items);
          if (this.items != null)
          {
            this.items.clear();
            this.items.addAll(newItems);
          }
          refreshChanged = true;
        }
        this.lastLoadTime = paramListLoadRequest.loadTime;
        // For a refresh, the third argument is the number of new ids, e.g. 3 fetched with 1
        // already shown gives 2.
        notifyResult(refreshChanged, 0, newCount);
      }
      else
      {
        List<UpdateMessage> localList = removeDuplicates(this.items, paramListLoadRequest.items);
        if ((localList != null) && (!localList.isEmpty()))
        {
          this.items.addAll(localList);
          this.hasMoreData = paramListLoadRequest.hasMore;
        }
        else
        {
          this.hasMoreData = false;
          changed = false;
        }
        // Load-more always reports -1 as count; an empty page ends paging and reports no change.
        notifyResult(changed, 0, -1);
      }
    }
    else
    {
      int errorCode = paramListLoadRequest.errorCode;
      // Non-positive error codes are reported as 18, the request's default.
      notifyResult(false, errorCode <= 0 ? 18 : errorCode, -1);
    }
  }

  private boolean fetchList(ListLoadRequest<UpdateMessage> paramListLoadRequest) throws JSONException, IOException
  {
    boolean success = false;
    // Without a network the load fails with 12 and no request is made.
    if (NetworkUtils.getNetworkType(this.context) == NetworkUtils.NetworkType.NONE)
    {
      paramListLoadRequest.errorCode = 12;
    }
    else
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(SpipeDataManager.USER_UPDATE_NOTIFY_URL);
      // With neither a user id nor a login, no request is made and the load fails with the default
      // 18.
      if ((this.userId > 0L) || (this.spipeData.isLogin()))
      {
        // Page size is 20; refresh sends the cursor as min_create_time, load-more as
        // max_create_time.
        localStringBuilder.append("?count=").append(20);
        if (this.userId > 0L)
          localStringBuilder.append("&user_id=").append(this.userId);
        if (paramListLoadRequest.refresh)
          localStringBuilder.append("&min_create_time=").append(paramListLoadRequest.cursor);
        else
          localStringBuilder.append("&max_create_time=").append(paramListLoadRequest.cursor);
        localStringBuilder.append("&type=").append("comment");
        String str = NetworkUtils.executeGet(204800, localStringBuilder.toString());
        if (!StringUtils.isEmpty(str))
        {
          JSONObject localJSONObject = new JSONObject(str);
          String message = localJSONObject.getString("message");
          // A non-success message fails the load: session_expired maps to 105, anything else keeps
          // 18. A missing key throws, and loadAndNotify turns that into an error code.
          if (!"success".equals(message))
          {
            if (("error".equals(message))
                && ("session_expired".equals(localJSONObject.getJSONObject("data").optString("name"))))
              paramListLoadRequest.errorCode = 105;
          }
          else
          {
            JSONArray jsonArray = localJSONObject.getJSONArray("data");
            List<UpdateMessage> localArrayList = new ArrayList<UpdateMessage>();
            int length = jsonArray.length();
            for (int t = 0; t < length; t++)
            {
              UpdateMessage localUpdateMessage = parseItem(jsonArray.getJSONObject(t));
              // Entries that parse to null are skipped.
              if (localUpdateMessage != null)
                localArrayList.add(localUpdateMessage);
            }
            paramListLoadRequest.items = localArrayList;
            paramListLoadRequest.hasMore = localJSONObject.optBoolean("has_more");
            // Set only on success; a refresh copies it to lastLoadTime, which stops tryLoadMore
            // from starting another automatic load.
            paramListLoadRequest.loadTime = System.currentTimeMillis();
            success = true;
          }
        }
      }
    }
    return success;
  }

  public int getIndex()
  {
    return this.index;
  }

  public void addListener(ListObserver paramListObserver)
  {
    this.listeners.add(paramListObserver);
  }

  public List<UpdateMessage> getItems()
  {
    // Returns a copy, so callers cannot change the manager's list.
    return new ArrayList<UpdateMessage>(this.items);
  }

  public boolean hasMore()
  {
    return this.hasMoreData;
  }

  public boolean isLoading()
  {
    return this.loading;
  }

  public boolean isRefreshing()
  {
    return this.refreshing;
  }

  public void refresh()
  {
    startLoad(true);
  }

  public void loadMore()
  {
    // With no items there is no last create time to page from, so load-more becomes a refresh.
    if (this.items.isEmpty())
      startLoad(true);
    else
      startLoad(false);
  }

  @Override
  public void handleMsg(Message paramMessage)
  {
    boolean bool;
    // 10: load succeeded, 11: load failed
    switch (paramMessage.what)
    {
    case 10:
      bool = true;
      break;
    case 11:
      bool = false;
      break;
    default:
      return;
    }
    // Messages without a request object are dropped.
    if (paramMessage.obj instanceof ListLoadRequest)
      onLoadFinished(bool, (ListLoadRequest<UpdateMessage>) paramMessage.obj);
  }

  @Override
  public void onDuration(long paramLong)
  {
    boolean bool = false;
    // Walks backwards so removals don't shift indexes still to be visited; every item of the group
    // is removed.
    for (int q = -1 + this.items.size(); q >= 0; q--)
      if (this.items.get(q).groupId == paramLong)
      {
        this.items.remove(q);
        bool = true;
      }
    if (bool)
      notifyResult(true, 0, -1);
  }

  @Override
  public void onUpdated(boolean paramBoolean, int paramInt)
  {
    if (!this.spipeData.isLogin())
    {
      // On logout, only a list without its own user id is cleared. Bumping the serial makes a
      // pending result be dropped.
      if (this.userId <= 0L)
      {
        if (this.loading)
        {
          this.loading = false;
          this.requestSerial = (1 + this.requestSerial);
        }
        this.items.clear();
        this.lastLoadTime = 0L;
        notifyResult(true, 0, -1);
      }
    }
    else
      this.loginUserId = this.spipeData.getUserId();
    // onLoadEnd fires on every login update, whether logged in or not.
    for (ListObserver localListObserver : this.listeners)
    {
      if (localListObserver != null)
        localListObserver.onLoadEnd();
    }
  }

  public void removeItem(UpdateMessage paramUpdateMessage)
  {
    // Observers hear of it only if the item was in the list.
    if (this.items.remove(paramUpdateMessage))
      notifyResult(true, 0, 0);
  }

  public void removeListener(ListObserver paramListObserver)
  {
    this.listeners.remove(paramListObserver);
  }

  public void tryLoadMore()
  {
    // Automatic first load runs only when idle, empty and not loaded since creation or logout,
    // with a user to load for and a network.
    if ((!this.loading) && (this.items.isEmpty()) && (this.lastLoadTime <= 0L) && ((this.userId > 0L) || (this.spipeData.isLogin())) && (NetworkUtils.isNetworkAvailable(this.context)))
      refresh();
  }

  public static abstract interface ListObserver
  {
    public abstract void onLoadEnd();

    public abstract void onLoadStart();

    public abstract void onResult(boolean changed, int error, int refreshCount);
  }

  /**
   * One load's input and output; items, hasMore, loadTime and errorCode are filled on the loader
   * thread and read on the handler thread.
   */
  static class ListLoadRequest<T extends MessageItem>
  {
    public final boolean refresh;
    public final long cursor;
    public final long userId;
    public final int requestId;
    public List<T> items;
    public boolean hasMore;
    public long loadTime;
    /**
     * Code reported when a load fails without a more specific one.
     */
    public int errorCode = 18;

    public ListLoadRequest(int paramInt, boolean paramBoolean, long paramLong1, long paramLong2)
    {
      this.requestId = paramInt;
      this.refresh = paramBoolean;
      this.cursor = paramLong1;
      this.userId = paramLong2;
    }
  }
}
