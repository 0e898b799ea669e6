/*
 * Exercises payment across the purchase screens. BuySafeActivity pays an insurance order,
 * BuyActivity a market service, and PayActivity hands over to WeChat, whose answer arrives in
 * WXPayEntryActivity. Each screen is built from the intent its predecessor started and kept as a
 * controller, so back can resume it after the screen above has finished.
 * WXAPIFactory.setNextPayResult picks the answer to the next pay request: 0 pays, and the value
 * restored after each test ends as cancelled. Balances checked through GetData follow from the
 * ￥1459.90 commission shown before paying.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.OrderTest.loaded;
import static com.lanvavio.ccia.OrderTest.rows;
import static com.lanvavio.ccia.OrderTest.tap;
import static com.lanvavio.ccia.TestApp.MOBILE;
import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.clickDialog;
import static com.lanvavio.ccia.TestApp.dialogText;
import static com.lanvavio.ccia.TestApp.open;
import static com.lanvavio.ccia.TestApp.text;
import static com.lanvavio.ccia.TestApp.type;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.wxapi.PayActivity;
import com.lanvavio.ccia.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Paying: an underwritten order, a market service, an unpaid market order; WeChat through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Before
	public void signIn() {
		TestApp.login();
	}

	@After
	public void unpaidAgain() {
		// Tests that pay set 0 right before paying. Restoring -2 keeps the next test's first pay
		// request unpaid, which underwrittenOrderIsPaidAfterACancelledTry expects without setting
		// it.
		WXAPIFactory.setNextPayResult(-2);
	}

	/** The screen a started, opened with the intent it started. */
	private static <T extends Activity> ActivityController<T> started(Activity a, Class<T> c) {
		// peekNextStartedActivity only looks, so the wait leaves the intent in place.
		// getNextStartedActivity then takes it, so a later call sees the following start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup drives the new screen through create, start and resume with the captured intent.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Back on that screen from the one above. */
	private static <T extends Activity> T back(ActivityController<T> c) {
		// Pausing and resuming replays what a screen sees when the one above it finishes; the
		// callers then check that it finishes or refreshes.
		return c.pause().resume().get();
	}

	private static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			s += (s.isEmpty() ? "" : " ") + text(a, id);
		}
		return s;
	}

	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, position, position);
	}

	/** The delivery fields of BuySafeActivity, one step each, in the order the screen checks them. */
	private static Runnable[] steps(BuySafeActivity b) {
		// Steps run in this order: contact, mobile, province (position 4, 广东省), city (position 0,
		// 广州市), district, address and date. The city step needs the province already picked.
		// payChecksEachFieldInTurn pairs step i with refusal i, so a reorder must change both
		// arrays.
		return new Runnable[] {() -> type(b, R.id.contact, "李明"), () -> type(b, R.id.mobile, MOBILE),
				() -> { click(b, R.id.province); pick(4); }, () -> { click(b, R.id.city); pick(0); },
				() -> type(b, R.id.district, "天河区"), () -> type(b, R.id.address, "体育西路1号"), () -> {
					click(b, R.id.date);
					((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
					clickDialog(R.id.btn_ok);
				}};
	}

	private static BuySafeActivity fill(BuySafeActivity b) {
		// Runs every step in order, leaving all delivery fields valid.
		for (Runnable r : steps(b)) {
			r.run();
		}
		return b;
	}

	/** WeChat's answer screen, started by the pay request, opens and closes; paid, its notice reaches the server first. */
	private static void answer(PayActivity p, boolean paid) {
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		// !paid short-circuits. When paid, StubServer must already hold the payment for the trade
		// number in PayActivity's "tradeNo" extra before the answer screen is created.
		assertTrue(!paid || StubServer.wechatPaid(p.getIntent().getStringExtra("tradeNo")));
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), i.getComponent().getClassName());
		// Only create is run, as the answer screen shows its dialog and then finishes.
		close(Robolectric.buildActivity(WXPayEntryActivity.class, i).create());
	}

	/** The user closes the answer's dialog: the answer screen finishes and goes. */
	private static void close(ActivityController<WXPayEntryActivity> c) {
		// Confirms the latest alert dialog, waits until the answer screen finishes, then destroys
		// it so its controller leaves nothing running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(c.get()::isFinishing);
		c.destroy();
	}

	private static void payInWeChat(PayActivity p) {
		// Makes the first pay request succeed; the payment screen must finish once the paid answer
		// is closed.
		WXAPIFactory.setNextPayResult(0);
		click(p, R.id.pay);
		answer(p, true);
		assertTrue(p.isFinishing());
	}

	@Test
	public void underwrittenOrderIsPaidAfterACancelledTry() {
		OrderActivity list = loaded(open(OrderActivity.class));
		// The details screen stays a controller so back(dc) can resume it after payment, when its
		// status button must turn to 已付款.
		ActivityController<OrderDetailsActivity> dc = Robolectric.buildActivity(OrderDetailsActivity.class,
				tap(list, list.listView, 1)).setup();
		OrderDetailsActivity d = loaded(dc.get());
		click(d, R.id.pay);
		ActivityController<BuySafeActivity> bc = started(d, BuySafeActivity.class);
		BuySafeActivity b = fill(loaded(bc.get()));
		assertEquals("平安保险 ￥5240.50 ￥1459.90 广东省 广州市 2030-01-15",
				texts(b, R.id.company, R.id.price, R.id.balance, R.id.province, R.id.city, R.id.date));
		// 5240.50 − 100 = 5140.50 is left for cash. PayActivity shows this amount, and the details
		// later show it as the sum paid.
		type(b, R.id.deductible, "100");
		assertEquals("￥5140.50", text(b, R.id.left));
		click(b, R.id.pay);
		PayActivity p = started(b, PayActivity.class).get();
		assertEquals("平安保险 ￥5140.50 车险订单:BX1002", texts(p, R.id.product_name, R.id.product_price, R.id.product_content));
		// WeChat answers unpaid: a retry is offered.
		click(p, R.id.pay);
		answer(p, false);
		assertEquals("您已取消了支付，是否重试？", dialogText());
		assertFalse(p.isFinishing());
		// Set before OK, so the retried request is answered as paid.
		WXAPIFactory.setNextPayResult(0);
		clickDialog(R.id.btn_ok);
		answer(p, true);
		assertTrue(p.isFinishing());
		assertEquals("支付成功", dialogText());
		assertTrue(back(bc).isFinishing());
		back(dc);
		waitFor(() -> "已付款".equals(text(d, R.id.inHb)));
		assertEquals("-￥100.00 ￥5140.50 联系人：李明 派送地址：广东省广州市天河区体育西路1号 派送日期：2030-01-15",
				texts(d, R.id.diyong, R.id.shifukuan, R.id.tv_contact, R.id.tv_address, R.id.tv_date));
	}

	@Test
	public void payChecksEachFieldInTurn() {
		// Order id, company and price go in through BuySafeActivity.setAllValues before open,
		// since no intent is passed.
		BuySafeActivity.setAllValues("BX1002", "平安保险", "5240.50");
		BuySafeActivity b = loaded(open(BuySafeActivity.class));
		// The city picker is refused until a province is chosen.
		click(b, R.id.city);
		assertEquals("请先选择省份", dialogText());
		String[] refusals = {"请输入联系人", "请检查手机号码", "请选择省份", "请选择城市", "请输入区县", "请输入详细地址", "请选择派送日期"};
		Runnable[] steps = steps(b);
		// A 10-digit mobile makes the mobile check fail on the second tap, after step 0 has filled
		// the contact. Each step then fixes exactly the field the next refusal names.
		type(b, R.id.mobile, "1380000000");
		for (int i = 0; i < steps.length; i++) {
			click(b, R.id.pay);
			assertEquals(refusals[i], dialogText());
			steps[i].run();
		}
		// Another province clears the city; the cities offered are that province's.
		click(b, R.id.province);
		pick(0);
		assertEquals("请选择", text(b, R.id.city));
		click(b, R.id.city);
		pick(1);
		assertEquals("德阳市", text(b, R.id.city));
		// Three decimals are refused. 1459.91 is one cent over the ￥1459.90 commission. The final
		// assert shows no refused tap started a screen.
		type(b, R.id.deductible, "10.123");
		click(b, R.id.pay);
		assertEquals("请检查抵用金额，小数点后只能有两位", dialogText());
		type(b, R.id.deductible, "1459.91");
		click(b, R.id.pay);
		assertEquals("抵用金额不能大于可用佣金", dialogText());
		assertNull(shadowOf(b).peekNextStartedActivity());
	}

	@Test
	public void deductibleCoveringThePricePaysAtOnce() {
		// Agent 2 pays order BX1008, priced 1250.00. 1250.01 exceeds the price; 1250 leaves ￥0.00.
		// Paying then finishes the screen without PayActivity, sets the order's status to 3, and
		// leaves 2050.00 in the second field of the commission record.
		ApplicationHelper.setAgentId("2");
		BuySafeActivity.setAllValues("BX1008", "中国人保", "1250.00");
		BuySafeActivity b = fill(loaded(open(BuySafeActivity.class)));
		type(b, R.id.deductible, "1250.01");
		click(b, R.id.pay);
		assertEquals("抵用金额不能大于保单金额", dialogText());
		type(b, R.id.deductible, "1250");
		assertEquals("￥0.00", text(b, R.id.left));
		click(b, R.id.pay);
		waitFor(b::isFinishing);
		assertNull(shadowOf(b).peekNextStartedActivity());
		assertEquals(3, GetData.getOrderDetails("2", "BX1008").getStatus());
		assertEquals("2050.00", GetData.getAllBackRecord("2")[1]);
	}

	@Test
	public void failuresOfferRetryAndARefusalShowsTheServerMessage() {
		BuySafeActivity.setAllValues("BX1002", "平安保险", "5240.50");
		// The base URL points where the request is expected to fail, so fetching the commission
		// offers a retry. After StubServer.start(), the retry reaches the server and the balance
		// shows.
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		BuySafeActivity b = loaded(open(BuySafeActivity.class));
		assertEquals("获取佣金信息失败，请检查你的网络，是否重试？", dialogText());
		StubServer.start();
		clickDialog(R.id.btn_ok);
		waitFor(() -> "￥1459.90".equals(text(b, R.id.balance)));
		fill(b);
		// The order is not this agent's.
		ApplicationHelper.setAgentId("2");
		click(b, R.id.pay);
		waitFor(() -> "订单不存在".equals(dialogText()));
		ApplicationHelper.setAgentId("1");
		// The second failure is on submitting the payment. With the deductible at 0, PayActivity
		// receives the full 5240.50 as "money".
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		type(b, R.id.deductible, "0");
		click(b, R.id.pay);
		waitFor(() -> "提交支付信息失败，请检查你的网络，是否重试？".equals(dialogText()));
		StubServer.start();
		clickDialog(R.id.btn_ok);
		assertEquals("5240.50", started(b, PayActivity.class).get().getIntent().getStringExtra("money"));
	}

	@Test
	public void serviceIsBoughtFromItsDetails() {
		Intent i = new Intent().putExtra(MarketDetailsActivity.ID, "2");
		MarketDetailsActivity m = loaded(open(MarketDetailsActivity.class, i));
		click(m, R.id.btn_buy);
		ActivityController<BuyActivity> bc = started(m, BuyActivity.class);
		BuyActivity b = loaded(bc.get());
		assertEquals("小保养套餐 ￥299.00 ￥1459.90", texts(b, R.id.name, R.id.price, R.id.balance));
		type(b, R.id.mobile, MOBILE);
		// 299.00 − 99 = 200.00 in cash. The commission falls 1459.90 − 99 = 1360.90, as checked at
		// the end. The list shows the full 299.00 price, not the cash part.
		type(b, R.id.back, "99");
		assertEquals("￥200.00", text(b, R.id.cash));
		click(b, R.id.pay);
		PayActivity p = started(b, PayActivity.class).get();
		assertEquals("小保养套餐 ￥200.00", texts(p, R.id.product_name, R.id.product_price));
		payInWeChat(p);
		assertTrue(back(bc).isFinishing());
		MarketOrderActivity o = loaded(open(MarketOrderActivity.class));
		assertEquals("小保养套餐 ￥299.00 已付款",
				rows(o.adapter, o.listView.getRefreshableView(), R.id.name, R.id.price, R.id.btn_order).get(0));
		assertEquals("1360.90", GetData.getAllBackRecord("1")[1]);
	}

	@Test
	public void unpaidMarketOrderIsPaidFromTheList() {
		MarketOrderActivity o = loaded(open(MarketOrderActivity.class));
		// Tapping the unpaid market order starts BuyActivity directly, and its intent builds the
		// screen.
		ActivityController<BuyActivity> bc = Robolectric.buildActivity(BuyActivity.class, tap(o, o.listView, 0)).setup();
		BuyActivity b = loaded(bc.get());
		// 0 from the commission: all of it in cash.
		type(b, R.id.back, "0");
		click(b, R.id.pay);
		PayActivity p = started(b, PayActivity.class).get();
		assertEquals("年检代办 ￥199.00", texts(p, R.id.product_name, R.id.product_price));
		payInWeChat(p);
		assertTrue(back(bc).isFinishing());
		assertEquals("年检代办 ￥199.00 已付款",
				rows(o.adapter, o.listView.getRefreshableView(), R.id.name, R.id.price, R.id.btn_order).get(0));
		// An answer that comes after the payment screen has gone has no one to tell.
		Robolectric.buildActivity(PayActivity.class).setup().pause().stop().destroy();
		// The answer screen is created with no intent while no payment screen exists; closing its
		// dialog must still finish it.
		close(Robolectric.buildActivity(WXPayEntryActivity.class).create());
	}

	@Test
	public void buyChecksAndCommissionCoveringThePricePaysAtOnce() {
		// Service id, name and price come from the first three arguments; the last two are null
		// here.
		BuyActivity.setAllValues("2", "小保养套餐", "299.00", null, null);
		BuyActivity b = loaded(open(BuyActivity.class));
		// A 12-digit mobile is refused.
		type(b, R.id.mobile, "138000000001");
		click(b, R.id.pay);
		assertEquals("请检查手机号码", dialogText());
		type(b, R.id.mobile, MOBILE);
		// backs and refusals are paired by index: three decimals, one cent over the 1459.90
		// commission, and one cent over the 299.00 price.
		String[] backs = {"9.999", "1459.91", "299.01"};
		String[] refusals = {"请检查佣金抵用金额，小数点后只能有两位", "佣金抵用金额不能大于可用佣金", "佣金抵用金额不能大于服务价格"};
		for (int i = 0; i < backs.length; i++) {
			type(b, R.id.back, backs[i]);
			click(b, R.id.pay);
			assertEquals(refusals[i], dialogText());
		}
		// A commission deduction equal to the price pays at once without PayActivity, leaving
		// 1459.90 − 299 = 1160.90.
		type(b, R.id.back, "299");
		click(b, R.id.pay);
		waitFor(b::isFinishing);
		assertNull(shadowOf(b).peekNextStartedActivity());
		assertEquals("1160.90", GetData.getAllBackRecord("1")[1]);
	}
}
