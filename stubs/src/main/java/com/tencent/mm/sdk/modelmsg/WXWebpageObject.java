// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
