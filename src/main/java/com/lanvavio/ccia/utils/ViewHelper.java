package com.lanvavio.ccia.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small view helpers: full-height lists inside scroll views and input filters.
 */
public class ViewHelper {

	/** Makes the list as tall as all its rows, so it can sit inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			height += measure(adapter.getView(i, null, listView));
		}
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		setHeight(listView, height);
	}

	/** Makes the grid as tall as all its rows of the given number of columns. */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			height += measure(adapter.getView(i, null, gridView));
		}
		setHeight(gridView, height);
	}

	private static int measure(View item) {
		item.measure(0, 0);
		return item.getMeasuredHeight();
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	/** Letters typed into the field are turned to capitals. */
	public static void setEditTextUpcase(EditText editText) {
		addFilter(editText, new InputFilter.AllCaps());
	}

	/** Refuses input that would leave more than two digits after the decimal point. */
	public static void setPricePoint(EditText editText) {
		addFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				return dot >= 0 && result.length() - dot > 3 ? "" : null;
			}
		});
	}

	private static void addFilter(EditText editText, InputFilter filter) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}
}
