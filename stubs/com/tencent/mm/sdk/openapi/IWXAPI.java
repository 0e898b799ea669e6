// Stand-in for the WeChat pay SDK's IWXAPI: the handle the app uses to pay through WeChat.
// Made by WXAPIFactory.createWXAPI; see WXAPIFactory for how the stand-in answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
