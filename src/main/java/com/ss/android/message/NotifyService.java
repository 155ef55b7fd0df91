package com.ss.android.message;

// SKELETON
public class NotifyService extends android.app.Service {
 public android.os.IBinder onBind(android.content.Intent i){return null;}
 public class PushAppRecord {}
}
