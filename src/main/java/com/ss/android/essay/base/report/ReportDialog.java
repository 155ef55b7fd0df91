/*
 * Shows a dialog of report choices at the bottom of the screen at full width, and turns each click
 * into an integer code for the caller. onCreate inflates the layout and binds one small listener
 * class per view. Six of these listeners read reportListener at click time and pass it a fixed
 * code from 9 to 14, while the cancel view just cancels the dialog. Because the field is read at
 * click time, the listener may be set before or after the dialog is shown.
 */
package com.ss.android.essay.base.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ss.android.essay.base.R;

/**
 * 举报对话框
 *
 */
public class ReportDialog extends Dialog {	
	public static interface OnReportListener {
		public void onReport(int type);
	}	
	
	private View fakeView;
	private View copyView;
	private View oldView;
	private View sexyView;
	private View trashView;
	private View otherView;
	private View cancelView;
	
	/**
	 * Package-private so the listener classes can read it; while it is null, every report click is
	 * ignored.
	 */
	OnReportListener reportListener;
	
	public ReportDialog(Context context) {
		super(context, R.style.report_dialog);
	}
	
	public void setReportListener(OnReportListener listener) {
		this.reportListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		cancelView = findViewById(R.id.cancel);
		cancelView.setOnClickListener(new CancelClickListener(this));
		
		trashView = findViewById(R.id.trash);
		trashView.setOnClickListener(new TrashClickListener(this));
		
		sexyView = findViewById(R.id.sexy);
		sexyView.setOnClickListener(new SexyClickListener(this));
		
		oldView = findViewById(R.id.old);
		oldView.setOnClickListener(new OldClickListener(this));
		
		fakeView = findViewById(R.id.fake);
		fakeView.setOnClickListener(new FakeClickListener(this));
		
		copyView = findViewById(R.id.copy);
		copyView.setOnClickListener(new CopyClickListener(this));
		
		otherView = findViewById(R.id.other);
		otherView.setOnClickListener(new OtherClickListener(this));
	}

}
