// Stand-in for the WeChat SDK's WXAppExtendObject (com.tencent.mm.sdk.modelmsg): an app message
// whose extInfo the app reads back when WeChat opens it.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
}
