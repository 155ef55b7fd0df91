package com.ss.android.newmedia;

// SKELETON
public abstract class NewMediaHost extends android.app.Application {
 protected NewMediaHost(String a,String b,String c){}
 protected NewMediaHost(String a,String b,String c,int d){}
}
