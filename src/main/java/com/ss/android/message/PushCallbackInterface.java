package com.ss.android.message;

// SKELETON
public interface PushCallbackInterface {
 abstract class PushCallbackStub {}
}
