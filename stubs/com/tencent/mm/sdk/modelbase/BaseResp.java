// Stand-in for the legacy WeChat SDK's BaseResp: the answer WeChat sends back (errCode 0 success,
// -1 failure, -2 cancelled; getType() 5 for a payment).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
