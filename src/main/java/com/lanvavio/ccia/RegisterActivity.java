/*
 * Drives the registration screen: the user enters a phone number, requests an SMS verification
 * code, then submits the phone number, password and code. Taps reach onClick, which checks the
 * input and starts GetCaptcha or Register on a background thread. A successful captcha request
 * registers an SMS receiver and starts a 60-second countdown on the code button through
 * showNumber. A successful Register chains into Login, which opens MainActivity. The countdown
 * value and the typed phone number are static, so they outlive this instance and are picked up
 * again by the next one.
 */
package com.lanvavio.ccia;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.SMSReceiver;

import org.json.JSONObject;

/*******************************************************
 * description:注册界面，包括获取验证码，和注册网络请求
 *******************************************************/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 获取当前类的实例
	 */
	private static RegisterActivity instance;
	/**
	 * Returns the instance stored by the most recent onCreate; it is null until onCreate has run
	 * once.
	 */
	public static RegisterActivity getInstance(){
		return instance;
	}
	/**
	 *  电话号码
	 */
	public EditText edPhone;
	/**
	 *  验证码
	 */
	public EditText edYanzhengma;
	/**
	 *  密码
	 */
	public EditText edPwd;
	/**
	 * 重复密码
	 */
	public EditText edPwdR;
	/**
	 *  注册按钮
	 */
	public Button btnRegister;
	/**
	 * 获取验证码
	 */
	public Button btnYanzhengma;
	/**
	 *  隐私协议
	 */
	public CheckBox cbAccept;
	/**
	 * 隐私条款
	 */
	public TextView tvTiaokuan;
	
	/**
	 * Saved from edPhone in onDestroy and written back by findViews, so reopening the screen shows
	 * the number typed last time.
	 */
	private static String phoneNumber ="";
	
	/**
	 * 获取验证码的剩余倒计时秒数
	 */
	private static int showNumber =0;
	/**
	 * Controls the code button: it is false while a countdown runs, and during that time onClick
	 * ignores taps on the button.
	 */
	public boolean canGet = true;
	/**
	 * Cleared in onDestroy so that GetCaptcha and Register skip their UI updates when they finish
	 * after the screen is gone.
	 */
	private boolean isRun = true;
	
	/**
	 * 自动写验证码的广播接收器
	 */
	public SMSReceiver mySmsReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_register,
				getString(R.string.title_activity_register), true);
		// Set before findViews so getInstance works as soon as the views exist.
		instance =this;
		findViews();
	}	
	@Override
	public void onResume() {
		super.onResume();
		// showNumber is static, so a countdown started by an earlier instance carries on here. For
		// example, with 42 seconds left the button turns grey again and ticking resumes from 42.
		if (showNumber > 0){
			canGet = false;
			btnYanzhengma.setBackgroundResource(R.drawable.btn_gray);
			btnYanzhengma.setTextColor(Color.BLACK);
			 showNumber();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try{
			// Removing the pending tick pauses the countdown while the screen is hidden, and
			// onResume restarts it. The handler stays null until a countdown has started, which is
			// why the call is wrapped.
			handler.removeCallbacks(runnable); 
		}catch(Exception ex){
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		try{
			// The receiver exists only after a successful captcha request and may already be
			// unregistered by showNumber, so a failing call is absorbed.
			unregisterReceiver(mySmsReceiver);
		}catch(Exception ex){
			
		}
		isRun = false;
		phoneNumber = edPhone.getText().toString();
	}
	  public void findViews(){
		  edPhone = (EditText)findViewById(R.id.register_phone);
		  edYanzhengma = (EditText)findViewById(R.id.register_yanzhengma);
		  edPwd = (EditText)findViewById(R.id.register_password);
		  edPwdR = (EditText)findViewById(R.id.register_pwd);
		  btnRegister = (Button)findViewById(R.id.register_submit);
		  btnYanzhengma = (Button)findViewById(R.id.register_getyzm);
		  cbAccept = (CheckBox)findViewById(R.id.register_accept);
		  tvTiaokuan = (TextView)findViewById(R.id.register_yinsi);
		  // Restores the number saved by the previous instance's onDestroy; on the first launch it
		  // is empty.
		  edPhone.setText(phoneNumber);
		  btnRegister.setOnClickListener(this);
		  btnYanzhengma.setOnClickListener(this);
		  tvTiaokuan.setOnClickListener(this);
	  }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_getyzm:// 获取验证码
	              if (canGet){
	            	  if (ApplicationHelper.isPhoneNum(edPhone.getText().toString())){
	            		  CircleDialog.getInstance().showDialog(this, "正在获取验证码...", false);
	  					  new GetCaptcha().execute();  
	            	  }else {
	            		  ClspAlert.getInstance().show(this, "请检查您的手机号码是否有误");
	            	  }
	              }		          			
				break;
			case R.id.register_submit:// 注册
				// Checks run in this order: agreement ticked, phone of exactly 11 characters,
				// password of at least 6, code of exactly 4, then both passwords equal. The first
				// check that fails shows its alert and stops the submit.
				if (!cbAccept.isChecked()){
					ClspAlert.getInstance().show(this, "请同意《使用条款和隐私政策》");
					return;
				}
				if (edPhone.getText().toString().length() != 11){
					ClspAlert.getInstance().show(this, "请输入手机号");
					return;
				}
				if (edPwd.getText().toString().length() < 6){
					ClspAlert.getInstance().show(this, "密码为6~10位");
					return;
				}
				if (edYanzhengma.getText().toString().length() != 4){
					ClspAlert.getInstance().show(this, "请检查一下您的验证码");
					return;
				}
				if (edPwd.getText().toString().equals(edPwdR.getText().toString())){				
					CircleDialog.getInstance().showDialog(this, "正在注册...", false);
		            new Register().execute();
				}else {
					ClspAlert.getInstance().show(this, "两次输入的密码不一致");
				}				
				break;
			}			
		}	
		  /**
		   * 获取验证码
		   */
		  class GetCaptcha extends AsyncTask<String,String,JSONObject>{
			   protected void onPreExecute(){
                
			   }
			   protected JSONObject doInBackground(String ...params){
				   // Sends the current phone text. A null result is treated as a network failure
				   // in onPostExecute.
				   return GetData.sendSMSVC(edPhone.getText().toString());
			   }
			   protected void onProgressUpdate(String ...progresses){
				   
			   }
			   protected void onPostExecute(JSONObject result){
				   CircleDialog.getInstance().dismiss();
				   if (isRun){
					   if (result == null){
							ClspAlert.getInstance().show(RegisterActivity.this, "请检查您的网络配置后重试");
						}else{
							// justCode decides success. On failure the server's own message from
							// justMessage is shown.
							if (AnalyzeJson.justCode(result)){
								//开始写验证码
								canGet = false;
								btnYanzhengma.setBackgroundResource(R.drawable.btn_gray);
								btnYanzhengma.setTextColor(Color.BLACK);
								ClspAlert.getInstance().show(RegisterActivity.this, "验证码稍后将发送到您的手机");
								
								// Listens for incoming SMS broadcasts while the countdown runs;
								// showNumber unregisters it when the count reaches zero.
								mySmsReceiver = new SMSReceiver(1);									
								IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
								registerReceiver(mySmsReceiver, intentFilter);
								
								showNumber = 60;
								showNumber();
					 		  }else {
								ClspAlert.getInstance().show(RegisterActivity.this, AnalyzeJson.justMessage(result));
							}
					 }
				   }						   
			   }
				   
			   protected void onCancelled(){
				   
			   }		
		  }	
		  /**
		   * 注册
		   */
		  class Register extends AsyncTask<String,String,JSONObject>{
			   protected void onPreExecute(){
			  
			   }
			   protected JSONObject doInBackground(String ...params){
				   return GetData.register(edPhone.getText().toString(), edPwd.getText().toString() , edYanzhengma.getText().toString());
			   }
			   protected void onProgressUpdate(String ...progresses){
				   
			   }
			   protected void onPostExecute(JSONObject result){		
				   CircleDialog.getInstance().dismiss();
				  if (isRun){
					  if (result==null){
							ClspAlert.getInstance().show(RegisterActivity.this, "注册失败，请检查你的网络");
						}else{
							if (AnalyzeJson.justCode(result)){
								// Clears the shared countdown, so the next tick resets the button
								// and a later instance's onResume does not restart the timer.
								showNumber = 0;
								CircleDialog.getInstance().showDialog(RegisterActivity.this, "注册成功，正在登录，请稍候", false);
								new Login().execute();
					 		  }else {
					 			 ClspAlert.getInstance().show(RegisterActivity.this, AnalyzeJson.justMessage(result));
							}
					 } 
				  }						   			   
			   }			   
			   protected void onCancelled(){			   
			   }			   
		  }
		  /***
		   * 登录
		   */
		  class Login extends AsyncTask<String,String,JSONObject>{
			   protected JSONObject doInBackground(String ...params){
				   return GetData.login(edPhone.getText().toString(), edPwd.getText().toString());
			   }
			 
			   protected void onPostExecute(JSONObject result){
               CircleDialog.getInstance().dismiss();
            	  if (result == null){
						ClspAlert.getInstance().show(RegisterActivity.this, "网络错误");
					}else{
						if (AnalyzeJson.justCode(result)){
							// Stores the id parsed from the login response, then closes this
							// screen and LoginActivity so that pressing back does not return to
							// either.
							ApplicationHelper.setAgentId(AnalyzeJson.login(result));
						    baseStart(MainActivity.class);
							finish();
							LoginActivity.getInstance().finish();															
				 		  }else {
				 			 ClspAlert.getInstance().show(RegisterActivity.this, AnalyzeJson.justMessage(result));
						}
				 } 
			   }
		  }		  
	Handler handler;
	Runnable runnable;
	/**
	 *  显示时间
	 */
	public void showNumber(){
			// Each call with a positive count creates a new Handler and Runnable, replacing the
			// fields so onPause removes the latest tick. Each tick shows the count, decrements it
			// and calls back in. Starting from 60, the button reads 60秒 after one second and 1秒
			// after sixty seconds; the count then drops to 0 and this branch unregisters the
			// receiver and restores the green, tappable button.
			if (showNumber <=0){
				try{
					unregisterReceiver(mySmsReceiver);
				}catch(Exception ex){
					
				}
				btnYanzhengma.setText("获取验证码");
			    canGet = true;
			    handler.removeCallbacks(runnable); 
			    btnYanzhengma.setBackgroundResource(R.drawable.bg_btn_green);
        		btnYanzhengma.setTextColor(Color.WHITE);
			}else{
				handler = new Handler();
				  runnable = new Runnable(){
					  public void run(){
						btnYanzhengma.setText(showNumber + "秒");
						showNumber = showNumber -1;
					    showNumber();
					  }	
			    };
				handler.postDelayed(runnable, 1000);
			} 
	}
}
