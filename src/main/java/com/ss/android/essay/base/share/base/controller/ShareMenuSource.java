/*
 * Defines what a share menu provides: the action-grid items to show, and whether a given channel
 * is supported.
 */
package com.ss.android.essay.base.share.base.controller;

import com.ss.android.essay.base.share.base.ui.ActionGridAdapter;
import com.ss.android.share.interfaces.channel.ShareChannelType;

import java.util.List;

public interface ShareMenuSource {

    public List<ActionGridAdapter.ActionItem> getMenuItems();

    public boolean supports(ShareChannelType shareType);
}
