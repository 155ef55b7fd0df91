package com.ss.android.essay.base.app;

/**
 * Fixed values of the app.
 */
public class Constants {

    /** The app recommendation page: for an ad area item that names no url, and the main screen's banner fetch. */
    public static final String DEFAULT_RECOMMEND_URL = "http://api.example/in_app/app_recommend/";
}
