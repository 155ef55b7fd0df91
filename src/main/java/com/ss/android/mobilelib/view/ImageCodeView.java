/*
 * Image-code screen that declares nothing beyond RetryCodeView's next-step callbacks.
 */
package com.ss.android.mobilelib.view;

public interface ImageCodeView extends RetryCodeView {
}
