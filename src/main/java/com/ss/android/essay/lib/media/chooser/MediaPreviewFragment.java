/*
 * Shows a full-screen, swipeable preview of media from the shared ChooserManager, starting at a
 * given index, and lets the user toggle the current page's selection and finish. onCreateView
 * finds the views and builds the page touch listener. onActivityCreated then reads the arguments
 * and creates the image loader and pager adapter, so it needs that listener to exist already. Page
 * changes, selection refreshes, taps and button clicks come back through small listener classes
 * that call the package-private methods here. The activity ends with RESULT_OK from the finish
 * button, or with RESULT_CANCELED from back or from missing arguments.
 */
package com.ss.android.essay.lib.media.chooser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essaybase.lib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPreviewFragment extends BaseFragment {
  /**
   * When true the pager shows the current selection; otherwise it shows all items of cacheType.
   */
  private boolean viewSelectedOnly;

  private ChooserManager selection = ChooserManager.getInstance();
  private int cacheType;

  private List<ChooserItem> items;
  private int entryIndex;
  private int maxSelectCount;

  /**
   * Package-private so the page-change listener can map a position to its item.
   */
  PreviewPagerAdapter adapter;
  private ImageLoader imageLoader;

  private View.OnClickListener clickListener = new PreviewClickListener(this);

  private SSViewPager viewPager;
  private View titleBar;
  private View backView;
  private View selectedStatus;
  private View opBar;
  private View selectFinish;
  TextView selectNum;

  private GestureDetector.SimpleOnGestureListener gestureListener = new PreviewGestureListener(this);
  /**
   * Built in onCreateView and handed to the adapter in onActivityCreated, which relies on that
   * order.
   */
  private View.OnTouchListener pageTouchListener;

  private ViewPager.OnPageChangeListener pageChangeListener = new PreviewPageChangeListener(this);

  private ChooserManager.ChooserRefreshListener selectionListener = new PreviewSelectionListener(this);

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (!readArguments()) {
      cancelAndFinish();
      return;
    }
    // Maximum heap in KB; one eighth of it goes to the loader, so a 256 MB heap gives 262144 / 8 =
    // 32768.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    int width = getResources().getDisplayMetrics().widthPixels;
    imageLoader =
        new ImageLoader(getActivity(), new ImageCache(), maxMemory / 8, 24, 6, width, width);
    adapter = new PreviewPagerAdapter(items, imageLoader);
    adapter.setPageTouchListener(pageTouchListener);
    viewPager.setAdapter(adapter);
    // entryIndex must lie within the items list, or the items.get call below throws, and so does
    // an empty list.
    viewPager.setCurrentItem(entryIndex);
    updateSelectedStatus(items.get(entryIndex));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.media_chooser_preview_fragment, null);
    viewPager = (SSViewPager) root.findViewById(R.id.viewpager);
    titleBar = root.findViewById(R.id.title_bar);
    backView = root.findViewById(R.id.back_view);
    selectedStatus = root.findViewById(R.id.selected_status);
    opBar = root.findViewById(R.id.op_bar);
    selectFinish = root.findViewById(R.id.select_finish);
    selectNum = (TextView) root.findViewById(R.id.select_num);

    viewPager.setOnPageChangeListener(pageChangeListener);

    // Feeds the pages' touches to the gesture listener, which toggles the bars on a single tap.
    // The pages take every touch, so a listener on the pager itself would never see a tap.
    final GestureDetector gestureDetector = new GestureDetector(root.getContext(), gestureListener);
    pageTouchListener = new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the page's own zoom and pan handling after the
        // detector has seen it.
        return false;
      }
    };

    backView.setOnClickListener(clickListener);
    selectedStatus.setOnClickListener(clickListener);
    selectFinish.setOnClickListener(clickListener);
    return root;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The adapter does not drive the loader's lifecycle, so the fragment forwards destroy, resume
    // and stop; the null checks cover a fragment that finished before onActivityCreated created
    // the loader.
    if (imageLoader != null) {
      imageLoader.onDestroy();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (imageLoader != null) {
      imageLoader.onResume();
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Selection refreshes are observed only while the fragment is started, matching the removal in
    // onStop.
    selection.addSelectionListener(selectionListener);
  }

  @Override public void onStop() {
    super.onStop();
    if (imageLoader != null) {
      imageLoader.onStop();
    }
    selection.removeSelectionListener(selectionListener);
  }

  /**
   * Returns false only when there are no arguments; Bundle reads missing keys as 0 or false, so
   * entry index 0 and type 0 are the fallbacks.
   */
  private boolean readArguments() {
    final Bundle args = getArguments();
    if (args == null) {
      return false;
    }
    entryIndex = args.getInt("entry_index");
    viewSelectedOnly = args.getBoolean("view_selected_only");
    maxSelectCount = args.getInt("media_max_select_count");
    cacheType = args.getInt("media_cache_type");
    items = viewSelectedOnly ? selection.getSelectedItems() : selection.getItems(cacheType);
    return true;
  }

  /**
   * Logs the choose event, then ends the activity with RESULT_OK and no data intent.
   */
  final void finishWithResult() {
    final Activity parent = getActivity();
    if (parent != null) {
      final Map<String, String> extraParams = new HashMap<String, String>();
      extraParams.put("reference", "local_pic");
      EventLogger.onEvent(parent, "ac_choose_pic", extraParams, 0);
      parent.setResult(Activity.RESULT_OK);
      parent.finish();
    }
  }

  /**
   * Follows the grid's limit rule: removal always goes through, and an add past maxSelectCount
   * only shows a toast. The status is refreshed in every case, so a refused add leaves the
   * checkmark off.
   */
  final void toggleSelection() {
    final ChooserItem item = adapter.getMedia(viewPager.getCurrentItem());
    if (selection.getSelectedItems().contains(item)) {
      selection.removeSelected(item);
    } else {
      if (selection.getSelectedCount() >= maxSelectCount) {
        final String message = maxSelectCount > 1
            ? getActivity().getString(R.string.media_choose_select_limit_error, maxSelectCount)
            : getActivity().getString(R.string.media_choose_only_single);
        ViewUtils.showToast(getActivity(), message);
      } else {
        selection.addSelected(item);
      }
    }
    updateSelectedStatus(item);
  }

  /**
   * Redraws the counter and the checkmark for the given item; it is called on entry, on each page
   * change and after each toggle.
   */
  void updateSelectedStatus(ChooserItem item) {
    selectNum.setText(selectCountText());
    selectedStatus.setSelected(selection.getSelectedItems().contains(item));
  }

  /**
   * Builds the counter as selected/limit; for example 3 chosen with a limit of 9 gives 3/9.
   */
  final String selectCountText() {
    final StringBuilder builder = new StringBuilder();
    builder.append(selection.getSelectedCount());
    builder.append('/').append(maxSelectCount);
    return builder.toString();
  }

  final void cancelAndFinish() {
    final Activity parent = getActivity();
    if (parent != null) {
      parent.setResult(Activity.RESULT_CANCELED);
      parent.finish();
    }
  }

  /**
   * Both bars follow the title bar's current state, so they show and hide together.
   */
  final void toggleBars() {
    final boolean isVisible = titleBar.getVisibility() == View.VISIBLE;
    titleBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    opBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
  }
}
