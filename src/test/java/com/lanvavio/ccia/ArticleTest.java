/*
 * Drives the coupon, action and browser screens under Robolectric against StubServer, which
 * start() readies before each test. The list tests fire the pull-to-refresh callbacks directly
 * through pull(), with no touch gesture. They count rows without the list's header and footer
 * views. Failure paths set NetworkHelper.baseUrl to NOWHERE so requests fail, then call
 * StubServer.start() before confirming a retry, after which the rows load. The news test reaches
 * BrowserActivity from the intent MainActivity starts. It then checks the HTML loaded into the
 * WebView and the SMS share intent.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavio.ccia.cmd.NetworkHelper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Coupons and actions (paging, empty view, failures) and an article in the browser with its SMS share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * Every request built on this base fails, so the screens opened after it is set show their
	 * retry dialogs.
	 */
	private static final String NOWHERE = "http://127.0.0.1:1/app/";
	/**
	 * The dialog text both list screens show when a page load fails. The tests wait until
	 * dialogText() equals it.
	 */
	private static final String FAILED = "加载列表失败，是否重试？";

	/**
	 * Runs before every test, so a baseUrl changed by an earlier test does not carry over.
	 */
	@Before
	public void start() {
		server();
	}

	/** Runs the pull callback the screen registered on its list: up for the next page, down for the first. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, boolean up) throws Exception {
		// mOnRefreshListener2 is a private field of the library's PullToRefreshBase, so it is read
		// by reflection. If the screen registered no OnRefreshListener2, the value is null and the
		// call below throws.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshListView v = a.findViewById(R.id.list_coupon);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		if (up) {
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_coupon)).getRefreshableView();
	}

	/** Article rows shown, without the list's loading header and footer. */
	private static int rows(Activity a) {
		ListView l = list(a);
		// getCount includes header and footer views. With 15 articles plus one header and one
		// footer, getCount is 17 and this returns 15.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Visibility of the empty-list view: it stays GONE while rows exist or when only a later page
	 * is empty, and it turns VISIBLE when the first page has none.
	 */
	private static int dog(Activity a) {
		return a.findViewById(R.id.dog).getVisibility();
	}

	/** Pages the screen's 16 articles down and back up, then taps the first row: the browser's intent. */
	private static Intent pageBothWaysAndOpenFirst(Activity a) throws Exception {
		// The first page holds 15 of the 16 articles, so the next pull-up brings exactly one more.
		waitFor(() -> rows(a) == 15);
		pull(a, true);
		waitFor(() -> rows(a) == 16);
		// Page 3 is empty: nothing is added and the empty view stays hidden.
		pull(a, true);
		settle();
		assertEquals(16, rows(a));
		assertEquals(View.GONE, dog(a));
		// Pull-down replaces the list with the first page, so the count drops from 16 back to 15
		// instead of growing.
		pull(a, false);
		waitFor(() -> rows(a) == 15);
		// Position 1 is the first article because the list's header takes position 0. The started
		// intent is read from the activity's shadow.
		list(a).performItemClick(null, 1, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void couponsPageBothWaysAndOpenInTheBrowser() throws Exception {
		Intent i = pageBothWaysAndOpenFirst(open(CouponActivity.class));
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("洗车券20元", i.getStringExtra("title"));
		// The url extra is the article id appended to NetworkHelper.baseUrl, so it follows
		// whatever base the server set.
		assertEquals(NetworkHelper.baseUrl + "getPreferentialPolicyContent?id=121", i.getStringExtra("url"));
	}

	@Test
	public void actionsPageBothWaysAndOpenInTheBrowser() throws Exception {
		Intent i = pageBothWaysAndOpenFirst(open(ActionActivity.class));
		assertEquals("春季车险优惠月", i.getStringExtra("title"));
		assertEquals(NetworkHelper.baseUrl + "getPreferentialPolicyContent?id=105", i.getStringExtra("url"));
	}

	@Test
	public void noArticlesShowTheEmptyView() throws Exception {
		// The stand-in has no call that removes articles: empty its state directly.
		Field db = StubServer.class.getDeclaredField("db");
		db.setAccessible(true);
		((JSONObject) db.get(null)).put("articles", new JSONArray());
		// Both screens are opened before waiting so their loads run side by side. The wait ends
		// only when each one shows its empty view.
		CouponActivity c = open(CouponActivity.class);
		ActionActivity a = open(ActionActivity.class);
		waitFor(() -> dog(c) == View.VISIBLE && dog(a) == View.VISIBLE);
		assertEquals(0, rows(c));
	}

	@Test
	public void failedPageOffersRetryAndOnlyAFailedFirstPageCloses() throws Exception {
		// Each test's server() points NetworkHelper back at the stand-in.
		NetworkHelper.baseUrl = NOWHERE;
		CouponActivity c = open(CouponActivity.class);
		waitFor(() -> FAILED.equals(dialogText()));
		// The first page failed, so cancelling the retry leaves nothing to show and the screen
		// finishes.
		clickDialog(R.id.btn_cancel);
		assertTrue(c.isFinishing());
		ActionActivity a = open(ActionActivity.class);
		waitFor(() -> FAILED.equals(dialogText()));
		// The server is started before retry is pressed, so the retried request succeeds and the
		// action list fills with its first 15 rows.
		StubServer.start();
		clickDialog(R.id.btn_ok);
		waitFor(() -> rows(a) == 15);
		cancelledPageIsAskedAgain(a);
		CouponActivity c2 = open(CouponActivity.class);
		waitFor(() -> rows(c2) == 15);
		cancelledPageIsAskedAgain(c2);
	}

	/** A later page fails and its retry is cancelled: the rows stay, and the next pull-up asks that page again. */
	private static void cancelledPageIsAskedAgain(Activity a) throws Exception {
		// The base is broken only after the first page has loaded. The later pull-up still brings
		// article 16, which shows the failed page was not counted as loaded.
		NetworkHelper.baseUrl = NOWHERE;
		pull(a, true);
		waitFor(() -> FAILED.equals(dialogText()));
		clickDialog(R.id.btn_cancel);
		assertFalse(a.isFinishing());
		assertEquals(15, rows(a));
		StubServer.start();
		pull(a, true);
		waitFor(() -> rows(a) == 16);
	}

	@Test
	public void newsArticleShowsItsPageAndSharesBySms() {
		login();
		MainActivity m = open(MainActivity.class);
		ListView news = m.findViewById(R.id.list_policy);
		// The home news list has four articles. Tapping position 0 starts BrowserActivity with
		// that article's title and url.
		waitFor(() -> news.getAdapter().getCount() == 4);
		news.performItemClick(null, 0, 0);
		// The intent MainActivity started is replayed into a new BrowserActivity, so the browser
		// receives the same extras.
		BrowserActivity b = open(BrowserActivity.class, shadowOf(m).getNextStartedActivity());
		String title = "商业车险费率改革正式实施", url = NetworkHelper.baseUrl + "getPreferentialPolicyContent?id=101";
		assertEquals(title, text(b, R.id.title));
		WebView w = b.findViewById(R.id.jhrz_browser);
		// The page arrives asynchronously and is loaded as data with a base URL, so the test waits
		// until the WebView shadow records a load.
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		// The HTML carries the article title in its head and sets images to the full view width.
		assertTrue(html.contains("<title>" + title + "</title>"));
		assertTrue(html.contains("<img width=\"100%\" "));
		// The title bar's right button opens a share chooser whose first entry is the SMS item.
		b.baseBtnRight().performClick();
		ListView share = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("短信", share.getAdapter().getItem(0));
		share.performItemClick(null, 0, 0);
		Intent sms = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The SMS body is the title followed directly by the page URL, with no separator.
		assertEquals(title + url, sms.getStringExtra("sms_body"));
	}

	@Test
	public void missingPageOffersRetryAndCancelCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra("url", NetworkHelper.baseUrl + "getPreferentialPolicyContent?id=999");
		BrowserActivity b = open(BrowserActivity.class, i);
		String failed = "加载页面失败，请检查你的网络，是否重试？";
		waitFor(() -> failed.equals(dialogText()));
		// The retry dialog is kept so the test can check that it closes when retry is pressed,
		// before the loading dialog replaces it.
		Dialog retry = ShadowDialog.getLatestDialog();
		clickDialog(R.id.btn_ok);
		assertFalse(retry.isShowing());
		assertEquals("正在加载页面", dialogText());
		waitFor(() -> failed.equals(dialogText()));
		// Cancelling after a failed page finishes the browser.
		clickDialog(R.id.btn_cancel);
		assertTrue(b.isFinishing());
	}
}
