package com.ss.android.share.interfaces;

/**
 * What a share handler posts to the caller's Handler.
 */
public class ShareMessages {

    /**
     * The outcome of one share: obj is a ShareResult, or the Exception that stopped the request.
     */
    public static final int SHARE_RESULT = 1;
}
