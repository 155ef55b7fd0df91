// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): a shared message with
// its media object (a WXWebpageObject, WXImageObject or WXAppExtendObject here).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * This field is typed Object here, so any object is accepted, while the WeChat SDK's
     * WXMediaMessage takes an IMediaObject.
     */
    public Object mediaObject;
}
