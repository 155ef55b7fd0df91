package com.ss.android.newmedia.feedback;

// SKELETON
public class FeedbackListAdapter {}
