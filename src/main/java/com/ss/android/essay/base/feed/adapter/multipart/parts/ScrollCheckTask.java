/*
 * Runnable that EssayListAdapter.onListAttached posts with a 500 ms delay; when run it asks the
 * adapter to start the most visible video in the list it captured.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.widget.AbsListView;

class ScrollCheckTask
  implements Runnable
{
  final EssayListAdapter adapter;
  final AbsListView listView;

  ScrollCheckTask(EssayListAdapter adapter, AbsListView listView)
  {
    this.adapter = adapter;
    this.listView = listView;
  }

  @Override
  public void run()
  {
    this.adapter.playMostVisible(this.listView);
  }
}
