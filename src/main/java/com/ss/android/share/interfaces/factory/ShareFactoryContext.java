/*
 * The single object the share code gets from the app. Subclasses supply the activity, names and
 * executor, while the two app id methods have defaults they may override.
 */
package com.ss.android.share.interfaces.factory;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * What the share targets and handlers need from the app: the screen they share from, the app's
 * names and where their background work runs.
 */
public abstract class ShareFactoryContext {

    public abstract Activity getActivity();

    /**
     * The app's key, which is also its WeChat app id.
     */
    public abstract String getAppKey();

    public abstract String getAppName();

    /**
     * Names where a share comes from, for the server's statistics.
     */
    public abstract String getSource();

    public abstract Executor getExecutor();

    public String getWeixinAppId() {
        // Defaults to the app key; override when the WeChat id differs.
        return getAppKey();
    }

    /**
     * QQ shares go through the QQ app's own share screen, which takes no app id, so there is none.
     */
    public String getQQAppId() {
        return null;
    }
}
