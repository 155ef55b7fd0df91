/*
 * Shows the selected activity's header and its feed as the first tab, in time order (orderType 1)
 * or hot order (orderType 2), chosen through OrderClickListener. The fragment registers itself
 * with ActivityManager2 as the selection listener. It stays invisible until onSelected delivers an
 * item, which sets activityId and rebinds the header. While no activity is known (activityId 0),
 * showing or refreshing the tab sets pendingLoad, which canLoadMore reports and onSelected clears.
 */
package com.ss.android.essay.base.activity.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.ItemChangeListener;

public class NewActivityFragment extends AbsActivityDetailFragment implements ActivityManager2.SelectionListener, ItemChangeListener
{
	TextView timeOrderView;
	TextView hotOrderView;
	private boolean pendingLoad = false;
	
	private View.OnClickListener orderClickListener = new OrderClickListener(this);
	
	@Override
	protected View createHeaderView(LayoutInflater inflater)
	{
		// The header's views go into fields shared with the base class, and both order buttons
		// share one listener.
		View headerView = inflater.inflate(R.layout.new_activity_header, listView, false);
		banner = (SimpleDraweeView) headerView.findViewById(R.id.activity_img);
		joinCount = (TextView) headerView.findViewById(R.id.join_num);
		deadline = (TextView) headerView.findViewById(R.id.dead_line);
		creator = (TextView) headerView.findViewById(R.id.creat_user);
		content = (TextView) headerView.findViewById(R.id.activity_content);
		joinButton = headerView.findViewById(R.id.join);
		shareButton = headerView.findViewById(R.id.share);
		timeOrderView = (TextView) headerView.findViewById(R.id.time_order);
		hotOrderView = (TextView) headerView.findViewById(R.id.hot_order);
		timeOrderView.setOnClickListener(orderClickListener);
		hotOrderView.setOnClickListener(orderClickListener);
		return headerView;
	}
	
	@Override
	protected void initViews(View view, LayoutInflater inflater)
	{
		super.initViews(view, inflater);
		// The list stays hidden until onSelected receives an item.
		listView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onSelected(ActivityItem item)
	{
		if (!isActive())
			return;
		pendingLoad = false;
		dataLoading = false;
		// A null selection only updates the empty state. A different activity clears the items
		// for the previous one.
		if (item == null)
		{
			updateEmptyState(false);
		}
		else
		{
			if (activityId != item.remoteId)
			{
				activityId = item.remoteId;
				items.clear();
			}
			bindActivity();
			onVisible();
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void addListener(ItemChangeListener listener)
	{
		// While no activity is known, showing the tab starts a refresh with pendingLoad set.
		if (0L == activityId)
		{
			pendingLoad = true;
			refreshFeed(true);
		}
	}
	
	@Override
	protected boolean canLoadMore()
	{
		return pendingLoad; 
	}

	@Override
	public void removeListener(ItemChangeListener listener)
	{
		// Leaving the tab tells the adapter the list is idle. Nothing happens before the views
		// exist.
		if (adapter != null && listView != null)
		{
			adapter.onListIdle(listView);
		}
	}

	@Override
	public void notifyChanged()
	{
		if (0L == activityId)
		{
			pendingLoad = true;
		}
		refreshFeed(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The selection listener is set before the base class's setup runs.
		ActivityManager2.getInstance(getActivity()).setSelectionListener(this);
		super.onActivityCreated(savedInstanceState);
		
		// The order button that matches the current orderType is marked selected; any other value
		// leaves both buttons as they are.
		if (orderType == 1)
		{
			timeOrderView.setSelected(true);
			hotOrderView.setSelected(false);
		}
		else if (orderType == 2)
		{
			hotOrderView.setSelected(true);
			timeOrderView.setSelected(false);
		}
	}
}
