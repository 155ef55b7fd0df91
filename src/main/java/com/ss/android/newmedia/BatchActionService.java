package com.ss.android.newmedia;

// SKELETON
public class BatchActionService extends android.app.Service {
 public android.os.IBinder onBind(android.content.Intent i){return null;}
}
