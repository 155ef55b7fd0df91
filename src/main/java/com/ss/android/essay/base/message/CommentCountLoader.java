package com.ss.android.essay.base.message;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a comment count for the logged-in user, either since a create time or from the
 * notification count for one list type.
 */
public class CommentCountLoader extends UpdateCounterHelper
{
  int lastCount;
  /**
   * -1 means no cursor yet; reset() goes back to it.
   */
  long cursor = -1L;
  final SpipeDataManager spipeData = SpipeDataManager.getInstance();
  final boolean useUpdateCount;
  int listType;

  public CommentCountLoader(Context paramContext, boolean paramBoolean, int paramInt)
  {
    super(paramContext);
    this.useUpdateCount = paramBoolean;
    this.listType = paramInt;
  }

  /**
   * Other failures leave total unchanged; 105 refreshes the session and sets total to 0.
   */
  protected void onLoadResult(boolean paramBoolean, int paramInt, Integer paramInteger)
  {
    if (paramBoolean)
    {
      // A null result counts as 0.
      this.total = paramInteger != null ? paramInteger.intValue() : 0;
    }
    else if (paramInt == 105)
    {
      this.spipeData.refreshSession();
      this.total = 0;
    }
  }

  @Override
  protected void onLoadResult(boolean paramBoolean, int paramInt, Object paramObject)
  {
    onLoadResult(paramBoolean, paramInt, (Integer) paramObject);
  }

  protected boolean applyParam(Long paramLong)
  {
    this.cursor = paramLong;
    return true;
  }

  @Override
  protected void fillRequest(UpdateCounterHelper.CounterResult paramCounterResult)
  {
    paramCounterResult.data = this.cursor;
  }

  protected void setParam(Long paramLong)
  {
    this.cursor = paramLong;
  }

  @Override
  public int getLastCount()
  {
    return this.lastCount;
  }

  @Override
  protected void restoreParam(Object paramObject)
  {
    setParam((Long) paramObject);
  }

  @Override
  protected boolean doRequest(UpdateCounterHelper.CounterResult paramCounterResult)
  {
    boolean bool;
    if (!this.spipeData.isLogin())
    {
      bool = false;
    }
    else
    {
      try
      {
        // A null cursor is sent as 0.
        long l = 0L;
        if (paramCounterResult.data != null)
          l = (Long) paramCounterResult.data;
        StringBuilder localStringBuilder1 = new StringBuilder();
        if (this.useUpdateCount)
        {
          localStringBuilder1.append(SpipeDataManager.UPDATE_COUNT_URL);
          localStringBuilder1.append("?min_create_time=").append(l);
          String str1 = NetworkUtils.executeGet(-1, localStringBuilder1.toString());
          // An empty response fails without setting an error code.
          if (StringUtils.isEmpty(str1))
            return false;
          JSONObject localJSONObject = new JSONObject(str1);
          String str2 = localJSONObject.optString("message");
          if ("success".equals(str2))
          {
            paramCounterResult.extra = localJSONObject.optInt("total_count");
            return true;
          }
          // Error codes go into count and the result into extra: 105 for an expired session,
          // otherwise the code UrlUtils gives for a thrown error.
          if (("error".equals(str2)) && ("session_expired".equals(localJSONObject.getJSONObject("data").getString("name"))))
            paramCounterResult.count = 105;
        }
        else
        {
          StringBuilder localStringBuilder2 = localStringBuilder1.append(SpipeDataManager.NOTIFICATION_COUNT_URL);
          JSONArray localJSONArray = new JSONArray();
          JSONObject localJSONObject3 = new JSONObject();
          localJSONObject3.put("list_type", this.listType);
          localJSONArray.put(localJSONObject3);
          List<BasicNameValuePair> localLinkedList = new LinkedList<BasicNameValuePair>();
          localLinkedList.add(new BasicNameValuePair("params", localJSONArray.toString()));
          String str4 = NetworkUtils.executePost(-1, localStringBuilder2.toString(), localLinkedList);
          JSONObject localJSONObject1 = new JSONObject(str4);
          String str5 = localJSONObject1.optString("message");
          if ("success".equals(str5))
          {
            JSONArray localJSONArray2 = localJSONObject1.optJSONArray("data");
            if ((localJSONArray2 != null) && (localJSONArray2.length() != 0))
            {
              paramCounterResult.extra = 0;
              // extra sums all entries, while lastCount keeps only the last entry's count; counts
              // 2 and 5 give extra 7 and lastCount 5.
              for (int k = 0; k < localJSONArray2.length(); k++)
              {
                int j = localJSONArray2.optJSONObject(k).optInt("count", 0);
                paramCounterResult.extra = ((Integer) paramCounterResult.extra).intValue() + j;
                this.lastCount = j;
              }
              return true;
            }
            // A success with no data counts as 0, not as a failure.
            paramCounterResult.extra = 0;
            return true;
          }
          if (("error".equals(str5)) && ("session_expired".equals(localJSONObject1.getJSONObject("data").getString("name"))))
            paramCounterResult.count = 105;
        }
        bool = false;
      }
      catch (Throwable localThrowable)
      {
        paramCounterResult.count = UrlUtils.getErrorCode(this.context, localThrowable);
        bool = false;
      }
    }
    return bool;
  }

  @Override
  protected boolean prepareParam(Object paramObject)
  {
    return applyParam((Long) paramObject);
  }

  @Override
  protected boolean canRequest()
  {
    boolean bool = true;
    // Update-count mode needs a positive cursor; notification mode accepts 0 and rejects only -1.
    if (this.useUpdateCount)
    {
      if ((!this.spipeData.isLogin()) || (this.cursor <= 0L))
        bool = false;
    }
    else if ((!this.spipeData.isLogin()) || (this.cursor < 0L))
    {
      bool = false;
    }
    return bool;
  }

  public void reset()
  {
    // Back to -1, which canRequest rejects until a new cursor is applied.
    this.cursor = -1L;
    refresh();
  }

  public void clearLastCount()
  {
    this.lastCount = 0;
  }
}
