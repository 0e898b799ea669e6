// Stand-in for the WeChat pay SDK's BaseResp: the answer passed to IWXAPIEventHandler.onResp.
// getType() 5 is a payment answer; errCode 0 paid, -1 failed, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
