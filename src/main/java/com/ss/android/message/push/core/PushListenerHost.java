package com.ss.android.message.push.core;

// SKELETON
public class PushListenerHost {
 public interface PushEventListener {}
}
