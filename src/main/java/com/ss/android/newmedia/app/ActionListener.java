/*
 * Callback for a single event, notified through the no-argument onAction.
 */
package com.ss.android.newmedia.app;

public abstract interface ActionListener
{
  public abstract void onAction();
}
