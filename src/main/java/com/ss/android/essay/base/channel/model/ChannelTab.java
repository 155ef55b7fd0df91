/*
 * Plain value holding one tab as parsed by ChannelTabsTask: its type, display name, list id, url
 * and event name.
 */
package com.ss.android.essay.base.channel.model;

public class ChannelTab {
    public int listId;
    public String name;
    public String umengEvent;
    public String url;
    public int type;

    public ChannelTab(int type, String name, int listId, String url, String umengEvent) {
        this.type = type;
        this.name = name;
        this.listId = listId;
        this.url = url;
        this.umengEvent = umengEvent;
    }
}
