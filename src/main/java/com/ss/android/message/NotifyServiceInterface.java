package com.ss.android.message;

// SKELETON
public interface NotifyServiceInterface {
 abstract class PushServiceStub {}
}
