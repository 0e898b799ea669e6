/*
 * Tests the market's service lists, a service's details and the market orders after login(), using
 * helpers shared with OrderTest to wait on screens, render rows as text, tap rows and page lists.
 * Orders come from the server's data for agent 1. Switching ApplicationHelper's agent id makes the
 * same screens load another agent's orders, or none. Failure cases point NetworkHelper at an
 * unreachable base and start StubServer again before retrying.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.OrderTest.loaded;
import static com.lanvavio.ccia.OrderTest.pull;
import static com.lanvavio.ccia.OrderTest.rows;
import static com.lanvavio.ccia.OrderTest.tap;
import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.clickDialog;
import static com.lanvavio.ccia.TestApp.dialogText;
import static com.lanvavio.ccia.TestApp.open;
import static com.lanvavio.ccia.TestApp.text;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The market: its lists, a service's details, the market orders. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	@Before
	public void signIn() {
		TestApp.login();
	}

	private static List<String> orders(MarketOrderActivity a) {
		// Each order row as its name, price and order-button text, read from the pull-to-refresh
		// list's inner ListView.
		return rows(a.adapter, a.listView.getRefreshableView(), R.id.name, R.id.price, R.id.btn_order);
	}

	@Test
	public void listsShowServicesWithAndWithoutCommissionBack() {
		MarketActivity a = loaded(open(MarketActivity.class));
		// Services with commission back go to withAdapter on the list, and those without go to
		// withoutAdapter on the grid.
		assertEquals(Arrays.asList("精致洗车 返佣10% 广州市天河区、越秀区", "小保养套餐 返佣8% 广州市区", "年检代办 返佣5% 广州市区"),
				rows(a.withAdapter, a.listView, R.id.name, R.id.percent, R.id.range));
		assertEquals(Arrays.asList("道路救援 ￥99.00 广东省内", "代驾服务 ￥59.00 广州市区"),
				rows(a.withoutAdapter, a.gridView, R.id.name, R.id.price, R.id.range));
		// List row 1 is the second service, whose ID extra is "2". Grid row 1 carries "5".
		a.listView.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MarketDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra(MarketDetailsActivity.ID));
		a.gridView.performItemClick(null, 1, 0);
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra(MarketDetailsActivity.ID));
		// The title bar's right button opens the market orders.
		a.baseBtnRight().performClick();
		assertEquals(MarketOrderActivity.class.getName(), TestApp.next(a));
	}

	@Test
	public void detailsShowTheServiceAndItsPage() {
		MarketActivity a = loaded(open(MarketActivity.class));
		a.listView.performItemClick(null, 0, 0);
		MarketDetailsActivity d = loaded(open(MarketDetailsActivity.class, shadowOf(a).getNextStartedActivity()));
		assertEquals("精致洗车", text(d, R.id.name));
		assertEquals("服务范围:广州市天河区、越秀区", text(d, R.id.info));
		assertEquals("￥39.90", text(d, R.id.price));
		// The service page is loaded as HTML with images set to full width. Only the prefix up to
		// the local server's port is compared, because the port is not fixed.
		String page = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.startsWith("<p>内外精洗、轮毂清洁、内饰吸尘，约40分钟完成。</p><img width=\"100%\" src=\"http://127.0.0.1:"));
	}

	@Test
	public void failedLoadsOfferRetryOrClose() {
		// No server: the lists fail; once it is back, retrying loads them.
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		MarketActivity a = loaded(open(MarketActivity.class));
		// The failed load leaves its retry dialog showing by the time the screen has settled.
		assertEquals("加载商城服务项失败，请检查你的网络，是否重试？", dialogText());
		StubServer.start();
		clickDialog(R.id.btn_ok);
		// Retry, with the server back, loads the three services that pay commission back.
		assertEquals(3, loaded(a).withAdapter.getCount());
		// An unknown service: closing leaves the screen.
		Intent i = new Intent(a, MarketDetailsActivity.class).putExtra(MarketDetailsActivity.ID, "99");
		// The server has no service 99, so the details load fails.
		MarketDetailsActivity d = loaded(open(MarketDetailsActivity.class, i));
		assertEquals("加载服务详情失败，请检查你的网络，是否重试？", dialogText());
		clickDialog(R.id.btn_cancel);
		assertTrue(d.isFinishing());
	}

	@Test
	public void ordersShowPaidAndUnpaidAndAPaidOneOpensNothing() {
		MarketOrderActivity a = loaded(open(MarketOrderActivity.class));
		assertEquals(Arrays.asList("年检代办 ￥199.00 待付款", "精致洗车 ￥39.90 已付款", "道路救援 ￥99.00 失效"), orders(a));
		// Row 1 is the paid order. Its time is a date five days back (5 * 86400000 ms), formatted
		// with the app's own converter so the expected text matches.
		View paid = a.adapter.getView(1, null, a.listView.getRefreshableView());
		assertEquals("订单号:M1001 客户电话:13800000000 时间:"
				+ AnalyzeJson.convertTimeYMD(System.currentTimeMillis() - 5 * 86400000L) + " ￥39.90",
				rows(a.adapter, a.listView.getRefreshableView(), R.id.order_number, R.id.phone, R.id.time, R.id.price_really)
						.get(1));
		// Only a paid order shows its actually-paid price line.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.really_price_layout).getVisibility());
		View unpaid = a.adapter.getView(0, null, a.listView.getRefreshableView());
		assertEquals(View.GONE, unpaid.findViewById(R.id.really_price_layout).getVisibility());
		// Tapping a paid order starts nothing, so tap returns null.
		assertNull(tap(a, a.listView, 1));
		// Left before the unpaid one's payment details arrive: nothing opens.
		ActivityController<MarketOrderActivity> c = Robolectric.buildActivity(MarketOrderActivity.class).setup();
		MarketOrderActivity b = loaded(c.get());
		// Position 1 on the inner ListView is adapter row 0, the unpaid order, because the
		// pull-to-refresh header takes position 0.
		b.listView.getRefreshableView().performItemClick(null, 1, 0);
		c.pause().stop().destroy();
		// Lets the pending answer arrive after the destroy, so the check below sees what that late
		// answer did.
		TestApp.settle();
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void ordersPageUpAndDown() throws Exception {
		MarketOrderActivity a = loaded(open(MarketOrderActivity.class));
		for (int i = 0; i < 8; i++) {
			// Eight more orders for service 5 at 59.00 make eleven in all, one more than a page of
			// ten.
			assertTrue(AnalyzeJson.justCode(GetData.paymentByMallOrder("1", "5", "59.00", "0", TestApp.MOBILE, 1, null)));
		}
		// Pull-down reloads the first page: ten rows, with a new order at the top.
		pull(a.listView, false);
		assertEquals(10, orders(a).size());
		assertEquals("代驾服务 ￥59.00 待付款", orders(a).get(0));
		// Pull-up brings the eleventh, the expired roadside order.
		pull(a.listView, true);
		assertEquals(11, orders(a).size());
		assertEquals("道路救援 ￥99.00 失效", orders(a).get(10));
	}

	@Test
	public void noOrdersShowTheEmptyViewAndFailedPaymentDetailsSaySo() {
		ApplicationHelper.setAgentId("3");
		// Agent 3 has no market orders, so the empty view shows.
		assertEquals(View.VISIBLE, loaded(open(MarketOrderActivity.class)).dog.getVisibility());
		ApplicationHelper.setAgentId("1");
		MarketOrderActivity a = loaded(open(MarketOrderActivity.class));
		// The order is no longer this agent's when tapped.
		ApplicationHelper.setAgentId("2");
		// The payment-details request now names agent 2 and fails, so the error dialog shows and
		// nothing opens.
		assertNull(tap(a, a.listView, 0));
		assertEquals("获取订单支付信息失败", dialogText());
	}
}
