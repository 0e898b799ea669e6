/*
 * Loads the agent's messages once on create and shows them through the inner MessageAdapter,
 * drawing the time of unread messages in the app colour. Tapping a message marks it read locally,
 * sends that id to the server with SetReaded, redraws the list and shows the message content in an
 * alert. The right title button clears all messages through CleanMessage. GetMessage shows that
 * button only while the list holds messages and hides it, together with showing the empty view,
 * when no messages come back. Each onPostExecute checks isRun, which onDestroy clears, before it
 * touches any view.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.MessageBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity2 {
	MessageAdapter adapter;
	TextView dog;
	ListView listView;
	/**
	 * GetMessage may replace this reference. Every change is passed on through adapter.refresh so
	 * the adapter and this field point at the same list.
	 */
	List<MessageBean> list = new ArrayList<MessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_message,
				getString(R.string.title_activity_message),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The right button's listener clears all messages after showing a progress
						// dialog; CleanMessage handles the result.
						CircleDialog.getInstance().showDialog(
								MessageActivity.this,
								"\u6b63\u5728\u6e05\u7a7a\u6d88\u606f", true);
						new CleanMessage().execute();

					}
				});
		baseBtnRight().setText("清空");
		findViews();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

	private boolean isRun = true;

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		adapter = new MessageAdapter(this, list);
		listView = (ListView) findViewById(R.id.list_message);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header is added to this plain ListView, so position indexes the list
				// directly.
				MessageBean bean = list.get(position);
				// The read flag is set locally at once. SetReaded defines no onPostExecute, so the
				// server's reply does not change what is drawn.
				bean.setRead(true);
				new SetReaded().execute(bean.getId());
				adapter.refresh(list);
				ClspAlert.getInstance().show(MessageActivity.this,
						bean.getContent());
			}
		});
	}

	private void init() {
		CircleDialog.getInstance().showDialog(this,
				"\u6b63\u5728\u83b7\u53d6\u6d88\u606f\u5217\u8868", true);
		new GetMessage().execute();
	}

	class MessageAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<MessageBean> list;

		public MessageAdapter(Context context, List<MessageBean> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * This swaps the held reference rather than copying it, so later in-place changes to the
		 * activity's list also reach the adapter.
		 */
		public void refresh(List<MessageBean> list) {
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			MessageBean bean = list.get(position);
			// Rows are inflated only when no recycled view is given. The found child views are
			// kept in a ViewHolder on the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(bean.getContent());
			holder.time.setText(bean.getTime());
			// The colour is set in both branches because a recycled row still carries the colour
			// of the message it showed before.
			if (bean.isRead()) {
				holder.time.setTextColor(getResources().getColor(
						R.color.text_666));
			} else {
				holder.time.setTextColor(getResources()
						.getColor(R.color.app_color));
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView content;
		TextView time;
	}

	class GetMessage extends AsyncTask<String, String, List<MessageBean>> {

		@Override
		protected List<MessageBean> doInBackground(String... params) {
			return GetData.getMessages(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(List<MessageBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				// A null result means the fetch failed. Retry reruns GetMessage with a new
				// progress dialog, and cancel closes the screen.
				if (result == null) {
					ClspDialog.getInstance().show(
							MessageActivity.this,
							"\u83b7\u53d6\u6d88\u606f\u5217\u8868\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5\uff1f",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									CircleDialog.getInstance().showDialog(
											MessageActivity.this,
											"\u6b63\u5728\u83b7\u53d6\u6d88\u606f\u5217\u8868",
											true);
									new GetMessage().execute();
								}
							});
					ClspDialog.getInstance().setCancelOnClick(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									finish();
								}
							});
				} else {
					// An empty result leaves the list as it was, hides the clear button and shows
					// the empty-state view.
					if (result.size() > 0) {
						MessageActivity.this.list = result;
						adapter.refresh(MessageActivity.this.list);
						baseBtnRight().setVisibility(View.VISIBLE);
						dog.setVisibility(View.GONE);
					} else {
						baseBtnRight().setVisibility(View.GONE);
						dog.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	class CleanMessage extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.clearMessage(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(JSONObject result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				if (result == null) {
					ClspAlert.getInstance().show(MessageActivity.this,
							"\u6e05\u7a7a\u6d88\u606f\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc");
				} else if (AnalyzeJson.justCode(result)) {
					// The list is cleared in place, and the adapter holds the same reference, so
					// both become empty together.
					MessageActivity.this.list.clear();
					adapter.refresh(MessageActivity.this.list);
					baseBtnRight().setVisibility(View.GONE);
					dog.setVisibility(View.VISIBLE);
				} else {
					ClspAlert.getInstance().show(MessageActivity.this,
							AnalyzeJson.justMessage(result));
				}
			}
		}
	}

	/**
	 * Sends the read mark for the message id given as params[0]. It has no onPostExecute, so its
	 * result is not used.
	 */
	class SetReaded extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.setReadedMessage(ApplicationHelper.getAgentId(),
					params[0]);
		}

	}
}
