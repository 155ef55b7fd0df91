/*
 * Callbacks every mobile account screen implements, so presenters can toggle progress, report
 * errors with their code and origin, and show a captcha.
 */
package com.ss.android.mobilelib.view;

/**
 * What every mobile account screen shows for its presenter: progress, errors and the captcha
 * the server asks for.
 */
public interface BaseView {
    void onLoadingShown();

    void onLoadingHidden();

    void showError(String error, int errorCode, boolean isLocalError);

    void showCaptcha(String captcha, String message, int type);
}
