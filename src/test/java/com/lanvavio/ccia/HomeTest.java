/*
 * Checks the home and message screens after login(). Native graphics mode is used so views draw
 * into real bitmaps whose pixels can be read. circle() draws the commission button and samples its
 * colour, head() reads the header's background colour, and badge() reads the resource the message
 * button's drawable came from. Several tests point NetworkHelper at NOWHERE to show that values
 * cached by an earlier fetch appear and stay when the next fetch fails. The message tests move
 * between MainActivity and MessageActivity and confirm through GetData that the server's unread
 * count and messages follow the screen.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.PolicyBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ColorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home screen (commission circle, message badge, news, cache, update dialog) and the messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	/** Nothing answers here; each test's server() points NetworkHelper back at the stand-in. */
	private static final String NOWHERE = "http://127.0.0.1:1/app/";

	/** The colour the circle button paints at its centre, or at its rim. */
	private static int circle(MainActivity m, int y) {
		View v = m.findViewById(R.id.lightingCircleButton);
		// The view is given a fixed 100 by 100 layout so pixel (50, y) is predictable: y = 50 is
		// the centre and y = 2 lies on the ring near the top edge.
		v.layout(0, 0, 100, 100);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(50, y);
	}

	private static int head(MainActivity m) {
		// The cast assumes the screen sets a ColorDrawable as the header background, and it throws
		// on any other drawable.
		return ((ColorDrawable) m.findViewById(R.id.layout_head).getBackground()).getColor();
	}

	/** The badge: btn_message with unread messages, btn_message_no without. */
	private static int badge(MainActivity m) {
		// getCreatedFromResId tells which drawable resource the button shows, so the badge state
		// is compared by resource id.
		return shadowOf(((ImageButton) m.findViewById(R.id.btn_message)).getDrawable()).getCreatedFromResId();
	}

	private static int rows(ListView l) {
		return l.getAdapter().getCount();
	}

	@Test
	public void homeShowsCommissionBadgeAndNews() {
		login();
		MainActivity m = open(MainActivity.class);
		ListView news = m.findViewById(R.id.list_policy);
		// Waits for all three loads together: the news rows, the circle title moving off "0", and
		// the badge switching to unread.
		waitFor(() -> rows(news) == 4 && !"0".equals(text(m, R.id.circle_title)) && badge(m) == R.drawable.btn_message);
		// This month 356 + 218.5 + 19.9; two of the three other agents earned less in all.
		assertEquals("594.4", text(m, R.id.circle_title));
		assertEquals("历史总佣金2879.9元,您已击败66.7%车险代理人", text(m, R.id.index_percent));
		// The green shown for this agent's 66.7%. At a percentCommission of 20 the next test gets
		// red.
		int green = Color.rgb(153, 200, 60);
		assertEquals(green, circle(m, 50));
		// A ring of the lighter tone shows the circle on the header of its own colour.
		assertEquals(ColorHelper.getMuchLightingColor(153, 200, 60), circle(m, 2));
		assertEquals(green, head(m));
		assertEquals("商业车险费率改革正式实施", ((PolicyBean) news.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void cachedValuesShowFirstAndAFailedFetchKeepsThem() {
		login();
		MainActivity first = open(MainActivity.class);
		waitFor(() -> rows((ListView) first.findViewById(R.id.list_policy)) == 4
				&& "594.4".equals(text(first, R.id.circle_title)) && String.valueOf(dialogText()).startsWith("1、"));
		clickDialog(R.id.btn_cancel);
		// From here on every fetch fails, so the second screen can only show what the first one
		// cached.
		NetworkHelper.baseUrl = NOWHERE;
		MainActivity m = open(MainActivity.class);
		// The cached values appear as soon as the screen opens, before any fetch ends.
		assertEquals("594.4", text(m, R.id.circle_title));
		assertEquals(4, rows((ListView) m.findViewById(R.id.list_policy)));
		// After the failed fetches settle, the cached values remain and no retry or update dialog
		// is left showing.
		settle();
		assertEquals("594.4", text(m, R.id.circle_title));
		assertEquals(Color.rgb(153, 200, 60), head(m));
		assertNull(dialogText());
	}

	@Test
	public void circleShowsTenThousandsAndRedBelowHalf() {
		server();
		// The commission goes straight into the cache and the fetches then fail, so the screen
		// shows only these numbers.
		ApplicationHelper.saveCommission(
				"{\"code\":\"1000\",\"monthCommission\":23456,\"totalCommission\":30000,\"percentCommission\":20}");
		NetworkHelper.baseUrl = NOWHERE;
		MainActivity m = open(MainActivity.class);
		// 23456 is shown in units of ten thousand: 23456 / 10000 = 2.3456, shown as 2 with the
		// ten-thousand unit.
		assertEquals("2万", text(m, R.id.circle_title));
		assertEquals(Color.rgb(230, 80, 60), circle(m, 50));
	}

	@Test
	public void updateDialogOffersTheNewerVersion() {
		login();
		MainActivity m = open(MainActivity.class);
		// The update check reports a newer version, so a dialog opens with the home screen.
		waitFor(() -> dialogText() != null);
		assertEquals("发现新版本 1.1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText());
		assertEquals("1、保单支付可用佣金抵扣\n2、新增保单派送日期选择\n3、修复若干问题\n", dialogText());
		// Dark text needs a light window, not the platform's dark dialog panel.
		assertEquals(Color.WHITE, ((ColorDrawable) ShadowDialog.getLatestDialog().getWindow().getDecorView().getBackground()).getColor());
		// Confirming closes the dialog and opens the download address with ACTION_VIEW.
		clickDialog(R.id.btn_ok);
		assertNull(dialogText());
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://ccia.example/download/ccia-1.1.0.apk", i.getDataString());
	}

	/** The time colour of a message row: blue while unread, grey once read. */
	private static int timeColor(ListView l, int position) {
		// A fresh row built with a null convertView, so its colour reflects the adapter's current
		// read state.
		View row = l.getAdapter().getView(position, null, l);
		return ((TextView) row.findViewById(R.id.time)).getCurrentTextColor();
	}

	@Test
	public void messagesReadOneThenClearAll() {
		login();
		// The controller is kept so home can be resumed after the messages are cleared, and its
		// badge is then checked again.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = home.get();
		waitFor(() -> badge(m) == R.drawable.btn_message);
		click(m, R.id.btn_message);
		MessageActivity a = open(MessageActivity.class, shadowOf(m).getNextStartedActivity());
		ListView l = a.findViewById(R.id.list_message);
		waitFor(() -> rows(l) == 4);
		assertEquals(0xFF1E88E5, timeColor(l, 0));
		// Tapping an unread message shows its text and marks it read. Its time turns grey at once,
		// and the server's unread count falls to 1.
		l.performItemClick(null, 0, 0);
		assertEquals("您的保单粤A23456已核保通过，请尽快完成支付。", dialogText());
		assertEquals(0xFF666666, timeColor(l, 0));
		waitFor(() -> GetData.getNewMessageCount("1") == 1);
		clickDialog(R.id.btn_cancel);
		// The right button clears every message. The list then empties, the empty view shows and
		// the clear button hides.
		click(a, R.id.btn_right);
		waitFor(() -> a.findViewById(R.id.dog).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(l));
		assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
		assertTrue(GetData.getMessages("1").isEmpty());
		home.pause().resume();
		waitFor(() -> badge(m) == R.drawable.btn_message_no);
	}

	@Test
	public void emptyMessageListShowsDogAndHidesClear() {
		login();
		// Messages are cleared on the server before the screen opens, so its first load is empty.
		GetData.clearMessage("1");
		MessageActivity a = open(MessageActivity.class);
		waitFor(() -> a.findViewById(R.id.dog).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void failedMessageListOffersRetry() {
		login();
		NetworkHelper.baseUrl = NOWHERE;
		MessageActivity a = open(MessageActivity.class);
		waitFor(() -> "获取消息列表失败，是否重试？".equals(dialogText()));
		// The server is started before retry is pressed. The failed dialog is kept so the test can
		// check that it closes.
		StubServer.start();
		Dialog retry = ShadowDialog.getLatestDialog();
		clickDialog(R.id.btn_ok);
		assertFalse(retry.isShowing());
		ListView l = a.findViewById(R.id.list_message);
		waitFor(() -> rows(l) == 4);
	}
}
