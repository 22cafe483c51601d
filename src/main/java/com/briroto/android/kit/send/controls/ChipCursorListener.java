/*
 * Click handler for ContactPickerInline: when the caret sits right before a U+200B separator, it
 * moves the caret one character right, past that separator.
 */
package com.briroto.android.kit.send.controls;

import android.view.View;

/*package private*/ class ChipCursorListener implements View.OnClickListener
{
	final ContactPickerInline picker;


	/*package private*/ ChipCursorListener(ContactPickerInline contactPickerInline)
	{
		picker = contactPickerInline;
	}

	public void onClick(View v)
	{
		int pos = picker.getSelectionStart();
		String text = picker.getText().toString();
		if (pos >= 0 && pos < text.length() && text.charAt(pos) == '\u200b') {
			picker.setSelection(pos + 1);
		}
	}
}
