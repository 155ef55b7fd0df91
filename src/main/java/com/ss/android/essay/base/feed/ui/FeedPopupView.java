/*
 * A dialog that asks why the user dislikes a feed item and reports the answer. setFeedItem stores
 * an item that has an essay. onCreate builds the list and buttons, and populateReasons fills the
 * ReasonAdapter from the item's reasons with none selected. Ticks go into the adapter's selected
 * set. OK runs submit, which sends a DislikeRequest, logs the event, posts a RefHolderAction and
 * dismisses; cancel only dismisses. The submitted flag lets the dismiss listener log a cancel for
 * every other way of closing.
 */
package com.ss.android.essay.base.feed.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.DislikeReason;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.worker.DislikeRequest;
import com.ss.android.essay.base.popup.RefHolderAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedPopupView extends Dialog {

    /**
     * Package-visible so the dismiss listener can log events with it.
     */
    Context context;
    /**
     * Category sent with the request; it stays 0 until setCategoryId is called.
     */
    private int categoryId;
    private FeedItem feedItem;
    private ListView listView;
    private View okButton;
    private View cancelButton;
    private ReasonAdapter adapter;
    /**
     * Set by submit; cleared by cancel, by a new item and by each repopulation.
     * DislikeDismissListener reads it on dismiss.
     */
    boolean submitted = false;

    public FeedPopupView(Context context) {
        super(context, R.style.dislike_dialog);
        this.context = context;
    }

    private void populateReasons() {
        // Clearing both the rows and the selection keeps ticks from an earlier item out of the
        // next request.
        adapter.clear();
        adapter.clearSelectedReasons();
        if (feedItem != null) {
            for (DislikeReason reason : feedItem.getDislikeReasons()) {
                adapter.add(reason);
            }
        }

        adapter.notifyDataSetChanged();

        submitted = false;
    }

    final void submit() {
        // Set before dismiss so the dismiss listener sees it and does not log a cancel.
        submitted = true;
        if (feedItem != null) {
            // A copy of the selection; when it is empty, the event is logged as
            // dislike_without_reason.
            List<DislikeReason> reasons = adapter.getSelectedReasons();
            DislikeRequest r = new DislikeRequest(
                 categoryId,
                 feedItem.essay.remoteId,
                 reasons
            );
            r.send();
            EventLogger.onEvent(context, "dislike", reasons.isEmpty() ? "dislike_without_reason" : "dislike_with_reason", feedItem.essay.remoteId, 0L);

            // Posts the disliked item on the EventBus so that subscribers can act on it.
            EventBus.getDefault().post(new RefHolderAction(feedItem));
        }
        dismiss();
    }

    public void cancelDislike() {
        submitted = false;
        dismiss();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setFeedItem(FeedItem feedItem) {
        // An item without an essay is ignored and the previous item is kept, since submit reads
        // essay.remoteId.
        if (feedItem != null && feedItem.essay != null) {
            this.feedItem = feedItem;
            submitted = false;
            // The adapter is null before onCreate; in that case the reasons load when onCreate
            // runs.
            if (adapter != null) {
                populateReasons();
            }
        }
    }

    /**
     * Reasons are loaded here when the dialog is first created, and again when the item changes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_dislike);

        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(new DislikeDismissListener(this));

        listView = (ListView) findViewById(R.id.list);
        okButton = findViewById(R.id.ok_btn);
        cancelButton = findViewById(R.id.cancel_btn);

        adapter = new ReasonAdapter(context);
        listView.setAdapter(adapter);
        cancelButton.setOnClickListener(new DislikeCancelClickListener(this));
        okButton.setOnClickListener(new DislikeSubmitClickListener(this));

        populateReasons();
    }

    static final class ReasonAdapter extends ArrayAdapter<DislikeReason> {

        private Context context;
        /**
         * Reasons ticked by the user, matched by DislikeReason's equals and hashCode, and cleared
         * on each repopulation.
         */
        final Set<DislikeReason> selectedReasons = new HashSet<DislikeReason>();

        public ReasonAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        public List<DislikeReason> getSelectedReasons() {
            // Returns a copy, so later ticks do not change a list that has already been handed
            // out.
            return new ArrayList<DislikeReason>(selectedReasons);
        }

        public void clearSelectedReasons() {
            selectedReasons.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReasonViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dislike_dialog, null);
                holder = new ReasonViewHolder();
                holder.selectButton = convertView.findViewById(R.id.select_btn);
                holder.reasonText = (TextView) convertView.findViewById(R.id.reason_tv);
                convertView.setTag(holder);
            } else {
                holder = (ReasonViewHolder) convertView.getTag();
            }

            DislikeReason reason = getItem(position);
            if (reason != null) {
                holder.reasonText.setText(reason.reasonText);

                View btn = holder.selectButton;
                // A recycled row keeps its old tick, so it is set from selectedReasons.
                btn.setSelected(selectedReasons.contains(reason));
                // A new listener on each bind ties the row's click to the reason it shows now,
                // even in a recycled row.
                convertView.setOnClickListener(new ReasonSelectClickListener(this, btn, reason));
            }

            return convertView;
        }
    }

    private static final class ReasonViewHolder {
        TextView reasonText;
        View selectButton;
    }
}
