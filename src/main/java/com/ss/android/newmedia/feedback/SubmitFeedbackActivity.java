package com.ss.android.newmedia.feedback;

// SKELETON
public class SubmitFeedbackActivity extends android.app.Activity {}
