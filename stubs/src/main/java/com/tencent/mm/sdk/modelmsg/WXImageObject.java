// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg): a shared image, by
// the path of its local file.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;
}
