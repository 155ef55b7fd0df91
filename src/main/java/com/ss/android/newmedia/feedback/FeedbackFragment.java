/*
 * Shows the user's feedback thread in a list and keeps it current through background
 * LoadFeedbackTask requests, whose results return to handleMsg through a WeakHandler. Each request
 * carries the newly incremented requestId, and handleMsg drops any response whose sequence no
 * longer matches, so only the newest request updates the list. The first load runs in mode 5; its
 * result is shown and then followed by a network load. A resume after requestRefreshOnResume
 * issues a mode 3 load that appends only unseen items. The loading flag stays true while a request
 * is outstanding and blocks that resume refresh.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackFragment extends BaseFragment implements WeakHandler.HandlerCallback, FeedbackSender {
    private ListView listView;
    private FeedbackListAdapter adapter;
    private Context context;
    private String appKey;
    private AppConfig settings;
    private ProgressBar progressBar;
    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    private WeakHandler msgHandler = new WeakHandler(this);
    private boolean loading = false;
    /**
     * Set by requestRefreshOnResume and cleared by the next onResume, whether or not a refresh is
     * issued.
     */
    private boolean pendingRefresh = false;
    /**
     * Incremented before every request; a response counts as current only when its sequence equals
     * this value.
     */
    private int requestId;

    /**
     * Returns the received items whose id is not among origItems, in received order. For example,
     * held ids 1,2,3 and received 2,3,4 give just 4. When the original list is null or empty,
     * every received item counts as new.
     */
    private List<FeedbackItem> filterNewItems(List<FeedbackItem> origItems,
                                              List<FeedbackItem> receivedItems) {
        List<FeedbackItem> extraItems = new ArrayList<FeedbackItem>();
        if (origItems == null || origItems.size() <= 0) {
            extraItems.addAll(receivedItems);
        } else {
            if (receivedItems != null && receivedItems.size() > 0) {
                HashMap<Long, FeedbackItem> mappedItems = new HashMap<Long, FeedbackItem>();
                for (FeedbackItem item : origItems) {
                    mappedItems.put(item.id, item);
                }
                for (FeedbackItem item : receivedItems) {
                    if (!mappedItems.containsKey(item.id)) {
                        extraItems.add(item);
                    }
                }
            }
        }
        return extraItems;
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isActive()) {
            return;
        }
        if (msg.obj instanceof FeedbackRequest) {
            FeedbackRequest feedbackReq = (FeedbackRequest) msg.obj;
            // A response from an older request is dropped without clearing loading, because the
            // newer request still owns that flag.
            if (requestId != feedbackReq.sequence) {
                return;
            }
            if (msg.what == 11) {
                // Message 11 is a failure whose error code is in arg1. Code 19 is shown only while
                // the list is still empty; any other code always shows a toast.
                if (msg.arg1 != 19 || items.isEmpty()) {
                    ViewUtils.showToast(context, getString(UrlUtils.getErrorMessageRes(msg.arg1)));
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            } else {
                List<FeedbackItem> extraItems;
                // Mode 3 appends unseen items; modes 1, 4 and 5 replace the whole list; any other
                // mode is ignored and leaves loading set.
                if (feedbackReq.mode == 3) {
                    extraItems = filterNewItems(items, feedbackReq.newItems);
                    items.addAll(extraItems);
                } else if (feedbackReq.mode == 4 ||
                        feedbackReq.mode == 1 ||
                        feedbackReq.mode == 5) {
                    if (feedbackReq.mode == 1) {
                        // Only a mode 1 load records the current time, and that time later decides
                        // between mode 1 and mode 4.
                        settings.setLastFeedbackTime(System.currentTimeMillis(), context);
                    }
                    items.clear();
                    items.addAll(feedbackReq.newItems);
                } else {
                    return;
                }
                adapter.setItems(items, feedbackReq.extraItems);
                // Scrolls to the end so the newest entry is visible.
                listView.setSelection(adapter.getCount());
                this.loading = false;
                progressBar.setVisibility(View.GONE);
                // A mode 5 result is immediately followed by a new request that supersedes it.
                if (feedbackReq.mode == 5) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // continue to load
                        requestId++;
                        loading = true;
                        int mode = 1;
                        long time = System.currentTimeMillis() - settings.getLastFeedbackTime();
                        // within 10 days
                        if (time <= 864000000L) {
                            mode = 4;
                        }
                        FeedbackRequest req = new FeedbackRequest(appKey, 0, 0, -1, requestId, mode);
                        new LoadFeedbackTask(msgHandler, context, req).start();
                    } else {
                        ViewUtils.showToast(context, R.string.ss_error_no_connections);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extra = getArguments();
        // Arguments may be absent, and then appKey stays null for every request.
        if (extra != null) {
            appKey = extra.getString("key_appkey");
        }
        this.context = getActivity();
        this.settings = AppConfig.getInstance();
        adapter = new FeedbackListAdapter(context, this);
        registerLifecycle(adapter);
        listView.setAdapter(adapter);
        // This runs after onCreateView, so listView already exists. The initial load uses mode 5.
        requestId++;
        loading = true;
        FeedbackRequest req = new FeedbackRequest(appKey, 0, 0, -1, requestId, 5);
        new LoadFeedbackTask(msgHandler, context, req).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_feedback_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        return v;
    }

    void requestRefreshOnResume() {
        this.pendingRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // A load already in progress makes this refresh redundant, so it is dropped rather
            // than queued.
            if (loading) {
                pendingRefresh = false;
                return;
            }
            requestId++;
            loading = true;
            progressBar.setVisibility(View.GONE);
            long fromId = 0;
            // The last held item's id is sent as lastId, or 0 when nothing is held; filterNewItems
            // later discards any ids already shown.
            if (items != null && items.size() > 0) {
                fromId = items.get(items.size() - 1).id;
            }
            FeedbackRequest feedbackReq = new FeedbackRequest(appKey, 0, fromId, -1, requestId, 3);
            new LoadFeedbackTask(msgHandler, context, feedbackReq).start();
        }
        this.pendingRefresh = false;
    }

    @Override
    public void submitFeedback(String appKey, String contact, Bitmap image) {
        // The first argument is passed on unchanged. Nothing happens when the fragment is inactive
        // or its activity is not a FeedbackActivity.
        if (!isActive()) return;
        FragmentActivity activity = getActivity();
        if (activity instanceof FeedbackActivity) {
            ((FeedbackActivity) activity).submitFeedback(appKey, contact, image);
        }
    }
}
