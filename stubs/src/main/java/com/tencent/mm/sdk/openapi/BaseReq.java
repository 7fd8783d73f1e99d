// Stand-in for the WeChat open SDK: a request passed to IWXAPI.sendReq or IWXAPIEventHandler.onReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
