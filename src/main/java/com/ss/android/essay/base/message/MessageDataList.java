/*
 * List model for message items that parses each JSON entry into an UpdateMessage and notifies
 * listeners whenever items are removed, either by comment id through onDuration or by identity
 * through removeItem. For list types other than 3 it fetches from SpipeDataManager's notifications
 * URL and sends the type; type 3 uses the inherited URL and omits the type.
 */
package com.ss.android.essay.base.message;

import android.content.Context;

import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONObject;

public class MessageDataList extends UserListManager<MessageItem> implements AppConfig.DurationListener {

    public MessageDataList(Context context, long id, int list_type) {
        super(context, id, list_type);
    }

    @Override
    protected MessageItem parseItem(JSONObject jSONObject) {
        return parseItem2(jSONObject);
    }

    @Override
    public void onDuration(long itemId) {
        boolean removed = false;
        // Iterates backwards so removing an index does not shift the entries still to be visited;
        // every match is removed, not just the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).commentId == itemId) {
                items.remove(i);
                removed = true;
            }
        }
        if (removed) {
            notifyListeners(true, 0, -1, null);
        }
    }

    public void removeItem(UpdateMessage updateMessage) {
        if (items.remove(updateMessage)) {
            notifyListeners(true, 0, 0, null);
        }
    }

    protected UpdateMessage parseItem2(JSONObject jSONObject) {
        return UpdateMessage.fromJson(jSONObject);
    }

    @Override
    protected String getBaseUrl() {
        if (listType != 3) {
            return SpipeDataManager.NOTIFICATIONS_URL;
        }
        return super.getBaseUrl();
    }

    @Override
    protected boolean shouldSendType() {
        return listType != 3;
    }
}
