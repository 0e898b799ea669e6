/*
 * Collects a cardholder name, a card number and a bank, validates them, and submits them in an
 * AddCard background task, closing the screen on success. The bank is chosen in SelectBankActivity
 * and stored through the public setBankcard, while the static instance lets other code reach this
 * activity. myWatcher regroups the card number into blocks of four digits as the user types and
 * keeps the cursor in place. Both inputs show a clear button while they hold text.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ToastUtil;

import org.json.JSONObject;

public class PersonCardAddActivity extends BaseActivity {
	
	private BankcardBean bankcard = null;
	
	/**
	 * Uses bankName, so it must run after onCreate has called findViews; submission is blocked
	 * while bankcard is still null.
	 */
	public void setBankcard(BankcardBean bankcard) {
		this.bankcard = bankcard;
		bankName.setText(bankcard.getName());
	}
	
	private static PersonCardAddActivity instance = null;
	
	public static PersonCardAddActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_person_card_add, getString(R.string.title_activity_person_card_add), true);
		instance = this;
		findViews();
	}

	NoEmojiEditText name, code;
	TextView bankName;
	private void findViews() {
		findViewById(R.id.select_bank_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseStart(SelectBankActivity.class);
			}
		});
		name = (NoEmojiEditText) findViewById(R.id.person_card_name);
		code = (NoEmojiEditText) findViewById(R.id.person_car_code);
		bankName = (TextView) findViewById(R.id.person_car_bank);
		
		code.addTextChangedListener(new myWatcher());
		
		findViewById(R.id.nextStep).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name.getText().toString().length() < 1) {
					ClspAlert.getInstance().show(PersonCardAddActivity.this, "姓名不能为空");
				} else if ( code.getText().toString().replaceAll(" ", "").length() > 19 || 
						code.getText().toString().replaceAll(" ", "").length() < 16) {
					ClspAlert.getInstance().show(PersonCardAddActivity.this, "请检查你的银行卡号");
				} else if ( bankcard == null ) {
					ClspAlert.getInstance().show(PersonCardAddActivity.this, "请选择开户行");
				} else {
					CircleDialog.getInstance().showDialog(PersonCardAddActivity.this, "正在添加新的银行卡", false);
					new AddCard().execute();
				}
			}
		});
		
		// btnPerson is assigned at the end of findViews; this watcher reads it only when the name
		// text changes later.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) { 
				if (name.getText().toString().length() > 0) {
					btnPerson.setVisibility(View.VISIBLE);
					btnPerson.setImageResource(R.drawable.text_clean);
					btnPerson.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							name.setText(null);
						}
					});
				} else {
					btnPerson.setVisibility(View.GONE);
					btnPerson.setImageResource(R.drawable.btn_bank_person);
					btnPerson.setOnClickListener(null);
				}
			}
		});
		
		btnPerson = (ImageButton) findViewById(R.id.btn_bank_person);
		btnCard = (ImageButton) findViewById(R.id.btn_bank_card);
	}
	
	ImageButton btnPerson;
	ImageButton btnCard;

	
	class AddCard extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The card number is sent without the display spaces.
			return GetData.addPersonCard(
					ApplicationHelper.getAgentId()
					, name.getText().toString()
					, code.getText().toString().replaceAll(" ", "")
					, bankcard.getId());
		}
		
		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			// Null means the request itself failed; a non-null reply is judged by its code, and a
			// failure shows the server's message.
			if (result == null) {
				ClspAlert.getInstance().show(PersonCardAddActivity.this, "添加新银行卡失败，请检查你的网络");
			} else if (AnalyzeJson.justCode(result)) {
				ToastUtil.showToast(PersonCardAddActivity.this, "添加银行卡成功");
				ClspAlert.getInstance().dismiss();
				finish();
			} else {
				ClspAlert.getInstance().show(PersonCardAddActivity.this, AnalyzeJson.justMessage(result));
			}
		}
		
	}
	

	//银行卡号输入时每四位插入一个空格
	class myWatcher implements TextWatcher{
	/**
	 * Shared across the before, on and after callbacks of one edit; beforeTextChanged resets
	 * buffer and the space count for each edit.
	 */
	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;
	int location = 0;//记录光标的位置
	private char[] tempChar;
	private StringBuffer buffer = new StringBuffer();
	int konggeNumberB = 0;
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before , int count) {
		if (code.getText().toString().length() > 0) {
			btnCard.setVisibility(View.VISIBLE);
			btnCard.setImageResource(R.drawable.text_clean);
			btnCard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					code.setText(null);
				}
			});
		} else {
			btnCard.setVisibility(View.GONE);
			btnCard.setImageResource(R.drawable.btn_bank_card);
			btnCard.setOnClickListener(null);
		}
		onTextLength = s.length();
		buffer.append(s.toString());
		// No formatting when the length is unchanged or at most three characters. isChanged also
		// absorbs the nested callbacks triggered by code.setText in afterTextChanged: the nested
		// onTextChanged sees it true, resets it and returns, so the nested afterTextChanged does
		// nothing.
		if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged){
			isChanged = false;
			return;
		}
		isChanged = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeTextLength = s.length();
		if(buffer.length() > 0){
			buffer.delete(0, buffer.length());
		}
		konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
				konggeNumberB ++;
				}
			}
	}
	
	public void afterTextChanged(Editable s) {
		if(isChanged){
			location = code.getSelectionEnd();
			int index = 0;
			// Strips every space so regrouping starts from bare digits.
			while(index < buffer.length()){
				if(buffer.charAt(index) == ' '){
					buffer.deleteCharAt(index);
				}
				else{
					index++;
				}
			}
			
			index = 0;
			int konggeNumberC = 0;
			while(index < buffer.length()){
				// Inserts a space before every fourth digit, e.g. "12345678" becomes "1234 5678".
				// Because index advances past each inserted space, the checks land at 4, 9, 14 and
				// 19, so 17 digits end as "1234 5678 9012 3456 7".
				if(index == 4 || index == 9 || index == 14 || index == 19){
					buffer.insert(index, ' ');
					konggeNumberC++;
				}
				index++;
			}
			
			// Moves the cursor past newly added spaces, e.g. typing a fifth digit into "1234" adds
			// one space and moves the cursor from 5 to 6. On deletions the count does not grow, so
			// the cursor stays where it is.
			if(konggeNumberC > konggeNumberB){
				location += (konggeNumberC - konggeNumberB);
			}
	
			tempChar = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), tempChar, 0);
			String str = buffer.toString();
			// Clamps the cursor to the new text, since Selection.setSelection rejects positions
			// outside it.
			if(location > str.length()){
				location = str.length();
			}else if(location < 0){
				location = 0;
			}

			code.setText(str);
			Editable etable = code.getText();
			Selection.setSelection(etable, location);
			isChanged = false;
	   }
	}
	}
}
