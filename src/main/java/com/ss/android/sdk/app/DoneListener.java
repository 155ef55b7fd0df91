/*
 * Single-method callback interface; implementers put their completion work in onDone.
 */
package com.ss.android.sdk.app;

public abstract interface DoneListener
{
  public abstract void onDone();
}
