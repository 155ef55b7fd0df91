package com.ss.android.message.log;

// SKELETON
public class WakeUpLogger {}
