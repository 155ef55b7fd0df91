/*
 * Two switches for sharing and joining an activity, both on unless a caller turns them off.
 */
package com.ss.android.essay.base.activity.model;

public class ActivityOptions {

    public boolean shareEnabled = true;
    public boolean joinEnabled = true;
}
