package com.ss.android.newmedia.app;

// SKELETON
public class ImageGalleryDialog {}
