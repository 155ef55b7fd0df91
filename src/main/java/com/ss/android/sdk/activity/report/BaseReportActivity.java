/*
 * Base screen for reporting an item with a reason. initViews sets up the title bar with a disabled
 * commit button. It reads the item id and a JSON list of options from the intent, copies any
 * report options preloaded in settings and then clears them there, and starts ReasonLoaderThread
 * to parse the JSON off the main thread. The thread returns its ReasonItem list through the
 * WeakHandler as message 1000, or sends 1001 if parsing throws. Reason rows are tagged with
 * ReasonViewHolder, and selectItem keeps at most one row selected.
 */
package com.ss.android.sdk.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ItemContainer;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseReportActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback {

    /**
     * Default report type codes, paired by index with reasonTitleIds. Both arrays have six entries
     * and must keep the same length and order.
     */
    public static final int[] reasonValues = new int[] {
            23, 22, 21, 20, 24, 0
    };

    public static final int[] reasonTitleIds = new int[] {
            R.string.default_report_item_ad,
            R.string.default_report_item_sexy,
            R.string.default_report_item_fake,
            R.string.default_report_item_old,
            R.string.default_report_item_copy,
            R.string.default_report_item_other
    };

    protected View.OnClickListener itemClickListener;

    /**
     * Builds one ReasonItem per title id and takes its type from the same index of typeValues. The
     * length of titleIds sets the count, so a shorter typeValues throws
     * ArrayIndexOutOfBoundsException. Example: passing reasonTitleIds and reasonValues gives six
     * items, the first with the ad title and type 23. Unlike the JSON path, this method does not
     * filter items with isValid.
     */
    public static List<ReasonItem> buildReasonItems(
            Context context, int[] titleIds, int[] typeValues) {

        int n = titleIds.length;
        List<ReasonItem> items = new ArrayList<ReasonItem>();
        for (int i = 0; i < n; ++i) {
            ReasonItem w = new ReasonItem();
            w.text = context.getString(titleIds[i]);
            w.type = typeValues[i];
            items.add(w);
        }
        return items;
    }

    /**
     * Tag stored on each reason row view. selectItem reads the row, its label and its value from
     * this tag.
     */
    private static class ReasonViewHolder {
        public int value;
        public View itemView;
        public TextView labelView;
    }

    /**
     * Wrapper that carries the parsed list in Message.obj of message 1000.
     */
    private static class ReasonListHolder {
        List<ReasonItem> items;
    }

    private static class ReasonLoaderThread extends Thread {
        private WeakHandler handler;
        private String json;

        public ReasonLoaderThread(WeakHandler handler, String json) {
            this.handler = handler;
            this.json = json;
        }

        @Override
        public void run() {
            try {
                // A malformed JSON string throws here and produces message 1001. A well-formed
                // array produces message 1000, even when it is empty or every entry is filtered
                // out.
                JSONArray jReasons = new JSONArray(this.json);
                int n = jReasons.length();
                List<ReasonItem> items = new ArrayList<ReasonItem>();
                for (int i = 0; i < n; ++i) {
                    JSONObject d = jReasons.getJSONObject(i);
                    ReasonItem w = new ReasonItem();
                    // Missing keys fall back to optString and optInt defaults. Example:
                    // {"text":"Spam","type":-1} is dropped by isValid because its type is
                    // negative.
                    w.text = d.optString("text");
                    w.type = d.optInt("type");
                    if (w.isValid()) {
                        items.add(w);
                    }
                }

                ReasonListHolder holder = new ReasonListHolder();
                holder.items = items;

                Message msg = handler.obtainMessage(1000);
                msg.obj = holder;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                Message msg = handler.obtainMessage(1001);
                handler.sendMessage(msg);
            }
        }
    }

    protected EditText contentEdit;

    /**
     * WeakHandler that uses this activity as its callback. ReasonLoaderThread posts its result
     * through it.
     */
    private WeakHandler handler = new WeakHandler(this);

    private View contentLayout;
    private View progressBar;

    /**
     * Row views that selectItem walks to clear the previous selection. Rows whose tag is not a
     * ReasonViewHolder are skipped.
     */
    private ItemContainer<View> itemViews;
    private List<ReasonItem> reasonItems = new ArrayList<ReasonItem>();

    protected long itemId;
    /**
     * Value of the most recently selected row. It remains 0 until a row is selected.
     */
    protected int selectedValue;

    /**
     * A view without a ReasonViewHolder tag is ignored and leaves the current selection unchanged.
     * Otherwise every row is deselected before the tapped row and its label are selected.
     */
    protected void selectItem(View view) {
        Object tag = view.getTag();
        if (tag instanceof ReasonViewHolder) {
            for (View itemView : this.itemViews) {
                Object itemTag = itemView.getTag();
                if (itemTag instanceof ReasonViewHolder) {
                    ReasonViewHolder holder = (ReasonViewHolder)itemTag;
                    holder.itemView.setSelected(false);
                    holder.labelView.setSelected(false);
                }
            }

            ReasonViewHolder holder = (ReasonViewHolder)tag;
            holder.itemView.setSelected(true);
            holder.labelView.setSelected(true);
            selectedValue = holder.value;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(R.string.title_report);
        rightText.setText(R.string.label_commit);
        rightText.setVisibility(View.VISIBLE);
        // itemClickListener is read at this point, so it must be assigned before initViews runs.
        // The commit button starts disabled.
        rightText.setOnClickListener(itemClickListener);
        rightText.setEnabled(false);

        this.contentLayout = findViewById(R.id.content_layout);
        this.progressBar = findViewById(R.id.progressbar);

        this.contentEdit = (EditText)findViewById(R.id.content);

        String json = "";
        Intent intent = getIntent();
        if (intent != null) {
            // itemId stays 0 when the extra is missing or there is no intent. Without an intent,
            // json keeps its initial value.
            itemId = intent.getLongExtra("bundle_item_id", 0L);
            json = intent.getStringExtra("report_options_json");
        }

        // The preloaded options are copied, then setReportOptionList(null) is called, so the
        // settings list is handed over only once.
        List<ReasonItem> data = settings.getReportOptions();
        if (data != null) {
            this.reasonItems.addAll(data);
        }
        settings.setReportOptionList(null);

        // A new parsing thread starts on every call to initViews, and its result arrives later
        // through handler.
        new ReasonLoaderThread(handler, json).start();
    }

    @Override
    protected int getTitleBarMode() {
        return 2;
    }

    public static class ReasonItem {

        public String text;
        public int type;

        /**
         * An item is valid when its text is non-empty and its type is non-negative. Example: type
         * 0 with text passes, and type -1 fails.
         */
        public boolean isValid() {
            return !StringUtils.isEmpty(text) && type >= 0;
        }
    }
}
