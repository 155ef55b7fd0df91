package com.ss.android.essay.base.message;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.essay.base.app.AppData;

/**
 * The comment (10) or system (11) notification list of the logged-in user that MessageActivity
 * shows, chosen by the "message_list_type" argument.
 */
public class MessageListFragment2 extends MessageListFragment {

    public MessageListFragment2() {
        super(true);
    }

    @Override
    protected void onPrepare2() {
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("message_list_type", -1);
            if (pageType > 0) {
                updateType = 1;
            }
        }
    }

    /**
     * The logged-in user's lists are shared with the message tab, which loads them early.
     */
    @Override
    protected UserListManager createLoader(Context context, long userId, int type) {
        if (userId <= 0) {
            return AppData.initAdSdkIfNeeded().getOrCreateMessageCache(context, type);
        }
        return new MessageDataList(context, userId, type);
    }

    @Override
    protected void prepareLoad() {
        // A pull to refresh reads the list, so its unread counter drops to 0.
        if (pageType > 0) {
            AppData.initAdSdkIfNeeded().getOrCreateFeedCache(getActivity(), false, pageType).markAllRead();
        }
    }

    @Override
    protected void showError(String message) {
        showNotifyText(message);
    }

    /**
     * Back first leaves edit mode.
     */
    public boolean handleBackPressed() {
        return exitEditMode();
    }
}
