package com.lanvavio.ccia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lanvavio.ccia.RegisterActivity;
import com.lanvavio.ccia.ResetPasswordActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for android.provider.Telephony.SMS_RECEIVED and puts the verification code of the
 * message into the code field of the register screen (type 1) or the reset-password screen
 * (type 2).
 */
public class SMSReceiver extends BroadcastReceiver {
	private int type;

	public SMSReceiver(int type) {
		this.type = type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		// The code is the first run of at least four digits.
		Matcher m = Pattern.compile("\\d{4,}").matcher(body);
		if (!m.find()) {
			return;
		}
		if (type == 1 && RegisterActivity.getInstance() != null) {
			RegisterActivity.getInstance().edYanzhengma.setText(m.group());
		} else if (type == 2 && ResetPasswordActivity.getInstance() != null) {
			ResetPasswordActivity.getInstance().edYanzhengma.setText(m.group());
		}
	}
}
