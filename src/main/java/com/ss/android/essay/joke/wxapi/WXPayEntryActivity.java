/*
 * Places the inherited WeChat payment entry activity in this package, adding nothing.
 */
package com.ss.android.essay.joke.wxapi;

public class WXPayEntryActivity extends com.ss.android.newmedia.pay.WXPayEntryActivity {
}
