package com.ss.android.newmedia.feedback;

// SKELETON
public class FeedbackActivity extends android.support.v4.app.FragmentActivity {}
