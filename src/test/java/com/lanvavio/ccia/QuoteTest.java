/*
 * Drives the car-insurance quote screens under Robolectric against the StubServer that
 * TestApp.login seeds before each test, by tapping views and reading the dialogs each step shows.
 * The helpers wrap the recurring gestures: go taps next and opens the screen that was started,
 * refused taps next and returns the alert, and date, pick, driver and camera fill the date picker,
 * list dialogs, driver dialog and camera flow. Every step screen reads and fills one SafeSelfBean
 * held by ApplicationHelper; signIn clears it, and tests that open a middle screen on its own call
 * newBean first. Results are checked on screen and by reading the order back through GetData.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.clickDialog;
import static com.lanvavio.ccia.TestApp.dialogText;
import static com.lanvavio.ccia.TestApp.open;
import static com.lanvavio.ccia.TestApp.text;
import static com.lanvavio.ccia.TestApp.type;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.DriverBean;
import com.lanvavio.ccia.bean.SafeDetailsBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The car-insurance quote: a new one through every step, an order's quote changed, its photos. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
	/**
	 * Agent id from the seed login, used to read orders back from the server.
	 */
	private String agentId;

	@Before
	public void signIn() {
		// Every test starts from a freshly seeded server with the seed agent signed in, so orders
		// and stored data from earlier tests do not leak in.
		agentId = TestApp.login();
		// Clears any quote kept in ApplicationHelper from an earlier test, since every step screen
		// reads that same bean.
		ApplicationHelper.setSafeSelfBean(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The quote in progress, shared by every step screen.
	 */
	private static SafeSelfBean bean() {
		return ApplicationHelper.getSafeSelfBean();
	}

	/** A quote in progress with no drivers yet, for the screens opened on their own. */
	private static void newBean() {
		ApplicationHelper.setSafeSelfBean(new SafeSelfBean());
		bean().setDrivers(new ArrayList<DriverBean>());
	}

	/** Taps next and opens, once loaded, the screen it started. */
	private static <T extends Activity> T go(Activity a, Class<T> c) {
		click(a, R.id.btn_next);
		// Waits until no dialog whose text starts with the loading prefix 正在 is showing;
		// dialogText gives null when none shows, and String.valueOf turns that into "null", so the
		// wait also ends then.
		waitFor(() -> !String.valueOf(dialogText()).startsWith("正在"));
		Intent i = shadowOf(a).getNextStartedActivity();
		// On failure the message is the alert text, so a refused step reports what the screen
		// complained about.
		assertNotNull(dialogText(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return OrderTest.loaded(open(c, i));
	}

	/** Taps next and gives the alert it showed. */
	private static String refused(Activity a) {
		click(a, R.id.btn_next);
		// A refused step must start no screen; the alert text is returned, or null when no alert
		// shows.
		assertNull(shadowOf(a).getNextStartedActivity());
		return dialogText();
	}

	/** Taps the view and picks that date in the date dialog (month from 1). */
	private static void date(View v, int y, int m, int d) {
		v.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((DatePicker) dlg.findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Chooses a row of the list dialog shown last; the position also serves as the item id.
	 */
	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, position, position);
	}

	/** Adds a driver through the driver dialog: licence date picked, class C1. */
	private static void driver(Activity a, String name) {
		click(a, R.id.btn_add);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.ed_jsry)).setText(name);
		((TextView) dlg.findViewById(R.id.ed_jszh)).setText("440106199001011234");
		// Licence date 2015-07-01, which the full-flow test expects on the saved driver.
		date(dlg.findViewById(R.id.tv_lzrq), 2015, 7, 1);
		dlg.findViewById(R.id.tv_jzlx).performClick();
		// Row 5 of the licence-class list is the one the full-flow test expects saved as C1.
		pick(5);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	/** Taps a photo's add button, 拍照, plays the camera (a JPEG where the intent says) and answers. */
	private static void camera(Activity a, int button, int result) throws Exception {
		click(a, button);
		// Row 1 of the photo-source list starts an image capture for result.
		pick(1);
		IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The file path comes from the EXTRA_OUTPUT uri the screen put in the intent, so the test
		// writes exactly where the screen will read.
		File out = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent folders may not exist yet, and FileOutputStream cannot create a file without
		// them.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			// A blank 640x480 bitmap compressed as JPEG at quality 90 gives the screen a real
			// image file to load.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// Hands the result back as the camera would; the bean's image id is set only after
		// RESULT_OK, as aTakenPhotoShowsBigAndATapClosesIt checks.
		shadowOf(a).receiveResult(capture.intent, result, new Intent());
	}

	@Test
	public void newQuoteGoesThroughEveryStepToTheOrderList() throws Exception {
		MainActivity main = open(MainActivity.class);
		// Drops whatever MainActivity started while opening, so the next started activity is the
		// one the insurance button launches.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.btn_insurance);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(AskPrice2Activity.class.getName(), i.getComponent().getClassName());
		AskPrice2Activity ask = open(AskPrice2Activity.class, i);
		type(ask, R.id.plate, "粤A88888");
		date(ask.findViewById(R.id.purchase_date), 2020, 3, 15);
		type(ask, R.id.price, "200000");
		type(ask, R.id.mobile, "13911112222");
		// One coverage, cs, with the price 200000 gives the estimate total of ￥3650.00 checked on
		// the next screen.
		click(ask, R.id.cs);
		SelectSafeActivity sel = go(ask, SelectSafeActivity.class);
		assertEquals("￥3650.00", text(sel, R.id.price_total));
		// Chooses the second company row; the saved order later shows company id 2.
		sel.listView.performItemClick(sel.listView.getChildAt(1), 1, 1);
		SafeCarInfoActivity car = go(sel, SafeCarInfoActivity.class);
		type(car, R.id.cpxh, "丰田卡罗拉");
		// Typed in lower case, while the saved order holds AB123456.
		type(car, R.id.fdjh, "ab123456");
		type(car, R.id.clsbdm, "LFV2A21K5C3123456");
		date(car.findViewById(R.id.ccdjrq), 2020, 4, 1);
		type(car, R.id.zws, "5");
		SafeOwnerActivity owner = go(car, SafeOwnerActivity.class);
		type(owner, R.id.tbrxm, "王芳");
		type(owner, R.id.tbrsfz, "11010119900101002X");
		SafeDriverActivity drv = go(owner, SafeDriverActivity.class);
		// One driver with the applicant's name; the owner toggle stays off, so the saved owner
		// name is also 王芳.
		driver(drv, "王芳");
		SafeImageActivity img = go(drv, SafeImageActivity.class);
		camera(img, R.id.add_idcard_0, Activity.RESULT_OK);
		// The photo is uploaded in the background; its id is kept to compare with the saved order.
		waitFor(() -> bean().getImageId() != null);
		String imageId = bean().getImageId();
		SafeOtherActivity other = go(img, SafeOtherActivity.class);
		click(other, R.id.qbrq_l);
		// Accepts the start date the picker opens on.
		clickDialog(R.id.btn_ok);
		click(other, R.id.sfgh_l);
		// Row 0 of the transfer question means transferred, which asks for a transfer date; the
		// order is saved with flag 1 and 2024-06-01.
		pick(0);
		date(other.findViewById(R.id.ghrq_l), 2024, 6, 1);
		click(other, R.id.xsqy_l);
		pick(1);
		SafeRemarkActivity remark = go(other, SafeRemarkActivity.class);
		type(remark, R.id.edRemark, "请尽快核保");
		SafeOverActivity over = go(remark, SafeOverActivity.class);
		// Finishing the last step leads to the order list, where the new order is the first row.
		OrderActivity list = go(over, OrderActivity.class);
		assertEquals(List.of("粤A88888 平安保险 核保中"), OrderTest.rows(list.adapter, list.listView.getRefreshableView(),
				R.id.plate, R.id.company, R.id.status).subList(0, 1));
		// What the server now holds for that order.
		SafeSelfBean o = GetData.getSafeSelfBean(agentId, list.list.get(0).getId());
		DriverBean d = o.getDrivers().get(0);
		// The expected string joins company id, engine number, owner name, driver name, licence
		// date, class, transfer flag, transfer date, remark and image id in that order, one space
		// apart.
		assertEquals("2 AB123456 王芳 王芳 2015-07-01 C1 1 2024-06-01 请尽快核保 " + imageId, o.getSafeCompanyId() + " "
				+ o.getFadongjihao() + " " + o.getChezhuxingming() + " " + d.getJsry() + " " + d.getLzrq() + " " + d.getJzlx() + " "
				+ o.getIsTransfer() + " " + o.getTransferTime() + " " + o.getRemark() + " " + o.getImageId());
	}

	@Test
	public void askPriceChecksOneThingAtATimeThenEstimates() {
		AskPrice2Activity a = open(AskPrice2Activity.class);
		// Fields are refused one at a time in order: plate, purchase date, price, mobile,
		// coverage; filling one reveals the next.
		assertEquals("请输入车牌号", refused(a));
		type(a, R.id.plate, "粤A88888");
		assertEquals("请选择购置日期", refused(a));
		date(a.findViewById(R.id.purchase_date), 2020, 3, 15);
		// A price of 0 counts as missing.
		type(a, R.id.price, "0");
		assertEquals("请输入新车购置价", refused(a));
		type(a, R.id.price, "100000");
		// Ten digits fail the mobile check; eleven pass.
		type(a, R.id.mobile, "1391111222");
		assertEquals("请检查手机号码", refused(a));
		type(a, R.id.mobile, "13911112222");
		// jqx starts selected, so this tap leaves no coverage selected; the loop below turns jqx
		// back on and adds cs, dsz and bjmp.
		click(a, R.id.jqx);
		assertEquals("请至少选择一项保障", refused(a));
		for (int id : new int[] {R.id.jqx, R.id.cs, R.id.dsz, R.id.bjmp}) {
			click(a, id);
		}
		go(a, SelectSafeActivity.class);
		SafeSelfBean b = bean();
		// MoneyJqx 950.00 plus MoneyCcs 300.00 plus MoneySyx 2530.00 gives MoneyTotal 3780.00, and
		// MoneySyx is the sum of the three detail items below: 1200.00 + 1000.00 + 330.00 =
		// 2530.00.
		assertEquals("950.00 300.00 2530.00 3780.00 2020-03-15", b.getMoneyJqx() + " " + b.getMoneyCcs() + " " + b.getMoneySyx()
				+ " " + b.getMoneyTotal() + " " + b.getPurchaseDate());
		String items = "";
		for (SafeDetailsBean d : b.getSafeDetailsList()) {
			items += d.getName() + d.getPrice() + " ";
		}
		assertEquals("车辆损失险1200.00 第三者责任险1000.00 不计免赔险330.00 ", items);
	}

	@Test
	public void carAndOtherStepsRefuseWhatIsMissing() {
		newBean();
		// No company list (loading failed, retry dismissed): next goes nowhere.
		bean().setSafeDetailsList(new ArrayList<SafeDetailsBean>());
		// An address where nothing answers, so fetching the company list fails and the retry alert
		// shows.
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		SelectSafeActivity sel = open(SelectSafeActivity.class);
		waitFor(() -> String.valueOf(dialogText()).startsWith("获取保险公司列表失败"));
		// Cancel dismisses the retry alert without fetching again.
		clickDialog(R.id.btn_cancel);
		StubServer.start();
		// With no company to choose, next neither opens a screen nor raises an alert, so refused
		// returns null.
		assertNull(refused(sel));
		SafeCarInfoActivity car = open(SafeCarInfoActivity.class);
		type(car, R.id.cpxh, "丰田卡罗拉");
		type(car, R.id.fdjh, "AB123456");
		// A 16-character identification code is refused; the full flow's accepted one has 17.
		type(car, R.id.clsbdm, "LFV2A21K5C312345");
		assertEquals("请检查车辆识别代码", refused(car));
		SafeOtherActivity other = open(SafeOtherActivity.class);
		assertEquals("请选择起保日期", refused(other));
		click(other, R.id.qbrq_l);
		// The start date is tomorrow at the earliest.
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker);
		// The earliest date is later than now, so today cannot be chosen.
		assertTrue(picker.getMinDate() > System.currentTimeMillis());
		clickDialog(R.id.btn_ok);
		click(other, R.id.xsqy_l);
		// Row 0 of the area list, saved below as 四川.
		pick(0);
		click(other, R.id.sfgh_l);
		// Row 0 (transferred) demands a transfer date before next is accepted.
		pick(0);
		assertEquals("请选择过户日期", refused(other));
		click(other, R.id.sfgh_l);
		// Row 1 (not transferred) hides the date row, so next passes and the transfer time stays
		// null.
		pick(1);
		assertEquals(View.GONE, other.findViewById(R.id.ghrq_l).getVisibility());
		go(other, SafeRemarkActivity.class);
		assertEquals("0 null 四川", bean().getIsTransfer() + " " + bean().getTransferTime() + " " + bean().getDriverArea());
	}

	@Test
	public void ownerIsTheSamePersonOrGivenApart() {
		newBean();
		SafeOwnerActivity a = open(SafeOwnerActivity.class);
		// The separate owner fields stay hidden until the toggle is tapped; while hidden, the full
		// flow shows the applicant saved as owner.
		assertEquals(View.GONE, a.findViewById(R.id.ll_chezhu).getVisibility());
		type(a, R.id.tbrxm, "王芳");
		// A 16-character id number is refused; the accepted one has 18.
		type(a, R.id.tbrsfz, "1101011990010100");
		assertEquals("请检查投保人身份证号", refused(a));
		click(a, R.id.toggle);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_chezhu).getVisibility());
		// With the id emptied the alert asks for it instead of asking to check it, so empty and
		// malformed input get different alerts.
		type(a, R.id.tbrsfz, "");
		type(a, R.id.czxm, "李强");
		type(a, R.id.czsfzh, "440106198001011234");
		assertEquals("请输入投保人身份证号", refused(a));
		type(a, R.id.tbrsfz, "11010119900101002X");
		go(a, SafeDriverActivity.class);
		SafeSelfBean b = bean();
		// Owner from the toggled-in fields, applicant from the tbr fields;
		// getBeibaoxianrenxingming is empty, so the string ends with a space.
		assertEquals("李强 王芳 11010119900101002X ", b.getChezhuxingming() + " " + b.getToubaorenxingming() + " "
				+ b.getToubaorenshenfenzheng() + " " + b.getBeibaoxianrenxingming());
	}

	@Test
	public void driversNeedEveryFieldAndStopAtThree() {
		newBean();
		SafeDriverActivity a = open(SafeDriverActivity.class);
		click(a, R.id.btn_add);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ed_jsry)).setText("王芳");
		// Only the name is filled, so OK is refused with the all-fields-required alert.
		clickDialog(R.id.btn_ok);
		assertEquals("每一项都是必须填写的", dialogText());
		for (String name : new String[] {"王芳", "李强", "赵强"}) {
			driver(a, name);
		}
		// With three drivers listed, a fourth add shows the limit alert.
		click(a, R.id.btn_add);
		assertEquals("最多添加三个驾驶员", dialogText());
		go(a, SafeImageActivity.class);
		assertEquals(3, bean().getDrivers().size());
		// The drivers are also kept as JSON, with driverName as a key.
		assertTrue(bean().getDriversJson().contains("\"driverName\":\"李强\""));
	}

	@Test
	public void aTakenPhotoShowsBigAndATapClosesIt() throws Exception {
		newBean();
		SafeImageActivity a = open(SafeImageActivity.class);
		camera(a, R.id.add_idcard_1, Activity.RESULT_CANCELED);
		// Lets any background work run before checking that a cancelled capture stored no image
		// id.
		TestApp.settle();
		assertNull(bean().getImageId());
		camera(a, R.id.add_idcard_1, Activity.RESULT_OK);
		waitFor(() -> bean().getImageId() != null);
		ImageView photo = (ImageView) a.findViewById(R.id.idcard1);
		photo.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), i.getComponent().getClassName());
		BigImageActivity big = open(BigImageActivity.class, i);
		ImageView shown = (ImageView) big.findViewById(R.id.image);
		// The big screen shows the very Drawable of the thumbnail, not a reloaded copy.
		assertSame(photo.getDrawable(), shown.getDrawable());
		shown.performClick();
		// Tapping the big image finishes its screen.
		assertTrue(big.isFinishing());
	}

	/** The order's details, opened from its row in the order list. */
	private static OrderDetailsActivity order(String id) {
		OrderActivity list = OrderTest.loaded(open(OrderActivity.class));
		int row = 0;
		// Scans the loaded rows for the id; if it is absent the loop runs past the list and get
		// throws.
		while (!list.list.get(row).getId().equals(id)) {
			row++;
		}
		return OrderTest.loaded(open(OrderDetailsActivity.class, OrderTest.tap(list, list.listView, row)));
	}

	/** Taps the details' button and opens the quote screen it started once the quote came. */
	private static AskPrice2Activity change(OrderDetailsActivity d, int button) {
		click(d, button);
		// Same wait as in go: ends once no loading dialog shows.
		waitFor(() -> !String.valueOf(dialogText()).startsWith("正在"));
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(AskPrice2Activity.class.getName(), i.getComponent().getClassName());
		return open(AskPrice2Activity.class, i);
	}

	@Test
	public void changingAnOrdersQuoteSavesItBackToCheck() throws Exception {
		// Counted first so the test can show that the change updates BX1002 and adds no order.
		int orders = GetData.getOrders(agentId, 1, 100).size();
		AskPrice2Activity a = change(order("BX1002"), R.id.change);
		// The quote screen opens pre-filled from the order.
		assertEquals("粤A23456 2019-05-20 150000 13912345678", text(a, R.id.plate) + " " + text(a, R.id.purchase_date) + " "
				+ text(a, R.id.price) + " " + text(a, R.id.mobile));
		type(a, R.id.price, "160000");
		// Every later step already holds the order's values, so next passes on each without
		// typing.
		Activity s = go(go(a, SelectSafeActivity.class), SafeCarInfoActivity.class);
		for (Class<? extends Activity> c : List.of(SafeOwnerActivity.class, SafeDriverActivity.class, SafeImageActivity.class,
				SafeOtherActivity.class, SafeRemarkActivity.class, SafeOverActivity.class)) {
			s = go(s, c);
		}
		assertEquals(orders, GetData.getOrders(agentId, 1, 100).size());
		OrderDetailsActivity d = order("BX1002");
		// The inHb view shows on the changed order's details.
		assertEquals(View.VISIBLE, d.findViewById(R.id.inHb).getVisibility());
		SafeSelfBean o = GetData.getSafeSelfBean(agentId, "BX1002");
		// The new price is saved, and the driver 赵强 came from the order, not from typing.
		assertEquals("160000 赵强", o.getVehiclePrice() + " " + o.getDrivers().get(0).getJsry());
		// A refused order is quoted again the same way.
		a = change(order("BX1006"), R.id.again);
		// The bean keeps the order id, so the new quote goes back to BX1006.
		assertEquals("粤A67890 BX1006", text(a, R.id.plate) + " " + bean().getOrderId());
	}
}
