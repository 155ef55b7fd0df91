/*
 * Forwards swipe-to-refresh gestures to the owning ProfileCommentFragment's triggerRefresh, which
 * decides whether a refresh actually starts.
 */
package com.ss.android.essay.base.message;

import android.support.v4.widget.SwipeRefreshLayout;

class ProfileRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener
{
  final ProfileCommentFragment profileFragment;

  ProfileRefreshListener(ProfileCommentFragment profileFragment)
  {
    this.profileFragment = profileFragment;
  }

  @Override
  public void onRefresh()
  {
    this.profileFragment.triggerRefresh();
  }
}
