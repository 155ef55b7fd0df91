/*
 * Shows a pull-to-refresh list of activities, loaded in pages of 30 through ActivityManager2 and
 * merged in by handleQueryResult when ActivityQueryListener reports a finished query. Loads start
 * from onResume, from the parent tab's addListener and notifyChanged calls, from a pull gesture
 * (RefreshListener) and from scrolling to the end (ScrollListener via loadMore). The loading flag
 * blocks overlapping queries. loadData sets it, and it is cleared when a result arrives or the
 * view state is restored. Results go into items, which ItemClickListener indexes by list position.
 * updateEmptyView keeps the empty view and the parent tab's refresh animation in step with
 * loading.
 */
package com.ss.android.essay.base.activity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ActivityListUtils;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.adapter.ActivityAdapter;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.activity.model.ActivityOptions;
import com.ss.android.essay.base.activity.model.ActivityQuery;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.ItemChangeListener;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityListFragment extends BaseFragment implements ItemChangeListener
{
	/**
	 * Its shareEnabled and joinEnabled flags hold the hasMore value of the last local and the last
	 * network result. loadData and loadMore read them to decide whether another page may be
	 * fetched.
	 */
	private ActivityOptions options;
	/**
	 * True while a query is out. ScrollListener also reads it, so scrolling cannot start a second
	 * load.
	 */
	boolean loading;
	
	private PullToRefreshListView refreshListView;
	ListView listView;
	
	protected TextView noticeView;
	protected Runnable hideNoticeRunnable = new HideNoticeRunnable(this);
	
	private View listErrorLayout;
	private TextView listErrorTip;
	private View listErrorBtn;
	
	private TextView emptyListView;
	
	private ActivityAdapter adapter;
	/**
	 * Rows in display order; ItemClickListener reads them by list position.
	 */
	List<ActivityItem> items;
	
	private ActivityManager2 activityManager;
	
	private AppData appData;
	
	public ActivityListFragment()
	{
		items = new ArrayList<ActivityItem>();
		options = new ActivityOptions();
	}
	
	private ActivityManager2.QueryListener queryListener = new ActivityQueryListener(this);
	
	// Merges a finished query into the list and updates the notice and empty views.
	void handleQueryResult(ActivityQuery result)
	{
		// Results that arrive while the fragment is inactive are dropped, with loading cleared so
		// that onResume loads again.
		loading = false;
		if (!isActive())
			return;
		if (result == null)
			return;
		// The merge runs only when the query's pending flag is set; otherwise its errorCode is
		// turned into a notice.
		boolean success = result.pending;
		refreshListView.onRefreshComplete();
		boolean isRefreshing = result.refreshing;
		if (result.fromLocal)
		{
			// Local results update shareEnabled and network results update joinEnabled, so each
			// source keeps its own record of whether more pages exist.
			options.shareEnabled = result.hasMore;
		}
		else
		{
			options.joinEnabled = result.hasMore;
		}
		if (success)
		{
			ArrayList<ActivityItem> newList = new ArrayList<ActivityItem>();
			List<ActivityItem> avoidList = result.activities;
			ActivityItem favourite = result.activity;
			// mergeLists gives the fetched entries to add. When it gives none, the list is left as
			// it is and only a notice is shown.
			List<ActivityItem> dupList = ActivityListUtils.mergeLists(items, avoidList);
			if (dupList.isEmpty())
			{
				showNotice(getActivity().getString(R.string.activity_item_no_new_data));
			}
			else 
			{
				// A refresh puts the new entries first and keeps the old ones only when hasMore is
				// false. With items [A, B] and new [C, D], hasMore true gives [C, D] and hasMore
				// false gives [C, D, A, B]. A page load appends instead, giving [A, B, C, D].
				if(isRefreshing)
				{
					newList.addAll(dupList);
					if (!result.hasMore)
					{
						newList.addAll(items);
					}
					items.clear();
					items.addAll(newList);
				}
				else 
				{
					newList.addAll(items);
					newList.addAll(dupList);
					items.clear();
					items.addAll(newList);
				}
				
				ActivityListUtils.removeHidden(items);
				// Any entry whose remoteId matches the result's activity is taken out of this
				// list.
				if (!items.isEmpty() && favourite != null)
				{
					Iterator<ActivityItem> iter = items.iterator();
					while(iter.hasNext())
					{
						ActivityItem item = iter.next();
						if (favourite.remoteId == item.remoteId)
						{
							iter.remove();
						}
					}
				}
				adapter.notifyDataSetChanged();
				onItemsChanged();
			}
		}
		else
		{
			showNotice(getString(UrlUtils.getErrorMessageRes(result.errorCode)));
			refreshListView.onRefreshComplete();
		}
		// When the network is up, a result from local storage is followed by a network refresh.
		// Only otherwise is the empty view updated here.
		if (NetworkUtils.isNetworkAvailable(getActivity()) && result.fromLocal)
			refresh(true);
		else
			updateEmptyView(success);
	}
	
	/**
	 * Shows the text for 3000 ms, after which hideNoticeRunnable hides it. Does nothing once the
	 * fragment is inactive.
	 */
	private void showNotice(String notice)
	{
		if (isActive() && noticeView != null)
		{
			noticeView.setText(notice);
			noticeView.setVisibility(View.VISIBLE);
			noticeView.postDelayed(hideNoticeRunnable, 3000L);
		}
	}

	void loadData(boolean isRefresh)
	{
		if (loading)
			return;
		emptyListView.setVisibility(View.GONE);
		
		boolean localEnabled = false;
		// Offline, a refresh goes ahead only when the list is empty and shareEnabled is set, and a
		// page load only when shareEnabled is set. Either way the query is then served locally.
		if (!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			if (isRefresh)
			{
				if (items.isEmpty() && !options.shareEnabled || (!items.isEmpty()))
				{
					showNotice(getString(R.string.ss_error_no_connections));
					updateEmptyView(false);
					refreshListView.onRefreshComplete();
					return;
				}
				
			} else if (!options.shareEnabled)
			{
				return;
			}
			localEnabled = true;
		}
		// Online, the local store is still used for the first page when the list is empty and
		// shareEnabled is set.
		localEnabled |= items.isEmpty() && options.shareEnabled;
		
		long maxTime = 0L;
		// A refresh leaves maxTime at 0, while a page load passes the startTime of the last row.
		if (isRefresh)
		{
			if (!items.isEmpty())
			{
				long minTime = items.get(0).startTime;
			}
		}
		else
		{
			if (!items.isEmpty())
			{
				maxTime = items.get(items.size() - 1).startTime;;
			}
		}
		loading = true;
		ActivityQuery query = new ActivityQuery();
		query.minTimeArg = 0L;
		query.maxTimeArg = maxTime;
		query.count = 30;
		query.useLocal = localEnabled;
		query.refreshing = isRefresh;
		// loading takes the manager's return value. When that is false, the guard at the top does
		// not block later loads.
		loading = activityManager.loadQueryWithListener(query, queryListener);
		updateEmptyView(false);
	}
	
	private void refresh(boolean withIndicator)
	{
		// A refresh asked for during a load only shows a busy notice.
		if (loading)
		{
			showNotice(getString(R.string.downloading_in_progress));
		}
		else 
		{
			if (withIndicator)
			{
				if (!refreshListView.isRefreshing())
				{
					refreshListView.setRefreshing();
				}
				listView.setSelection(0);
			}
			else 
			{
				refreshListView.onRefreshComplete();
			}
			loadData(true);
		}
	}
	
	private void updateEmptyView(boolean success)
	{
		Fragment parentFragment = getParentFragment();
		// The parent tab's refresh view animates while loading is set.
		if (parentFragment instanceof ActivityTabFragment)
		{
			((ActivityTabFragment)parentFragment).setRefreshing(loading);
		}
		
		if (!loading)
		{
			refreshListView.onRefreshComplete();
			if (items.isEmpty())
			{
				emptyListView.setVisibility(View.VISIBLE);
				emptyListView.setText(null);
				if (success)
				{
					if (appData.isNightMode())
					{
						emptyListView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_empty_list_night, 0, 0);
					}
					else 
					{
						emptyListView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_empty_list, 0, 0);
					}
					emptyListView.setText(R.string.no_activity);
				}
				else
				{
					if (appData.isNightMode())
					{
						emptyListView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout_night, 0, 0);
					}
					else 
					{
						emptyListView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout, 0, 0);
					}
				}
			}
			else
			{
				emptyListView.setVisibility(View.GONE);
			}
		} 
		else
		{
			emptyListView.setVisibility(View.GONE);
		}
	}
	
	final void loadMore()
	{
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			if (!options.joinEnabled)
				return;
		} 
		else
		{
			if (!options.shareEnabled)
				return;
		}
		loadData(false);
	}
	
	private void onItemsChanged()
	{
		return;
	}
	
	@Override
	public void addListener(ItemChangeListener listener)
	{
		if (items.isEmpty())
		{
			// Showing this tab loads the first page only when nothing is listed yet.
			loadData(true);
		}
	}

	@Override
	public void removeListener(ItemChangeListener listener)
	{
		return;
	}

	@Override
	public void notifyChanged()
	{
		refresh(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.d("xxxxxx", "onViewStateRestored called");
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		appData = AppData.initAdSdkIfNeeded();
		activityManager = ActivityManager2.getInstance(activity);
		adapter = new ActivityAdapter(activity);
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.d("xxxxxx", "onCreateView called");
		View view = inflater.inflate(R.layout.activity_fragment, container, false);
		refreshListView = (PullToRefreshListView)view.findViewById(R.id.listview);
		listView = refreshListView.getRefreshableView();
		listView.setScrollingCacheEnabled(false);
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
		noticeView = (TextView) view.findViewById(R.id.empty_notify_view);
		noticeView.setOnClickListener(new NoticeClickListener(this));
		listErrorLayout = view.findViewById(R.id.list_error_layout);
		listErrorTip = (TextView) view.findViewById(R.id.list_error_tip);
		listErrorBtn = view.findViewById(R.id.list_error_btn);
		emptyListView = (TextView) view.findViewById(R.id.empty_list);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (!loading && items.isEmpty())
		{
			loadData(true);
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Logger.d("ActivityFragment", "onViewStateRestored called");
		ActivityManager2.getInstance(getActivity()).reset();
		loading = false;
		if (refreshListView.isRefreshing())
		{
			refreshListView.onRefreshComplete();
		}
	}
}
