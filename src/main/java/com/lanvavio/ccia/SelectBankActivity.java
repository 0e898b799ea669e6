/*
 * Shows a bank list loaded for the current agent, hands the tapped BankcardBean to
 * PersonCardAddActivity.getInstance() and closes. GetBanks fills the list, then builds
 * alphaIndexer (group key to first row) and sections (group key at each group's first row). The
 * side letter bar uses both to jump to a group and flash its key in a floating overlay, which
 * initOverlay adds to the window and onDestroy removes. Rows are grouped by getDesc() against the
 * previous row, so they must arrive sorted by it for each group to form one block.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.MyLetterListView;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBankActivity extends BaseActivity {

	ListView listView;
	MyLetterListView letterListView;
	private BankAdapter adapter;
	private List<BankcardBean> list = new ArrayList<BankcardBean>();
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * False once onDestroy has run, so a late GetBanks result does not touch the closed screen.
	 */
	private boolean isRun;
	private String[] sections;
	private TextView overlay;
	private WindowManager windowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRun = true;
		baseInit(R.layout.activity_select_bank,
				getString(R.string.title_activity_select_bank), true);
		// init must run first: it creates alphaIndexer, windowManager and the adapter that
		// findViews attaches and initOverlay uses.
		init();
		findViews();
		initOverlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		windowManager.removeView(overlay);
	}

	private void init() {
		alphaIndexer = new HashMap<String, Integer>();
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		adapter = new BankAdapter(this, list);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) findViewById(R.id.my_list_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PersonCardAddActivity.getInstance().setBankcard(
						list.get(position));
				finish();
			}

		});

		CircleDialog.getInstance().showDialog(this, "正在加载银行列表", true);
		new GetBanks().execute();
	}

	private void initOverlay() {

		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// A 200x200 window at offset (0, -50); the not-touchable and not-focusable flags let
		// touches pass to the list and letter bar beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(200, 200, 0, -50,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(overlay, lp);
	}

	static class ViewHolder {
		TextView name;
		TextView alpha;
	}

	class BankAdapter extends BaseAdapter {

		List<BankcardBean> list = new ArrayList<BankcardBean>();
		LayoutInflater inflater;

		public BankAdapter(Context context, List<BankcardBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void refresh(List<BankcardBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			BankcardBean bean = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_text, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getName());

			// A header appears only on the first row of each getDesc() group, found by comparing
			// with the previous row; row 0 compares against a single space, so it always starts a
			// group. For descs #, #, A, rows 0 and 2 show headers, row 0 reading the popular-banks
			// label instead of #, and row 1 hides its header.
			String currentStr = list.get(position).getDesc();
			String previousStr = null;
			if ((position - 1) >= 0) {
				previousStr = list.get(position - 1).getDesc();
			} else {
				previousStr = " ";
			}
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				if (currentStr.equals("#")) {
					currentStr = "热门银行";
				}
				holder.alpha.setText(currentStr);
			} else {
				// Recycled rows must hide the header explicitly, or a header from an earlier row
				// would stay visible.
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	class GetBanks extends AsyncTask<String, String, List<BankcardBean>> {
		@Override
		protected List<BankcardBean> doInBackground(String... params) {
			return GetData.getSelectBanks(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(List<BankcardBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				if (result != null) {
					// The activity's list is replaced so the item click handler reads the same
					// rows the adapter shows.
					list = result;
					adapter.refresh(list);
					// sections has one slot per row but is filled only at group starts; with descs
					// #, #, A it becomes [#, null, A], and alphaIndexer maps # to 0 and A to 2.
					sections = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						String currentStr = list.get(i).getDesc();
						String previousStr = (i - 1) >= 0 ? list.get(i - 1)
								.getDesc() : " ";
						if (!previousStr.equals(currentStr)) {
							String name = list.get(i).getDesc();
							alphaIndexer.put(name, i);
							sections[i] = name;
						}
					}
				} else {
					// On a null result the user may retry, which shows the progress dialog again
					// and starts a new GetBanks.
					ClspDialog.getInstance().show(SelectBankActivity.this,
							"加载银行列表失败，请检查你的网络，是否重试？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									CircleDialog.getInstance().showDialog(
											SelectBankActivity.this,
											"正在加载银行列表", true);
									new GetBanks().execute();
								}
							});
				}
			}
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s, float y, float x) {
			// Letters with no group in the list are ignored. For a known letter the list jumps to
			// that group's first row, and the overlay shows the section at that row, hidden again
			// after one second or when the touch ends.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						overlay.setVisibility(View.GONE);
					}
				}, 1000);

			}
		}

		@Override
		public void onTouchingLetterEnd() {
			overlay.setVisibility(View.GONE);
		}

	}
}
