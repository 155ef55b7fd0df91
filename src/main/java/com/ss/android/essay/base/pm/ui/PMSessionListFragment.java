/*
 * Shows the private-message conversations held by the shared PrivateMessageManager and keeps the
 * list current. onActivityCreated binds the manager's conversation list to a SessionAdapter. It
 * also registers a callback that redraws the list after successful results, and onDestroy removes
 * that callback. Polling runs from onResume to onPause. Tapping a row opens the chat with request
 * code 1, and an OK result for that code redraws the list.
 */
package com.ss.android.essay.base.pm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.pm.adapter.SessionAdapter;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.task.MessageRequest;
import com.ss.android.essay.base.pm.task.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class PMSessionListFragment extends BaseFragment {

    private ListView listView;
    private SessionAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new PMSessionListItemListener(this);
    private ResultCallback sessionListener = new PMSessionListMessageListener(this);

    final void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void markSessionsRead() {
        // Writes each conversation's current unread count to ChannelCache, skipping those with
        // none. onPause calls this after it stops polling.
        List<Conversation> sessions = PrivateMessageManager.getInstance().getConversations();
        for (Conversation session : sessions) {
            long sid = session.getUserId();
            int unread = session.getUnreadCount();
            if (unread > 0) {
                ChannelCache.getInstance(getActivity()).updatePmSessionCount(sid, unread);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new SessionAdapter(getActivity());
        registerLifecycle(adapter);
        listView.setRecyclerListener(adapter);

        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        manager.addListener(sessionListener);
        ArrayList<Conversation> sessions = manager.getConversations();
        adapter.setSessions(sessions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Only an empty list triggers a fetch. If the manager's latest cursor is -1 it polls for
        // new messages; otherwise it requests the conversation list.
        if (CollectionUtils.isEmpty(sessions)) {
            if (-1 == manager.getLatestCursor()) {
                manager.pollNewMessages();
            } else {
                manager.requestConversationList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code that PMSessionListItemListener uses to open a chat.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                refreshList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pm_session_list, container, false);
        listView = (ListView) root.findViewById(R.id.pm_session_list);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        manager.removeListener(sessionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        manager.stopPolling();
        markSessionsRead();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        MessageRequest request = new MessageRequest();
        request.cursor = PrivateMessageManager.getInstance().getLatestCursor();
        long checkFreq = AppData.initAdSdkIfNeeded().getMessageCheckInterval();
        // An interval of 0 or less falls back to 30, where the chat screen uses 10.
        manager.startPolling(request, checkFreq <= 0 ? 30 : checkFreq);
        // Redraws on every resume from the manager's shared conversation list.
        refreshList();
    }
}
