// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request the app hands
// to WeChat. Only the members the app's files use.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
