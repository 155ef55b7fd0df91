/*
 * Report screen where the user picks one reason, optionally types text, and sends the report on a
 * background thread. initViews reads the target id, type and source from the intent and loads the
 * reason list for that type from settings. It makes sure a type 0 reason exists and lays the
 * reasons out two per table row. Tapping a reason selects it alone and stores its type in
 * selectedOption. Submit validates the input and picks the thread by reportType, and subclasses
 * supply the item layout.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ss.android.common.util.ItemContainer;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.report.BaseReportActivity;
import com.ss.android.sdk.app.ReportCommentThread;
import com.ss.android.sdk.app.ReportItemThread;
import com.ss.android.sdk.app.ReportUserThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * High level class for report activity.
 * Parameters:
 * 1. bundle_id -> report target id, long
 * 2. bundle_type -> report target type, int
 * 3. bundle_report_source -> report source, int
 */
public abstract class ReportActivity2 extends BaseTitleBarActivity {

	/**
	 * Tag of each reason view; optionValue is the reason's type, sent as the selected option.
	 */
	private static class ReportItemHolder {
		public int optionValue;
		public View checkBox;
		public TextView contentView;
	}

	protected int reportType;
	private long reportId;
	/**
	 * -1 means no reason chosen yet, which submitReport refuses.
	 */
	protected int selectedOption = -1;
    /**
     * Overwritten from the intent and passed only to the user-report thread.
     */
    protected int reportSource = 1;

	private EditText contentInput;
	
	private View progressBar;
	private View contentLayout;

	/**
	 * Every reason view, walked by selectItem to clear the previous selection.
	 */
	private ItemContainer<View> itemViews = new ItemContainer<View>();
	
	private List<BaseReportActivity.ReasonItem> options = new ArrayList<BaseReportActivity.ReasonItem>();

	private View.OnClickListener itemClickListener = new ClickDelegateListener(this);
	private View.OnClickListener submitClickListener = new ActivityActionClickListener(this);
	
	/**
	 * Clears the selected state on every reason view, then marks the clicked one, so one reason is
	 * selected at a time; a view without a holder tag changes nothing.
	 */
	void selectItem(View item){
		Object tag = item.getTag();
		if (tag instanceof ReportItemHolder){
			Iterator<View> it = itemViews.iterator();
			View view = null;
			while (it.hasNext()){
				view = it.next();
				Object tagObj = view.getTag();
				if (tagObj instanceof ReportItemHolder){
					((ReportItemHolder)tagObj).checkBox.setSelected(false);
					((ReportItemHolder)tagObj).contentView.setSelected(false);
				}
			}

			ReportItemHolder holder = (ReportItemHolder)tag;
			holder.checkBox.setSelected(true);
			holder.contentView.setSelected(true);
			
			selectedOption = holder.optionValue;
		}
	}
	
