/*
 * Shows strings in a dialog and passes a tapped row to the caller's listener.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavio.ccia.R;

import java.util.List;

/**
 * List of texts to pick one from. The caller's listener gets the position and closes it.
 */
public class ClspListDialog extends BaseDialog {
	/**
	 * One shared dialog, created on the first request and reused afterwards.
	 */
	private static ClspListDialog instance;

	public static ClspListDialog getInstance() {
		if (instance == null)
			instance = new ClspListDialog();
		return instance;
	}

	public void show(Context context, List<String> list,
			AdapterView.OnItemClickListener listener) {
		ListView listView = (ListView) open(context, R.layout.dialog_list, true)
				.findViewById(R.id.dialog_list);
		// Rows follow the list's order, so the position passed to the listener indexes the
		// caller's list.
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(listener);
	}
}
