/*
 * A lazily created singleton that keeps the last mobile number in memory only, so it is empty
 * again in a new process. getLastMobile returns null until saveMobile runs.
 */
package com.ss.android.mobilelib.model;

import android.content.Context;

/**
 * The last number the user signed in or registered with in this process, offered again on the
 * next mobile screen.
 */
public class UserModel {
    private static UserModel instance;

    private String lastMobile;

    public static synchronized UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    public void saveMobile(Context context, String mobile) {
        lastMobile = mobile;
    }

    public String getLastMobile() {
        return lastMobile;
    }
}
