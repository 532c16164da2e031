// Stand-in for the legacy WeChat SDK's BaseReq: the request type the app hands to IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