	private void buildOptionTable(){
		LayoutInflater inflater;
		TableLayout report_layout = (TableLayout)findViewById(R.id.report_layout);
		final int optionCount = options.size();
		if (optionCount > 0){
			inflater = LayoutInflater.from(this);
			
			TableRow row = new TableRow(this); 
			for (int i=0;i<optionCount;++i){
			  // A row is flushed before every even index except 0, giving two reasons per row:
			  // with five reasons the rows hold 2, 2 and 1.
			  if (i % 2 == 0 && i != 0){
				//新建一行,把新行加到TableLayout中.
			    report_layout.addView(row,new TableLayout.LayoutParams( 
			    		ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
			    row = new TableRow(this);
			  }

			  View view = inflater.inflate(getItemLayoutId(), null, false);
			  view.setOnClickListener(itemClickListener);
			  
			  ReportItemHolder holder = new ReportItemHolder();
			  holder.checkBox = view.findViewById(R.id.checkbox);
			  holder.contentView = (TextView)view.findViewById(R.id.report_content);

			  // Zero width with weight 1 makes the cells of a row share its width equally.
			  row.addView(view, new TableRow.LayoutParams(0,  
			        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

			  BaseReportActivity.ReasonItem item = options.get(i);   
			  holder.optionValue = item.type;
			  holder.contentView.setText(item.text);

			  view.setTag(holder);
			  
			  itemViews.add(view);
			}
			
			//如果要添加的行里面有View，就将本行加入容器
			if (row.getChildCount() > 0){
			    // The loop adds a row only when starting the next one, so the last row is added
			    // here.
			    report_layout.addView(row,new TableLayout.LayoutParams( 
			    	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
			}
		}
	}

	/**
	 * Make sure other option exists in list.
	 */
	private void ensureOtherOption(){
		BaseReportActivity.ReasonItem item;
		// Type 0 is the free-text reason; if the loaded list lacks it, one is appended with
		// default text, and submitReport then requires typed content for it.
		boolean exist = false;
		for (Iterator<BaseReportActivity.ReasonItem> it = options.iterator();it.hasNext();){
			item = it.next();
			if (item != null && item.type == 0){
				exist = true;
				break;
			}
		}
		if (!exist){
			item = new BaseReportActivity.ReasonItem();
			item.text = getString(R.string.default_report_item_other);
			item.type = 0;
			options.add(item);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		titleView.setText(R.string.title_report);
		rightText.setText(R.string.label_commit);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(submitClickListener);
		rightText.setEnabled(false);
		
		contentLayout = findViewById(R.id.content_layout);
		progressBar = findViewById(R.id.progressbar);
		contentInput = (EditText)findViewById(R.id.content);

		//Initialize bundle data.
		Intent intent = getIntent();
		if (intent != null){
			// Missing extras give id 0, type 3 and source 1; with no intent at all reportType
			// stays 0, no case matches and only the appended type 0 reason is shown.
			reportId = intent.getLongExtra("bundle_id", 0L);
			reportType = intent.getIntExtra("bundle_type", 3);
            reportSource = intent.getIntExtra("bundle_report_source", 1);
		}
		switch (reportType){
            case 1:
                options.addAll(settings.getReportUserOptionList());
                break;
		case 3:
			options.addAll(settings.getReportOptionList());
			break;
		case 2:
			options.addAll(settings.getReportCommentOptionList());
			break;
		}
		
		ensureOtherOption();
		buildOptionTable();
		// Enabled once the table is built, so a submit has reasons to choose from.
		rightText.setEnabled(true);
		
		progressBar.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Get title bar mode.
	 */
	@Override
	protected int getTitleBarMode() {
		return 2;
	}

	/**
	 * Get item view layout id; the layout holds R.id.checkbox and R.id.report_content,
	 * both selected when the item is selected.
	 */
	abstract protected int getItemLayoutId();

	protected void submitReport(){
		// Checks run in order: no reason, then empty text for type 0, then network; each failure
		// shows a toast and keeps the screen open.
		if (selectedOption == -1){
			ViewUtils.showToast(this, R.string.report_activity_toast_selected_none);
		}
		else {
			String content = contentInput.getText().toString();
			// Only the type 0 reason needs text; other reasons may be sent with an empty
			// description.
			if (selectedOption == 0 && StringUtils.isEmpty(content)){
				ViewUtils.showToast(this, R.string.report_activity_toast_none_input);
			}
			else{
				if (NetworkUtils.isNetworkAvailable(this)) {
					switch (reportType) {
					case 3:
						new ReportItemThread(this, null, selectedOption, contentInput.getText().toString(), reportId, null).start();
						break;
					case 2:
						new ReportCommentThread(this, null, reportId, selectedOption, contentInput.getText().toString()).start();
						break;
                    case 1:
                        ReportUserThread reportUserThread = new ReportUserThread(this, null, selectedOption, contentInput.getText().toString(), reportId);
                        reportUserThread.setReportSource(reportSource);
                        reportUserThread.start();
                        break;
					}
				} else {
					ViewUtils.showToast(this, R.string.ss_error_no_connections);
					return;
				}
				// The success toast and finish follow right after the thread starts, without
				// waiting for its result.
				ViewUtils.showToast(this, R.string.report_activity_toast_success);
				finish();
			}
		}
	}

}
