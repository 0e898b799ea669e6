// Stand-in for the WeChat pay SDK's WXAPIFactory, playing the billing service.
// The "WeChat app" is always installed. sendReq starts the app's own
// <package>.wxapi.WXPayEntryActivity with the answer in its Intent; handleIntent gives the handler a
// pay answer (getType() 5). The answer is UNPAID (errCode -2, "用户取消") unless a test calls
// WXAPIFactory.setNextPayResult(errCode): 0 paid, -1 failed, -2 cancelled. The value stays for all
// later payments until set again.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_stub_errcode";

	private static volatile int nextErrCode = -2;

	/** Test hook: sets the errCode of the following pay answers (0 paid, -1 failed, -2 cancelled). */
	public static void setNextPayResult(int errCode) {
		nextErrCode = errCode;
	}

	/** Only keeps the arguments; the context may not be ready yet (field initializers). */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, nextErrCode);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
					public int getType() {
						return 5;
					}
				};
				resp.errCode = intent == null ? nextErrCode : intent.getIntExtra(EXTRA_ERR_CODE, nextErrCode);
				resp.errStr = resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "用户取消" : "支付失败";
				handler.onResp(resp);
				return true;
			}
		};
	}
}
