package com.ss.android.message;

// SKELETON
public class PushScheduler {}
