/*
 * Static holder through which activities obtain the single shared publish flow.
 */
package com.ss.android.essay.base.publish.controller;

public class PublishFlowHolder {

	private static PublishFlow flow;

	public static PublishFlow getFlow() {
		return flow;
	}

}
