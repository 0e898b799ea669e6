/*
 * Appends one filter after the existing ones. It walks the inserted text by code point and returns
 * a stripped copy only when something was removed.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * EditText that drops emoji from what is typed or pasted. Filters set in the layout (maxLength)
 * are kept.
 */
public class NoEmojiEditText extends EditText {

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] filters = getFilters();
		InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
		all[filters.length] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean removed = false;
				// Stepping by charCount keeps surrogate pairs whole, so pasting "a😀b" reads
				// U+1F600 as one point, drops it and returns "ab".
				for (int i = start; i < end; ) {
					int cp = Character.codePointAt(source, i);
					if (isEmoji(cp))
						removed = true;
					else
						sb.appendCodePoint(cp);
					i += Character.charCount(cp);
				}
				// Null tells Android to accept the source unchanged.
				return removed ? sb : null;
			}
		};
		setFilters(all);
	}

	private static boolean isEmoji(int cp) {
		// Besides the symbol blocks, this drops the zero-width joiner, variation selector-16 and
		// the combining keycap.
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
				|| cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
	}
}
