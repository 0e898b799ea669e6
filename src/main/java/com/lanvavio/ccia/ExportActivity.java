/*
 * Lets the agent withdraw commission to a chosen bank card. On start, init refreshes the card
 * views and runs GetBanlance, whose second field becomes maxMoney, the ceiling checked when the
 * withdraw button is pressed. A valid amount starts the Export task. On success the server's
 * message is shown, and closing it reruns init so the balance is fetched again. Network and server
 * failures offer a retry that runs the same task again.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ViewHelper;
import com.lanvavio.ccia.utils.mLoad;

import org.json.JSONObject;

public class ExportActivity extends BaseActivity
{
	private BankcardBean bankCard;
	private TextView exportHint;
	private Button btnExport;
	private EditText money;
	private ImageView image;
	private TextView info;
	private TextView name;
	/**
	 * Stays 0 until the balance arrives, so until then every positive amount fails the upper-limit
	 * check.
	 */
	private double maxMoney = 0;
	/**
	 * Set in onCreate so that getInstance can hand this screen to other code, which can then call
	 * the public setBankCard.
	 */
	private static ExportActivity instance;

	/**
	 * A null card resets the views to the select-a-card prompt. Otherwise the name, the trailing
	 * digits and the card image are filled in.
	 */
	public void setBankCard(BankcardBean bankCard)
	{
		this.bankCard = bankCard;
		if (this.bankCard == null)
		{
			info.setText("");
			name.setText("请选择银行卡");
		} else
		{
			name.setText(this.bankCard.getName());
			info.setText("尾号" + this.bankCard.getContent() + "储蓄卡");
			mLoad.getInstance().imageLoader.displayImage(
					this.bankCard.getImagePath(), image,
					mLoad.getInstance().options);
		}
	}

	public static ExportActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_export,
				getString(R.string.title_activity_export), true);
		instance = this;
		findViews();
		init();

	}

	private void findViews()
	{
		findViewById(R.id.btn_change).setOnClickListener(
				new android.view.View.OnClickListener()
				{

					public void onClick(View arg0)
					{
						baseStart(SelectBankCardActivity.class);
					}
				});
		image = (ImageView) findViewById(R.id.image);
		exportHint = (TextView) findViewById(R.id.export_hint);
		name = (TextView) findViewById(R.id.name);
		info = (TextView) findViewById(R.id.info);
		btnExport = (Button) findViewById(R.id.btn_export);
		money = (EditText) findViewById(R.id.money);
		ViewHelper.setPricePoint(money);
		btnExport.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if (bankCard == null)
				{
					ClspAlert.getInstance().show(ExportActivity.this,
							"请先选择提现需要用到的银行卡");
				} else
				{

					try
					{
						// Checks run in this order: parse, upper limit, positive, two-decimal
						// format. Empty or non-numeric text throws and lands in the catch. For
						// example, with maxMoney 100, "12.345" parses and passes both limits but
						// fails the format check.
						double m = Double.parseDouble(money.getText()
								.toString());
						if (m > maxMoney)
						{
							ClspAlert.getInstance().show(ExportActivity.this,
									"输入金额不能大于最大提现金额");
							return;
						}
						if (m <= 0)
						{
							ClspAlert.getInstance().show(ExportActivity.this,
									"输入金额必须大于0");
							return;
						}
						if (!ApplicationHelper.isMoney(money.getText().toString()))
						{
							ClspAlert.getInstance().show(ExportActivity.this,
									"请检查你输入的金额，小数点后只能有两位");
							return;
						}
					} catch (Exception e)
					{
						ClspAlert.getInstance().show(ExportActivity.this,
								"请输入需要提现的金额");
						return;
					}
					CircleDialog.getInstance().showDialog(ExportActivity.this,
							"正在申请提现", false);
					new Export().execute();
				}

			}

		});
	}

	class Export extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String... params)
		{
			// The amount is read from the field again when the task runs, and again on each retry.
			return GetData.export(ApplicationHelper.getAgentId(), bankCard.getId(), money
					.getText().toString());
		}

		@Override
		public void onPostExecute(JSONObject result)
		{
			CircleDialog.getInstance().dismiss();
			if (result == null)
			{

				ClspDialog.getInstance().show(ExportActivity.this,
						"申请提现失败，请检查你的网络，是否重试？", new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(
										ExportActivity.this, "正在申请提现", false);
								new Export().execute();
							}
						});
			} else if (AnalyzeJson.justCode(result))
			{
				// On success, the alert's cancel button is rewired to run init, which fetches the
				// balance again now that the withdrawal has changed it.
				ClspAlert.getInstance().show(ExportActivity.this,
						AnalyzeJson.justMessage(result));
				ClspAlert.getInstance().btn_cancel
						.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								ClspAlert.getInstance().dismiss();
								init();
							}
						});
			} else
			{
				// A response without the success code shows the server's message together with a
				// retry that sends the same request again.
				ClspDialog.getInstance().show(
						ExportActivity.this,
						AnalyzeJson.justMessage(result) + "是否重试？",
						new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(
										ExportActivity.this, "正在申请提现", false);
								new Export().execute();
							}
						});
			}
		}
	}

	private void init()
	{
		// Re-applying the current card refreshes its views. The hint shows the current maxMoney
		// until GetBanlance replaces it.
		setBankCard(bankCard);
		exportHint.setText(String.format(getString(R.string.export_hint),
				maxMoney));
		CircleDialog.getInstance()
				.showDialog(this, "正在获取最新佣金信息", false);
		new GetBanlance().execute();
	}

	class GetBanlance extends AsyncTask<String, String, String[]>
	{
		@Override
		protected String[] doInBackground(String... params)
		{
			return GetData.getAllBackRecord(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(String[] result)
		{
			CircleDialog.getInstance().dismiss();
			if (result != null)
			{
				// Only the second element of the result is used, as the withdrawable amount that
				// caps the input.
				maxMoney = Double.parseDouble(result[1]);
				exportHint.setText(String.format(getString(R.string.export_hint),
						maxMoney));
			} else
			{
				ClspDialog.getInstance().show(ExportActivity.this,
						"获取佣金信息失败，请检查你的网络，是否重试？",
						new View.OnClickListener()
						{

							public void onClick(View v)
							{
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(
										ExportActivity.this, "正在获取最新佣金信息", false);
								new GetBanlance().execute();
							}
						});
				// Without the balance there is no limit to check against, so cancelling the retry
				// closes the screen.
				ClspDialog.getInstance().setCancelOnClick(
						new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								ClspDialog.getInstance().dismiss();
								finish();
							}
						});

			}
		}
	}
}
