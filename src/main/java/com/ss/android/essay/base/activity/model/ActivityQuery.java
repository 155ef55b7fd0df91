/*
 * Carries one activity list request and its result to and from ActivityQueryThread: the time
 * arguments, count and useLocal go in, and the thread fills activities, the result times, hasMore,
 * fromLocal and errorCode.
 */
package com.ss.android.essay.base.activity.model;

import java.util.List;

public class ActivityQuery {

    public long maxTimeArg;
    public long minTimeArg;

    public long resultMinTime;
    public long resultMaxTime;

    public int count;

    public boolean hasMore;
    public boolean refreshing;
    public boolean fromLocal;
    public boolean pending;
    public boolean useLocal;
    public long lastUpdateTime;
    public ActivityItem activity;
    public List<ActivityItem> activities;
    public int errorCode;
}
