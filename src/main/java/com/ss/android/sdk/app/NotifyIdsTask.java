/*
 * Background API call that posts notification ids, or a clear flag, to
 * SpipeDataManager.NOTIFICATION_DELETE_URL. The caller sets the list type and either adds ids or
 * switches to clear mode, then starts the thread. run sends list_type plus either clear=true or a
 * comma-joined notify_ids parameter. It reports through the handler: message 10 when isApiSuccess
 * accepts the response JSON, 11 otherwise. An exception thrown during the call is caught, and no
 * further message is sent.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotifyIdsTask extends AbsApiThread {

    private WeakHandler handler;
    private int listType = 0;
    private boolean isClear;
    /**
     * Ids added before the thread starts. They are not sent once setListTypeAndClear has switched
     * the task to clear mode.
     */
    private List<String> notifyIds = new ArrayList<String>();

    public NotifyIdsTask(WeakHandler handler) {
        super(true);
        this.handler = handler;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void addNotifyId(String notifyId) {
        notifyIds.add(notifyId);
    }

    /**
     * Clear mode cannot be turned off again on this instance. It replaces the notify_ids parameter
     * with clear=true.
     */
    public void setListTypeAndClear(int listType) {
        this.listType = listType;
        this.isClear = true;
    }

    @Override
    public void run() {
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("list_type", String.valueOf(listType)));
            if (isClear) {
                params.add(new BasicNameValuePair("clear", "true"));
            } else {
                final int count = notifyIds.size();
                StringBuffer sb = new StringBuffer();
                // Joins the ids with commas and no trailing separator. Example: ids 12, 34 and 56
                // give "12,34,56".
                for (int i = 0; i < count; i++) {
                    if (i == 0) {
                        sb.append(notifyIds.get(i));
                    } else {
                        sb.append("," + notifyIds.get(i));
                    }
                }
                params.add(new BasicNameValuePair("notify_ids", sb.toString()));
            }

            String response = NetworkUtils.executePost(-1,
                    SpipeDataManager.NOTIFICATION_DELETE_URL, params);

            if (StringUtils.isEmpty(response)) {
                handler.sendEmptyMessage(11);
            }

            JSONObject obj = new JSONObject(response);
            // isApiSuccess from AbsApiThread decides between message 10 and message 11.
            if (isApiSuccess(obj)) {
                handler.sendEmptyMessage(10);
            } else {
                handler.sendEmptyMessage(11);
            }
        } catch (Throwable e) {
        }
    }
}
