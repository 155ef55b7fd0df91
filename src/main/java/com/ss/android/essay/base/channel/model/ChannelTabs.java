/*
 * Request flags and result state for one tab load, read and written by ChannelTabsTask.
 */
package com.ss.android.essay.base.channel.model;

import java.util.List;

public class ChannelTabs {
    public boolean localOnly;
    public String etag;
    public boolean notModified;
    public List<ChannelTab> tabs;
}
