package com.lanvavio.ccia.tools;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.lanvavio.ccia.R;

import java.util.Calendar;

/**
 * Date picker with "确定". getTime() gives the picked date as yyyy-MM-dd.
 */
public class ClspDateDialog extends BaseDialog {
	private static ClspDateDialog instance;
	private DatePicker datePicker;

	public static ClspDateDialog getInstance() {
		if (instance == null)
			instance = new ClspDateDialog();
		return instance;
	}

	/**
	 * Any date, today at first.
	 */
	public void show(Context context, View.OnClickListener ok) {
		View view = open(context, R.layout.dialog_date, true);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		view.findViewById(R.id.btn_ok).setOnClickListener(ok);
	}

	/**
	 * Policy start date: tomorrow at the earliest, tomorrow at first.
	 */
	public void showQbrq(Context context, View.OnClickListener ok) {
		show(context, ok);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		datePicker.setMinDate(tomorrow.getTimeInMillis());
		datePicker.updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		return String.format("%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
