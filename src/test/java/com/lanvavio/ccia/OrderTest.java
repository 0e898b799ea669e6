/*
 * Drives the insurance order screens against the server the tests sign in to: the list in
 * OrderActivity, its paging by pull gestures, and OrderDetailsActivity for each order status. The
 * helpers build on one another. loaded waits out a screen's loading dialog, rows reads an adapter
 * back as space-joined strings, tap turns a list click into the intent it started, and details
 * chains tap, open and loaded. SEED is the list the signed-in agent sees, newest first, and four
 * tests compare a screen against it.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.clickDialog;
import static com.lanvavio.ccia.TestApp.dialogText;
import static com.lanvavio.ccia.TestApp.open;
import static com.lanvavio.ccia.TestApp.text;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Insurance orders: the list and its paging, an order's details in each status. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Each entry is "plate company status" with single spaces, the format rows(OrderActivity)
	 * produces. Index 1 is order BX1002, the one listShowsEachStatusAndOpensTheOrder opens.
	 */
	private static final List<String> SEED = Arrays.asList("粤A12345 中国人保 核保中", "粤A23456 平安保险 待付款",
			"粤B34567 太平洋保险 已付款", "粤A67890 平安保险 拒绝", "粤A56789 中华联合 已失效", "粤A45678 中国人保 已完成");

	/**
	 * Signs in before every test, so each screen opens with an agent id already set; tests that
	 * switch agents do so afterwards through ApplicationHelper.setAgentId.
	 */
	@Before
	public void signIn() {
		TestApp.login();
	}

	/** Waits until the screen's loading dialog is gone. */
	static <T extends Activity> T loaded(T a) {
		TestApp.settle();
		// String.valueOf turns a missing dialog (null) into "null". So the wait ends when there is
		// no dialog or any dialog not starting with 正在, such as an error dialog the test then
		// reads. Returning a unchanged lets calls wrap open directly.
		waitFor(() -> !String.valueOf(dialogText()).startsWith("正在"));
		return a;
	}

	/**
	 * Each position gets a freshly built row, since no recycled view is passed, so the strings
	 * show what the adapter renders now. The texts of the given ids are joined by single spaces;
	 * for example plate, company and status give "粤A12345 中国人保 核保中". Every id must name a TextView
	 * in the row, or the cast fails.
	 */
	static List<String> rows(Adapter ad, ViewGroup parent, int... ids) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, parent);
			String s = "";
			for (int id : ids) {
				s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
			}
			l.add(s);
		}
		return l;
	}

	private static List<String> rows(OrderActivity a) {
		// The inner ListView from getRefreshableView is the parent the rows are built against.
		return rows(a.adapter, a.listView.getRefreshableView(), R.id.plate, R.id.company, R.id.status);
	}

	/** Taps the list's row (from 0) and gives the intent it started. */
	static Intent tap(Activity a, PullToRefreshListView lv, int row) {
		// Row numbers count data rows only; ListView positions include header views, so
		// getHeaderViewsCount is added. The result is null if the click started nothing.
		ListView l = lv.getRefreshableView();
		l.performItemClick(null, row + l.getHeaderViewsCount(), 0);
		// Lets any loading dialog the click opened close before the started intent is read.
		waitFor(() -> !String.valueOf(dialogText()).startsWith("正在"));
		return shadowOf(a).getNextStartedActivity();
	}

	/** Ends a pull down (or up) of the list as the gesture does, and waits for the list's refresh. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView lv, boolean up) throws Exception {
		// The library keeps its two-way refresh listener in a private field, so reflection fetches
		// it and the listener is called directly instead of simulating a touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv);
		// A one-element array lets the anonymous observer set a flag that the waiting lambda
		// reads. The flag is registered before the refresh starts, so an early change cannot be
		// missed.
		boolean[] changed = {false};
		lv.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		if (up) {
			l.onPullUpToRefresh(lv);
		} else {
			l.onPullDownToRefresh(lv);
		}
		// The wait relies on the refresh notifying the adapter at least once, even when the page
		// brings nothing new, as the first pull in the paging test shows.
		waitFor(() -> changed[0]);
	}

	private static void newOrder(String plate) throws Exception {
		// Creates an order on the server outside the UI with the insurance/save call, each
		// parameter RSA-encoded and agent 1 as owner. A save the server rejects fails the test at
		// once through justCode.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("agentID", RSA.encoder("1")));
		p.add(new BasicNameValuePair("configID", RSA.encoder("3")));
		p.add(new BasicNameValuePair("plateNumber", RSA.encoder(plate)));
		assertTrue(AnalyzeJson.justCode(NetworkHelper.getJson("insurance/save", p)));
	}

	private static OrderDetailsActivity details(OrderActivity a, int row) {
		// Asserts the tap started OrderDetailsActivity, then builds that screen with the very same
		// intent so it receives the order id extra.
		Intent i = tap(a, a.listView, row);
		assertEquals(OrderDetailsActivity.class.getName(), i.getComponent().getClassName());
		return loaded(open(OrderDetailsActivity.class, i));
	}

	/** The areas shown: P pay/change, H status button, D deductible, A again, L delivery, R reason. */
	private static String shown(Activity d) {
		// ids and the letters of "PHDALR" are paired by index, so the two must change together.
		// Each VISIBLE area appends its letter in this order; INVISIBLE and GONE add nothing. For
		// example, a paid order shows its status button, deductible and delivery, giving "HDL".
		int[] ids = {R.id.layout_orderBtn, R.id.inHb, R.id.layout_diyong, R.id.layout_again, R.id.ll_address, R.id.hint};
		String s = "";
		for (int i = 0; i < ids.length; i++) {
			s += d.findViewById(ids[i]).getVisibility() == View.VISIBLE ? "PHDALR".charAt(i) : "";
		}
		return s;
	}

	@Test
	public void listShowsEachStatusAndOpensTheOrder() {
		OrderActivity a = loaded(open(OrderActivity.class));
		assertEquals(SEED, rows(a));
		// a.dog is GONE while the list has rows and VISIBLE for an agent with none, as the
		// empty-list test checks.
		assertEquals(View.GONE, a.dog.getVisibility());
		View unpaid = a.adapter.getView(1, null, a.listView.getRefreshableView());
		// Only the unpaid row's status colour is checked, against the value parsed here.
		assertEquals(Color.parseColor("#fa0200"), ((TextView) unpaid.findViewById(R.id.status)).getCurrentTextColor());
		assertEquals("BX1002", tap(a, a.listView, 1).getStringExtra(OrderDetailsActivity.ID));
	}

	@Test
	public void pagingAppendsStepsBackOnAnEmptyPageAndReloadsTheFirst() throws Exception {
		OrderActivity a = loaded(open(OrderActivity.class));
		// With 6 orders on the server and 10 per page, the next page is empty, so the rows stay
		// SEED.
		pull(a.listView, true);
		assertEquals(SEED, rows(a));
		for (int i = 1; i <= 5; i++) {
			// Makes 11 orders. Page 1 now holds the 10 newest, with 粤C00005 created last, and page
			// 2 holds only 粤A45678.
			newOrder("粤C0000" + i);
		}
		// The empty page 2 stepped back, so this pull asks page 2 again: the oldest order.
		pull(a.listView, true);
		// Six rows plus the one order on page 2 give 7, with the oldest appended last at index 6.
		assertEquals(7, rows(a).size());
		assertEquals("粤A45678 中国人保 已完成", rows(a).get(6));
		// Pulling down reloads page 1 alone, so the list becomes the 10 newest with 粤C00005 first.
		pull(a.listView, false);
		assertEquals(10, rows(a).size());
		assertEquals("粤C00005 太平洋保险 核保中", rows(a).get(0));
		assertEquals(View.GONE, a.dog.getVisibility());
	}

	@Test
	public void noOrdersShowsTheEmptyViewAndAFailedListOffersRetry() {
		// Agent 3 has no orders, so the empty view shows. Agent 999 makes the list request fail.
		// The agent is set back to 1 before OK, so the retry on the same screen loads SEED, and
		// loaded(a) waits for that reload.
		ApplicationHelper.setAgentId("3");
		OrderActivity a = loaded(open(OrderActivity.class));
		assertEquals(View.VISIBLE, a.dog.getVisibility());
		ApplicationHelper.setAgentId("999");
		a = loaded(open(OrderActivity.class));
		assertEquals("加载订单列表失败，请检查你的网络，是否重试？", dialogText());
		ApplicationHelper.setAgentId("1");
		clickDialog(R.id.btn_ok);
		assertEquals(SEED, rows(loaded(a)));
	}

	@Test
	public void detailsShowWhatEachStatusNeeds() {
		OrderActivity a = loaded(open(OrderActivity.class));
		// Expected area letters and status button texts per SEED row. null means area H is hidden,
		// so its text is not read. An unpaid order shows only P, and refused and expired orders
		// show A and R.
		String[] areas = {"H", "P", "HDL", "AR", "AR", "HDL"};
		String[] button = {"核保中", null, "已付款", null, null, "已完成"};
		for (int row = 0; row < 6; row++) {
			OrderDetailsActivity d = details(a, row);
			assertEquals(SEED.get(row), areas[row], shown(d));
			if (button[row] != null) {
				assertEquals(button[row], text(d, R.id.inHb));
			}
		}
		// Under underwriting: quoted prices, and "-" bare where nothing is underwritten yet.
		OrderDetailsActivity d = details(a, 0);
		assertEquals("订单号:BX1001 车牌号:粤A12345 投保:中国人保 备注：客户希望尽快出单 交强险：4% 商业险：25%",
				texts(d, R.id.order_number, R.id.plate, R.id.company, R.id.remark, R.id.jqxReturn, R.id.syxReturn));
		// Totals add up as 950.00 + 4082.50 + 300.00 = 5332.50. When underwritten, 950.00 +
		// 3990.50 + 300.00 = 5240.50, the price BX1002 is paid at in PaymentTest.
		assertEquals("￥950.00 - ￥4082.50 - ￥300.00 - ￥5332.50 -", texts(d, R.id.jqx, R.id.jqxUnderwriting,
				R.id.syx, R.id.syxUnderwriting, R.id.ccs, R.id.ccsUnderwriting, R.id.total, R.id.totalUnderwriting));
		// Underwritten: the underwriting prices and each item's.
		d = details(a, 1);
		assertEquals("￥950.00 ￥3990.50 ￥300.00 ￥5240.50",
				texts(d, R.id.jqxUnderwriting, R.id.syxUnderwriting, R.id.ccsUnderwriting, R.id.totalUnderwriting));
		ListView items = (ListView) d.findViewById(R.id.list_order);
		assertEquals(Arrays.asList("车辆损失险 ￥1800.00 ￥1750.00", "第三者责任险 ￥1000.00 ￥1000.00", "全车盗抢险 ￥750.00 ￥720.00",
				"不计免赔险 ￥532.50 ￥520.50"), rows(items.getAdapter(), items, R.id.name, R.id.price, R.id.price_hebao));
		// Paid: the deductible, the sum paid and the delivery.
		d = details(a, 2);
		// The expected delivery date is two days from the current time (2 × 86400000 ms),
		// formatted by AnalyzeJson.convertTimeYMD. The expectation therefore follows the clock
		// rather than a fixed date.
		assertEquals("-￥100.00 ￥3910.00 联系人：李明 电话：13800000000 派送地址：广东省广州市天河区体育西路1号 派送日期："
				+ AnalyzeJson.convertTimeYMD(System.currentTimeMillis() + 2 * 86400000L),
				texts(d, R.id.diyong, R.id.shifukuan, R.id.tv_contact, R.id.tv_phone, R.id.tv_address, R.id.tv_date));
		// Refused and expired: the reason.
		assertEquals("车辆近一年出险次数过多，保险公司拒绝承保", text(details(a, 3), R.id.hint));
		assertEquals("报价已超过有效期，请重新提交", text(details(a, 4), R.id.hint));
		// Each details screen put its fresh order back into the list.
		assertEquals(SEED, rows(a));
	}

	private static String texts(Activity d, int... ids) {
		String s = "";
		for (int id : ids) {
			// Joins the screen texts with single spaces, like rows; a null text would appear as
			// "null".
			s += (s.isEmpty() ? "" : " ") + text(d, id);
		}
		return s;
	}

	/** Opened again with no order list in the process (as after a restore): the details still show. */
	@Test
	public void detailsShowWithoutTheOrderList() throws Exception {
		// Clearing the static instance leaves OrderDetailsActivity with no order list to update.
		// It must still load BX1002 on its own and show only the pay area P.
		Field f = OrderActivity.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra(OrderDetailsActivity.ID, "BX1002");
		assertEquals("P", shown(loaded(open(OrderDetailsActivity.class, i))));
	}

	@Test
	public void failedDetailsOfferRetryOrClose() {
		OrderActivity a = loaded(open(OrderActivity.class));
		// Another agent's order: the server refuses it.
		Intent i = new Intent(a, OrderDetailsActivity.class).putExtra(OrderDetailsActivity.ID, "BX1007");
		OrderDetailsActivity d = loaded(open(OrderDetailsActivity.class, i));
		assertEquals("加载订单详情失败，请检查你的网络，是否重试？", dialogText());
		// The server refuses BX1007 again, so the retry brings back the same dialog, and
		// cancelling it finishes the details screen.
		clickDialog(R.id.btn_ok);
		loaded(d);
		assertEquals("加载订单详情失败，请检查你的网络，是否重试？", dialogText());
		clickDialog(R.id.btn_cancel);
		assertTrue(d.isFinishing());
	}
}
