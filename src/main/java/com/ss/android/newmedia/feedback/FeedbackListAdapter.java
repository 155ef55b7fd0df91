/*
 * Keeps one flat rows list, rebuilt by setItems, and builds row views in code: a gray
 * relative-time line above the message text. Each row is aligned by its item type. As a Lifecycle,
 * it asks the owning fragment to refresh when resumed.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback thread as a list: the extra items (notes from the app) first, then the messages,
 * the user's on the right and the staff's on the left.
 */
public class FeedbackListAdapter extends BaseAdapter implements Lifecycle {
    private final Context context;
    private final FeedbackFragment fragment;
    private final List<FeedbackItem> rows = new ArrayList<FeedbackItem>();

    public FeedbackListAdapter(Context context, FeedbackFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<FeedbackItem> items, List<FeedbackItem> extraItems) {
        // Replaces all rows; null lists are skipped, so setItems(null, null) empties the list.
        rows.clear();
        if (extraItems != null) {
            rows.addAll(extraItems);
        }
        if (items != null) {
            rows.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its message when rows
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a LinearLayout built here is reused; its child 0 is the time and child 1 the text.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 10 dp in pixels; for example density 2.0 gives 20 px on each side.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView time = new TextView(context);
            time.setTextColor(Color.GRAY);
            row.addView(time);
            row.addView(new TextView(context));
        }
        FeedbackItem item = rows.get(position);
        // Any type other than 1 counts as the user's and goes right.
        row.setGravity(item.type == 1 ? Gravity.LEFT : Gravity.RIGHT);
        TextView time = (TextView) row.getChildAt(0);
        // Seconds times 1000 gives milliseconds; a timestamp of 0 or less shows no time.
        time.setText(item.timestamp > 0 ? DateUtils.getRelativeTimeSpanString(item.timestamp * 1000L) : "");
        ((TextView) row.getChildAt(1)).setText(item.content);
        return row;
    }

    @Override
    public void onResume() {
        // rows coming back from the submit screen are fetched by the fragment
        if (fragment != null) {
            // The fragment may be null, in which case resuming does nothing.
            fragment.requestRefreshOnResume();
        }
    }
}
