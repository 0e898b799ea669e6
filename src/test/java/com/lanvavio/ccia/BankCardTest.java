/*
 * Exercises the agent's bank-card screens against the session that start() sets up before each
 * test. Helpers build adapter rows through getView and type digits one at a time through the
 * Editable, so the card field's formatting runs on each key. They touch the letter index at a y
 * position computed from its height. After each action the tests check both what the screens show
 * and, through GetData, what the server now holds. SelectBankActivity is built from the intent the
 * add screen started, so the bank picked there shows up back on the add screen.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.RSA;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The agent's bank cards: list, select and delete, add one with a bank from the lettered list. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@Before
	public void start() {
		// The tests read and change the cards of agent "1", so each one needs the signed-in
		// session in place.
		login();
	}

	private static String row(PersonCardActivity p, int i) {
		// Passing null as convertView inflates a fresh row, so its text reflects the adapter's
		// current data rather than a recycled view.
		View v = p.adapter.getView(i, null, p.listView);
		return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.info)).getText();
	}

	/** Ticks or unticks the card's box in its row. */
	private static void tick(PersonCardActivity p, int i) {
		// The row is freshly built, so any change seen afterwards, such as delete appearing, comes
		// from state the adapter keeps and not from this view.
		p.adapter.getView(i, null, p.listView).findViewById(R.id.checkBox).performClick();
	}

	/** Types the text key by key at the cursor, as the keyboard does. */
	private static void keys(TextView field, String s) {
		for (char c : s.toCharArray()) {
			Editable t = (Editable) field.getText();
			// Each character replaces the current selection. With a bare cursor that is an insert
			// at the cursor, so any text watcher on the field sees one keystroke at a time.
			t.replace(Selection.getSelectionStart(t), Selection.getSelectionEnd(t), String.valueOf(c));
		}
	}

	/** Touches the letter on the index column; it has 27 rows: #, A..Z. */
	private static void touchLetter(SelectBankActivity s, char letter) {
		View v = s.letterListView;
		// '#' is row 0 and A to Z are rows 1 to 26, so 'P' is row 16.
		int row = letter == '#' ? 0 : letter - 'A' + 1;
		// Aims at the middle of the row. For a column 270 pixels high, 'P' gives y = 16.5 * 270 /
		// 27 = 165.
		float y = (row + 0.5f) * v.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap on that letter.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		// Lets the list finish the scroll the touch requested before the caller reads its
		// position.
		settle();
	}

	private static ActivityController<SelectBankActivity> selectBank(PersonCardAddActivity a) {
		click(a, R.id.select_bank_layout);
		// The picker is built from the intent the add screen just started, so it carries whatever
		// that screen put into the intent.
		ActivityController<SelectBankActivity> c = Robolectric.buildActivity(SelectBankActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// There are 19 rows: the four hot banks under their heading, then every bank by letter, as
		// letteredBankList lists them.
		waitFor(() -> c.get().listView.getAdapter().getCount() == 19);
		return c;
	}

	@Test
	public void selectedCardsAreDeletedTogether() {
		PersonCardActivity p = open(PersonCardActivity.class);
		waitFor(() -> p.adapter.getCount() == 2);
		assertEquals("工商银行 尾号3445储蓄卡", row(p, 0));
		assertEquals("招商银行 尾号8812储蓄卡", row(p, 1));
		// Delete stays hidden until at least one card is ticked.
		assertEquals(View.GONE, p.delete.getVisibility());
		tick(p, 0);
		tick(p, 1);
		assertEquals(View.VISIBLE, p.delete.getVisibility());
		click(p, R.id.delete);
		assertEquals("确定删除？", dialogText());
		// Confirming deletes both ticked cards. The list then empties, delete hides again and the
		// server reports no cards for the agent.
		clickDialog(R.id.btn_ok);
		waitFor(() -> p.adapter.getCount() == 0);
		assertEquals(View.GONE, p.delete.getVisibility());
		assertEquals(0, GetData.getBankcard("1").size());
	}

	/** Unticking hides delete; back clears a selection before it leaves; a card gone elsewhere is refused. */
	@Test
	public void selectionAndARefusedDelete() throws Exception {
		PersonCardActivity p = open(PersonCardActivity.class);
		waitFor(() -> p.adapter.getCount() == 2);
		tick(p, 0);
		// A second tick on the same row unticks it, so nothing is selected and delete hides.
		tick(p, 0);
		assertEquals(View.GONE, p.delete.getVisibility());
		tick(p, 1);
		// With a card ticked, back only clears the selection and the screen stays open.
		p.onBackPressed();
		assertFalse(p.isFinishing());
		assertEquals(View.GONE, p.delete.getVisibility());

		tick(p, 1);
		// Card 2 is deleted straight through NetworkHelper, with both ids RSA-encoded as the
		// screen would send them. The screen still lists the card while the server no longer has
		// it.
		NetworkHelper.getJson("userBankCard/delete", Arrays.<NameValuePair>asList(new BasicNameValuePair("agentID", RSA.encoder("1")),
				new BasicNameValuePair("bankCardIDs", RSA.encoder("2"))));
		click(p, R.id.delete);
		clickDialog(R.id.btn_ok);
		// The server's refusal appears as a dialog, and both rows stay in the adapter.
		waitFor(() -> "没有找到要删除的银行卡".equals(dialogText()));
		assertEquals(2, p.adapter.getCount());

		clickDialog(R.id.btn_cancel);
		// The first back clears the selection left by the refused delete, and the second leaves
		// the screen.
		p.onBackPressed();
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}

	@Test
	public void addACardWithABankFromTheLetteredList() {
		// The controller is kept so the list screen can be paused and resumed later; the resume
		// brings the new card into its list.
		ActivityController<PersonCardActivity> c = Robolectric.buildActivity(PersonCardActivity.class).setup();
		PersonCardActivity p = c.get();
		waitFor(() -> p.adapter.getCount() == 2);
		click(p, R.id.btn_right);
		PersonCardAddActivity a = open(PersonCardAddActivity.class, shadowOf(p).getNextStartedActivity());
		type(a, R.id.person_card_name, "李明");
		keys(a.code, "6228480012345678");
		// Sixteen digits are shown as four groups of four, with spaces inserted as the digits
		// arrive.
		assertEquals("6228 4800 1234 5678", text(a, R.id.person_car_code));

		SelectBankActivity s = selectBank(a).get();
		touchLetter(s, 'P');
		// 'P' scrolls to position 12, the first bank under P in the list that letteredBankList
		// asserts.
		assertEquals(12, s.listView.getFirstVisiblePosition());
		// Position 13 is the second P bank. Choosing it finishes the picker and fills the bank on
		// the add screen.
		s.listView.performItemClick(null, 13, 13);
		assertTrue(s.isFinishing());
		assertEquals("平安银行", text(a, R.id.person_car_bank));

		// The submission succeeds, so the add screen finishes and a success toast appears.
		click(a, R.id.nextStep);
		waitFor(a::isFinishing);
		assertEquals("添加银行卡成功", ShadowToast.getTextOfLatestToast());
		// After the resume the new card comes third, showing the last four digits of its number.
		c.pause().resume();
		waitFor(() -> p.adapter.getCount() == 3);
		assertEquals("平安银行 尾号5678储蓄卡", row(p, 2));
	}

	/** Hot banks first under their own heading, then by letter; a letter without banks leaves the list. */
	@Test
	public void letteredBankList() throws Exception {
		PersonCardAddActivity a = open(PersonCardAddActivity.class);
		ActivityController<SelectBankActivity> c = selectBank(a);
		SelectBankActivity s = c.get();
		String[] heads = new String[19];
		for (int i = 0; i < 19; i++) {
			View v = s.listView.getAdapter().getView(i, null, s.listView);
			TextView alpha = (TextView) v.findViewById(R.id.alpha);
			// A row is recorded as "heading:text" when its alpha header is visible and as text
			// alone otherwise, so the array shows where the headings fall.
			heads[i] = alpha.getVisibility() == View.VISIBLE ? alpha.getText() + ":" : "";
			heads[i] += ((TextView) v.findViewById(R.id.text)).getText();
		}
		assertEquals("[热门银行:工商银行, 建设银行, 农业银行, 招商银行, G:工商银行, 光大银行, 广发银行, H:华夏银行, J:建设银行, 交通银行,"
				+ " M:民生银行, N:农业银行, P:浦发银行, 平安银行, X:兴业银行, Y:邮政储蓄银行, Z:招商银行, 中国银行, 中信银行]",
				Arrays.toString(heads));
		touchLetter(s, 'H');
		// 'H' jumps to position 7, where the H banks start.
		assertEquals(7, s.listView.getFirstVisiblePosition());
		// No bank starts with A and the list has no A heading, so touching it leaves the position
		// at 7.
		touchLetter(s, 'A');
		assertEquals(7, s.listView.getFirstVisiblePosition());
		// Leaving the list takes its letter window away.
		Field f = SelectBankActivity.class.getDeclaredField("overlay");
		f.setAccessible(true);
		View letter = (View) f.get(s);
		// The overlay is a view added through the window manager, and the shadow lists the views
		// added there and not yet removed.
		ShadowWindowManagerImpl wm = Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(wm.getViews().contains(letter));
		// Destroying the picker removes its overlay from the window manager.
		c.pause().stop().destroy();
		assertFalse(wm.getViews().contains(letter));
	}

	/** Name, a 16 to 19 digit number and a bank are needed; a card already there is refused. */
	@Test
	public void addCardRules() {
		PersonCardAddActivity a = open(PersonCardAddActivity.class);
		keys(a.code, "6222020200112233445");
		// Nineteen digits are shown as four groups of four and one group of three.
		assertEquals("6222 0202 0011 2233 445", text(a, R.id.person_car_code));
		// The checks run in order (name, then bank, then number length), so each click shows the
		// first rule still broken.
		click(a, R.id.nextStep);
		assertEquals("姓名不能为空", dialogText());
		type(a, R.id.person_card_name, "李明");
		click(a, R.id.nextStep);
		assertEquals("请选择开户行", dialogText());
		// The bank is set directly from the server's first selectable bank instead of through the
		// picker.
		BankcardBean bank = GetData.getSelectBanks("1").get(0);
		a.setBankcard(bank);
		// "6222 0202 0011 223" holds 15 digits, one short of the 16 needed.
		type(a, R.id.person_car_code, "6222 0202 0011 223");
		click(a, R.id.nextStep);
		assertEquals("请检查你的银行卡号", dialogText());
		type(a, R.id.person_car_code, "6222 0202 0011 2233 445");
		click(a, R.id.nextStep);
		// Nineteen digits pass every check on the screen, but agent 1 already has this card (tail
		// 3445), so the server refuses it and the screen stays open.
		waitFor(() -> "该银行卡已添加".equals(dialogText()));
		assertFalse(a.isFinishing());
	}
}
