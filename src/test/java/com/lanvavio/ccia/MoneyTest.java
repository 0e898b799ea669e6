/*
 * Covers the rankings, brokerage totals, brokerage records and withdrawal screens for agent 1
 * after login(). Amounts asserted across the tests come from one set of data: a month commission
 * of 594.4, a total of 2879.9 and a withdrawable balance of 1459.90. A withdrawal lowers that
 * balance on the server, and later screens read the lower value. Failure tests switch
 * ApplicationHelper's agent id to an unknown one, or NetworkHelper's base to an unreachable
 * address, and restore it before pressing retry. The records test counts adapter change
 * notifications in the changes field to know when each pull's load has landed.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Rankings, the brokerage totals and records, and withdrawal, for the seed agent 1. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Incremented by the observer in brokerageRecordsPageBothWays. JUnit makes a new instance for
	 * each test, so it starts at 0.
	 */
	private int changes;

	@Before
	public void start() {
		login();
	}

	/** The rows of a list as "a b" from two of their texts, joined by " | ". */
	private static String rows(ListAdapter ad, ListView parent, int a, int b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			// A null convertView builds a fresh row for each position. For the ranking list the
			// two ids give a name and a rank, as "name 1 | name 2".
			View v = ad.getView(i, null, parent);
			sb.append(i > 0 ? " | " : "").append(((TextView) v.findViewById(a)).getText()).append(' ')
					.append(((TextView) v.findViewById(b)).getText());
		}
		return sb.toString();
	}

	/** Ends a pull on the list as the user's gesture does: down reloads, up asks the next page. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshBase<ListView> list, boolean up) throws Exception {
		// The private listener field is read by reflection so a pull can be ended without a touch
		// gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	private static void hint(ExportActivity e, String max) {
		// The balance arrives after the screen opens, so this waits for the hint rather than
		// reading it once.
		waitFor(() -> ("最多可提现" + max + "元").equals(text(e, R.id.export_hint)));
	}

	@Test
	public void monthRankingShowsMyRankAndTheTopList() {
		RankingActivity r = open(RankingActivity.class);
		// The ranking arrives asynchronously, so the test waits until the money field is filled.
		waitFor(() -> !text(r, R.id.ranking_money).isEmpty());
		assertEquals("594.4", text(r, R.id.ranking_money));
		// Agent 1 ranks second of the four agents, both this month and overall.
		assertEquals("本月排名第2.", text(r, R.id.ranking_head_code));
		assertEquals("2", text(r, R.id.myRankingCode));
		assertEquals("芳芳 1 | 小李 2 | 阿伟 3 | 静静 4",
				rows(r.listView.getAdapter(), r.listView, R.id.ranking_head, R.id.rankingCode));
		click(r, R.id.btn_right);
		assertEquals(RankingTotalActivity.class.getName(), next(r));
	}

	@Test
	public void totalRankingShowsMyRankAndTheTopList() {
		RankingTotalActivity r = open(RankingTotalActivity.class);
		waitFor(() -> !text(r, R.id.ranking_money).isEmpty());
		assertEquals("2879.9", text(r, R.id.ranking_money));
		assertEquals("总排名第2.", text(r, R.id.ranking_head_code));
		assertEquals("2", text(r, R.id.myRankingCode));
		assertEquals("芳芳 1 | 小李 2 | 阿伟 3 | 静静 4",
				rows(r.listView.getAdapter(), r.listView, R.id.ranking_head, R.id.rankingCode));
	}

	@Test
	public void brokerageMenuShowsTotals() {
		BrokerageMenuActivity m = open(BrokerageMenuActivity.class);
		waitFor(() -> !text(m, R.id.text1).isEmpty());
		// text1 is the withdrawable balance, text3 this month's commission and text4 the total,
		// each formatted to two decimals.
		assertEquals("1459.90元", text(m, R.id.text1));
		assertEquals("594.40元", text(m, R.id.text3));
		assertEquals("2879.90元", text(m, R.id.text4));
		click(m, R.id.rlBrokerage2);
		assertEquals(ExportActivity.class.getName(), next(m));
	}

	/** A refused load offers a retry that loads, or a cancel that leaves the screen. */
	@Test
	public void failedLoadsOfferRetryOrLeave() {
		// The server does not know agent 999, so the load is refused. The id is restored before
		// retry so the retry succeeds.
		ApplicationHelper.setAgentId("999");
		RankingActivity r = open(RankingActivity.class);
		waitFor(() -> "获取本月排名失败，请检查你的网络，是否重试？".equals(dialogText()));
		ApplicationHelper.setAgentId("1");
		clickDialog(R.id.btn_ok);
		waitFor(() -> "594.4".equals(text(r, R.id.ranking_money)));

		ApplicationHelper.setAgentId("999");
		RankingTotalActivity t = open(RankingTotalActivity.class);
		waitFor(() -> "获取总排名失败，请检查你的网络，是否重试？".equals(dialogText()));
		// Cancelling the failed total ranking finishes that screen.
		clickDialog(R.id.btn_cancel);
		assertTrue(t.isFinishing());

		// The id is still 999 here, so the menu's load is refused with the server's own message.
		BrokerageMenuActivity m = open(BrokerageMenuActivity.class);
		waitFor(() -> "用户不存在，请重新登录是否重试?".equals(dialogText()));
		ApplicationHelper.setAgentId("1");
		clickDialog(R.id.btn_ok);
		waitFor(() -> "1459.90元".equals(text(m, R.id.text1)));
	}

	@Test
	public void brokerageRecordsPageBothWays() throws Exception {
		BrokerageDetailsActivity d = open(BrokerageDetailsActivity.class);
		// The first page holds ten records.
		waitFor(() -> d.adapter.getCount() == 10);
		// The observer is registered after the first page, so changes counts only the pulls below.
		d.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		View first = d.adapter.getView(0, null, null);
		assertEquals("中国人保 粤A8K231", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("+356.00", ((TextView) first.findViewById(R.id.money)).getText().toString());
		// A failed page whose retry is cancelled is asked again on the next pull-up.
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		// The base is unreachable, so this pull-up fails. That failure adds no notification: after
		// the next, successful pull changes is 1.
		pull(d.listView, true);
		waitFor(() -> "加载列表失败，是否重试？".equals(dialogText()));
		clickDialog(R.id.btn_cancel);
		StubServer.start();
		pull(d.listView, true);
		waitFor(() -> changes == 1);
		// There are twelve records in all, so page 2 brings two.
		assertEquals(12, d.adapter.getCount());
		assertEquals("中华联合 粤A6K441", ((TextView) d.adapter.getView(11, null, null).findViewById(R.id.name)).getText()
				.toString());
		// Past the end nothing is added.
		pull(d.listView, true);
		waitFor(() -> changes == 2);
		assertEquals(12, d.adapter.getCount());
		// Pull-down reloads page 1 in place of the list, so the count drops from 12 to 10.
		pull(d.listView, false);
		waitFor(() -> changes == 3);
		assertEquals(10, d.adapter.getCount());
	}

	/** Deductions and withdrawals show as minus, withdrawals without a commission line; none shows the empty view. */
	@Test
	public void recordKindsAndNoRecords() {
		BrokerageDetailsActivity d = open(BrokerageDetailsActivity.class);
		waitFor(() -> d.adapter.getCount() == 10);
		// In the seed records, row 5 is a withdrawal and row 8 a deduction.
		View withdrawal = d.adapter.getView(5, null, null), deduction = d.adapter.getView(8, null, null);
		assertEquals("提现 工商银行尾号3445", ((TextView) withdrawal.findViewById(R.id.name)).getText().toString());
		assertEquals("-500.00", ((TextView) withdrawal.findViewById(R.id.money)).getText().toString());
		assertEquals(View.GONE, withdrawal.findViewById(R.id.content).getVisibility());
		assertEquals("-120.00", ((TextView) deduction.findViewById(R.id.money)).getText().toString());
		assertEquals(View.VISIBLE, deduction.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, d.dog.getVisibility());

		// Agent 4 has no records, so the list stays empty and the empty view shows.
		ApplicationHelper.setAgentId("4");
		BrokerageDetailsActivity none = open(BrokerageDetailsActivity.class);
		waitFor(() -> none.dog.getVisibility() == View.VISIBLE);
		assertEquals(0, none.adapter.getCount());
	}

	@Test
	public void withdrawToAPickedCardLowersTheBalance() {
		ExportActivity e = open(ExportActivity.class);
		hint(e, "1459.90");
		assertEquals("请选择银行卡", text(e, R.id.name));
		click(e, R.id.btn_change);
		// The picker is built from the intent btn_change started, so picking a card there fills
		// this screen and finishes the picker.
		SelectBankCardActivity s = open(SelectBankCardActivity.class, shadowOf(e).getNextStartedActivity());
		waitFor(() -> s.listView.getAdapter().getCount() == 2);
		s.listView.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		assertEquals("工商银行", text(e, R.id.name));
		assertEquals("尾号3445储蓄卡", text(e, R.id.info));
		type(e, R.id.money, "100.5");
		click(e, R.id.btn_export);
		waitFor(() -> "提现申请已提交，请留意到账".equals(dialogText()));
		clickDialog(R.id.btn_cancel);
		// 1459.90 - 100.5 = 1359.40, the hint shown once the new balance is fetched.
		hint(e, "1359.40");
		// The newest record is this withdrawal, with the card's bank and tail in its plate text.
		assertEquals("工商银行尾号3445", GetData.getBrokerages("1", 10, 1).get(0).getPlateNumber());
		BrokerageMenuActivity m = open(BrokerageMenuActivity.class);
		waitFor(() -> "1359.40元".equals(text(m, R.id.text1)));
	}

	/** No card, empty, over the balance, zero, a third decimal, then a balance spent elsewhere. */
	@Test
	public void withdrawalAmountRules() {
		ExportActivity e = open(ExportActivity.class);
		hint(e, "1459.90");
		EditText money = (EditText) e.findViewById(R.id.money);
		type(e, R.id.money, "10");
		click(e, R.id.btn_export);
		// The card is checked before the amount, so even a valid amount is refused without one.
		assertEquals("请先选择提现需要用到的银行卡", dialogText());
		BankcardBean card = GetData.getBankcard("1").get(1);
		// Card index 1 is set directly, without the picker.
		e.setBankCard(card);
		// Each pair is an amount and the refusal it must show: empty, one cent over 1459.90, and
		// zero.
		String[][] refused = { { "", "请输入需要提现的金额" }, { "1459.91", "输入金额不能大于最大提现金额" }, { "0", "输入金额必须大于0" } };
		for (String[] r : refused) {
			type(e, R.id.money, r[0]);
			click(e, R.id.btn_export);
			assertEquals(r[0], r[1], dialogText());
		}
		// A third decimal typed is refused by the field.
		type(e, R.id.money, "1.23");
		// A fourth character after two decimals is rejected by the field's input rule, so the text
		// stays "1.23".
		money.getText().append("4");
		assertEquals("1.23", money.getText().toString());
		// The screen still shows the balance from before a withdrawal made elsewhere.
		assertTrue(AnalyzeJson.justCode(GetData.export("1", "1", "1000")));
		type(e, R.id.money, "500");
		click(e, R.id.btn_export);
		waitFor(() -> "提现金额不能大于可提现佣金是否重试？".equals(dialogText()));
	}
}
