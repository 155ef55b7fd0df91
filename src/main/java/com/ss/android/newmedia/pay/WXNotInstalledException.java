/*
 * Exception for a WeChat payment on a device without WeChat, carrying the toast_weixin_not_install
 * string resource id to PayException.
 */
package com.ss.android.newmedia.pay;

import com.ss.android.newmedia.R;

/**
 * A WeChat payment without WeChat on the device.
 */
public class WXNotInstalledException extends PayException {
    private static final long serialVersionUID = 1L;

    public WXNotInstalledException() {
        super(R.string.toast_weixin_not_install);
    }
}
