/*
 * Receives WeChat's answer to a pay request, shows it in a dialog and reports the outcome to
 * PayActivity once this screen closes. onCreate and onNewIntent both hand the intent to the API,
 * which calls onResp. onResp records success and a message, and dismissing the dialog finishes the
 * screen so onDestroy can forward them through showResult.
 */
package com.lanvavio.ccia.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvavio.ccia.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	private String message = "";
	private boolean isSuccess = false;
	/**
	 * Set only by a pay answer; without it onDestroy forwards nothing.
	 */
	private boolean isPayResp = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Only a pay answer that closed this screen is told, and only to a payment screen that is
		// still there.
		if (isPayResp && isFinishing() && PayActivity.getInstance() != null)
			PayActivity.getInstance().showResult(isSuccess, this.message);
		
		
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			isPayResp = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			// The dialog shows the raw errStr and code, while message holds the text later passed
			// to PayActivity.
			builder.setMessage(getString(R.string.pay_result_callback_msg, resp.errStr +";code=" + String.valueOf(resp.errCode)));
			builder.setPositiveButton("确定", null);
			// The screen closes with the dialog.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
			// Only 0 counts as success; codes other than 0, -1 and -2 leave isSuccess false and
			// message as set before, empty at first.
			switch (resp.errCode) {
			
			case 0:
				isSuccess = true;
				message = "支付成功";		
				break;
			case -1:
				isSuccess = false;
				message = "服务器发生未知错误";
				break;
			case -2:
				isSuccess = false;
				message = "您已取消了支付";
			}
		}
	}
	
}
