/*
 * Builds the points and report endpoint URLs by appending fixed paths to one host string, so every
 * endpoint here shares that host.
 */
package com.ss.android.newmedia;

/**
 * Endpoints shared by the report and points requests.
 */
public class ApiConstants {

    private static final String API_HOST = "http://api.example";

    public static final String POINT_URL = API_HOST + "/2/essay/zone/user/point/";
    public static final String REPORT_USER_URL = API_HOST + "/2/essay/zone/report/user/";
    public static final String REPORT_COMMENT_URL = API_HOST + "/2/essay/zone/report/comment/";
    public static final String REPORT_ITEM_URL = API_HOST + "/2/essay/zone/report/item/";
}
