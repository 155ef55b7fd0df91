/*
 * Pages through image paths passed as arguments, lets the user toggle which stay selected, and
 * returns the kept paths as the activity result. readArguments starts with every path selected and
 * caps the selection at the list size. The toolbar, tap, page and chooser listeners call back into
 * the package-level methods. onCreateView must bind the pager and counter before onActivityCreated
 * fills them, and the image loader follows the fragment's resume, stop and view destruction.
 */
package com.ss.android.essay.base.publish.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.lib.media.chooser.ChooserManager;
import com.ss.android.essay.lib.media.chooser.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MediaPreviewFragment extends BaseFragment {
	private ArrayList<String> previewList;
	private int entryIndex;
	private int maxSelect;

	private SSViewPager viewPager;
	private View titleBar;
	private View backView;
	private View opBar;
	private View selectedStatus;
	private View selectFinish;
	private ImageLoader imageLoader;

	/**
	 * Being a set, it holds a path listed twice only once: three paths with one repeated show 2/3
	 * from the start.
	 */
	private final Set<String> selectedSet = new HashSet<String>(9);

	private View.OnClickListener clickListener = new ToolbarClickListener(this);
	private GestureDetector.SimpleOnGestureListener gestureListener = new TapGestureListener(this);
	private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
	private ChooserManager.ChooserRefreshListener chooserListener = new ChooserRefreshHandler(this);

	/**
	 * Refreshes the counter and the selection indicator for the given path; called on each toggle
	 * and for the entry page.
	 */
	void updateSelection(String path) {
		selectNum.setText(selectionText());
		selectedStatus.setSelected(selectedSet.contains(path));
	}

	/**
	 * Returns false when there are no arguments or the path list is missing or empty, which makes
	 * onActivityCreated cancel; a missing entry index reads as 0.
	 */
	private boolean readArguments() {
		Bundle arguments = getArguments();
		if (null == arguments) {
			return false;
		}

		entryIndex = arguments.getInt("entry_index");
		previewList = arguments.getStringArrayList("preview_data");
		if (null == previewList || previewList.isEmpty()) {
			return false;
		}

		maxSelect = previewList.size();

		selectedSet.clear();
		selectedSet.addAll(previewList);
		return true;
	}

	/**
	 * Walks previewList rather than the set, so the returned paths keep their original order under
	 * the same preview_data key.
	 */
	final void finishWithSelection() {
		Activity activity = getActivity();
		if (null != activity) {
			Intent dataIntent = new Intent();
			ArrayList<String> selectedList = new ArrayList<String>();
			for (String item : previewList) {
				if (selectedSet.contains(item)) {
					selectedList.add(item);
				}
			}
			dataIntent.putStringArrayListExtra("preview_data", selectedList);
			activity.setResult(Activity.RESULT_OK, dataIntent);
			activity.finish();
		}
	}

	/**
	 * Example with three paths all selected: toggling the current page drops the count to 2/3, and
	 * toggling again restores 3/3.
	 */
	final void toggleCurrent() {
		String item = adapter.getPath(viewPager.getCurrentItem());
		if (selectedSet.contains(item)) {
			selectedSet.remove(item);
		} else if (selectedSet.size() >= maxSelect) {
			ViewUtils.showToast(getActivity(),
					getString(R.string.media_choose_select_limit_error,
							maxSelect));
		} else {
			selectedSet.add(item);
		}
		updateSelection(item);
	}

	final String selectionText() {
		return selectedSet.size() + "/" + maxSelect;
	}

	/**
	 * Finishes the host activity with RESULT_CANCELED and no data intent.
	 */
	final void cancel() {
		Activity activity = getActivity();
		if (null != activity) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	final void toggleBars() {
		// Both bars follow the title bar's current state, so they always show and hide together.
		boolean opVisible = titleBar.getVisibility() == View.VISIBLE;
		titleBar.setVisibility(opVisible ? View.GONE : View.VISIBLE);
		opBar.setVisibility(opVisible ? View.GONE : View.VISIBLE);
	}

	/*
	 * Life Cycles
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (readArguments()) {
			// maxMemory is in bytes, so this is kilobytes and the loader gets an eighth of it: a
			// 256 MB heap gives 32768.
			int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// The screen width is passed for both of the loader's size arguments.
			int extent = getResources().getDisplayMetrics().widthPixels;
			imageLoader = new ImageLoader(getActivity(), new ImageCache(),
					memoryClass / 8, 24, 6, extent, extent);
			adapter = new ImagePagerAdapter(previewList, imageLoader);
			viewPager.setAdapter(adapter);
			// Selecting the entry page first keeps the counter and indicator in step with the page
			// shown.
			viewPager.setCurrentItem(entryIndex);
			updateSelection(previewList.get(entryIndex));
		} else {
			cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_chooser_preview_fragment,
				null);
		viewPager = (SSViewPager) view.findViewById(R.id.viewpager);
		titleBar = view.findViewById(R.id.title_bar);
		backView = view.findViewById(R.id.back_view);
		selectedStatus = view.findViewById(R.id.selected_status);
		opBar = view.findViewById(R.id.op_bar);
		selectFinish = view.findViewById(R.id.select_finish);
		selectNum = (TextView) view.findViewById(R.id.select_num);

		viewPager.setOnPageChangeListener(pageListener);
		backView.setOnClickListener(clickListener);
		selectedStatus.setOnClickListener(clickListener);
		selectFinish.setOnClickListener(clickListener);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// imageLoader stays null when the arguments were invalid, so every lifecycle hook checks
		// it.
		if (imageLoader != null) {
			imageLoader.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imageLoader != null) {
			imageLoader.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (imageLoader != null) {
			imageLoader.onStop();
		}
	}

	ImagePagerAdapter adapter;
	TextView selectNum;
}
