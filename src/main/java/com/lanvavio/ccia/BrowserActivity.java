/*
 * Shows one article page. The starting intent supplies the page URL, image URL, title and time,
 * and the Browser task fetches the HTML off the main thread and loads it into the WebView.
 * setUrlByIntent fills the url and strTitle fields from which the share sheet, the system share
 * and the SMS paths all build their text. onReceivedTitle later overwrites strTitle with the
 * page's own title. Navigation stays inside the WebView, and back first walks its history before
 * closing the screen. isRun drops task results that arrive after onDestroy.
 */
package com.lanvavio.ccia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.CustomTextView;

import java.util.HashMap;

public class BrowserActivity extends BaseActivity implements PlatformActionListener {
	
	/**
	 * These are the intent extra keys that setUrlByIntent reads, so callers must put the page data
	 * under these names.
	 */
	public static final String URL = "url";
	public static final String IMAGE_URL = "imageUrl";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	
	public WebView browser;
	public ProgressBar loading;
	public ImageButton btn_back;
	public ImageButton btn_share;
	
	private CustomTextView title;
	private TextView time;
	
	String url;
	String imageUrl;
	String strTitle;
	String strTime;
	
	private boolean isRun = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first listener walks WebView history before closing. The second shares with a
		// heading built from the app name, and its text is the page title followed by the URL.
		baseInit(R.layout.activity_browser,"详情",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (browser.canGoBack()) {
					browser.goBack();
				} else {
					finish();
				}
			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = String.format("来自%s的分享",getString(R.string.app_name));
				share(url, imageUrl, message, strTitle + url);
			}
		});
		// ShareSDK is initialised here, before share can open OnekeyShare.
		ShareSDK.initSDK(this);
		baseBtnRight().setImageResource(R.drawable.btn_share);
		findViews();
		// init runs before setUrlByIntent so that the WebView clients are in place before any
		// content loads.
		init();
		setUrlByIntent();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}
	
	public void findViews() {
		browser = (WebView) findViewById(R.id.jhrz_browser);
		loading = (ProgressBar) findViewById(R.id.loading);
		title = (CustomTextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void init() {
		browser.setWebViewClient(new MyWebviewCient());
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19 on, the WebView serves cached resources even when they have expired and
			// goes to the network only when nothing is cached.
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress bar stays visible for any value below 100 and is hidden once
				// loading completes.
				if (newProgress == 100) {
					loading.setVisibility(View.GONE);
				} else {
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
				// Replaces the title that came from the intent, so later shares and SMS messages
				// use the page's own title.
				strTitle = t;
				title.setText(strTitle);
			}
		});
	}

	public void ShareMessage() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		// The message text is the title directly followed by the URL with no separator, the same
		// as the SMS body.
		intent.putExtra(Intent.EXTRA_TEXT, strTitle + url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享好友"));
	}

	public void setUrlByIntent() {
		Intent intent = getIntent();
		// Expects the starting intent to carry extras, because getExtras returns null when it has
		// none.
		Bundle extras = intent.getExtras();
		url = extras.getString(URL);
		imageUrl = extras.getString(IMAGE_URL);
		strTitle = extras.getString(TITLE);
		strTime  = extras.getString(TIME);
		title.setText(strTitle);
		time.setText(strTime);
		bindData();
	}
	
	private void bindData() {
		CircleDialog.getInstance().showDialog(this, "正在加载页面", true);
		new Browser().execute();
	}

	class MyWebviewCient extends WebViewClient {
		@Override
		@SuppressLint("NewApi")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loading the link here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The hardware back key mirrors the title back button: it goes back in history first,
			// then closes the screen.
			if (browser.canGoBack()) {
				browser.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 执行异步的加载页面
	class Browser extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			try {
				// Any exception is swallowed and becomes a null result, which onPostExecute treats
				// as a failed load and offers to retry.
				content = NetworkHelper.get(url);
			} catch (Exception e) {
				
			}
			return content;
		}

		@Override
		public void onPostExecute(String result) {
			if(!isRun){
				return;
			}
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspDialog.getInstance().show(BrowserActivity.this, "加载页面失败，请检查你的网络，是否重试？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						bindData();
					}
				});
				ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						finish();
					}
				});
				
			} else {
				// Every <img tag gets a 100% width attribute, so <img src="a.png"> becomes <img
				// width="100%"  src="a.png"> and images scale to the view width.
				result = result.replaceAll("<img", "<img width=\"100%\" ");
				// The HTML is loaded as data instead of by URL, so the WebView does not fetch the
				// page again; relative links resolve against the base URL given here.
				browser.loadDataWithBaseURL("fake://not/needed", result, "text/html", "utf-8", "");
			}
		}
	}
	
	/**
	 * Maps the action codes that handleMessage reads from msg.arg2 to labels; any code not listed
	 * gives UNKNOWN.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 9:
			return "ACTION_SHARE";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 8:
			return "ACTION_USER_INFOR";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 7:
			return "ACTION_TIMELINE";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		}
		return "UNKNOWN";
	}
	
	/**
	 * The title argument becomes the share heading, and content is used for both text and comment.
	 * url is set as the title link, the page link and the site link. An extra SMS entry on the
	 * sheet calls SendSMS when clicked.
	 */
	private void share(String url,String imageUrl,String title,String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		Log.e("imageUrl", String.valueOf(imageUrl));
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setComment(content);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_shortmessage);
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.sharesdk_unchecked);
		
		String label = "短信";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				SendSMS();
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}
	
	@Override public void onCancel(Platform platform, int action) {
		
	}

	@Override public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
	}

	@Override public void onError(Platform platform, int action,
			Throwable t) {
		
	}

	/**
	 * arg1 picks the outcome prefix (1 completed, 2 error, 3 canceled) and arg2 picks the action
	 * label. For example, arg1 2 and arg2 9 give the platform name plus "caught error at
	 * ACTION_SHARE". Any other arg1 shows only the action label. msg.obj must be a Platform.
	 */
	public boolean handleMessage(Message msg) {
		String strContent = actionToString(msg.arg2);
		Platform platform = (Platform) msg.obj;
		switch (msg.arg1) {
		case 1: strContent = platform.getName() + " completed at " + strContent; break;
		case 2: strContent = platform.getName() + " caught error at " + strContent; break;
		case 3: strContent = platform.getName() + " canceled at " + strContent; break;
		}
		Toast.makeText(this, strContent, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	public void SendSMS() {
		// An smsto: URI with no number opens a messaging app with the body filled in and the
		// recipient left empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", strTitle + url);
		startActivity(intent);
	}
}
