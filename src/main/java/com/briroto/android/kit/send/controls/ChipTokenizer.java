/*
 * Splits the picker's text into tokens ended by the zero-width space U+200B.
 * MultiAutoCompleteTextView uses these methods to find the text being completed and to close off a
 * chosen one.
 */
package com.briroto.android.kit.send.controls;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class ChipTokenizer implements MultiAutoCompleteTextView.Tokenizer {

  final ContactPickerInline picker;

  public ChipTokenizer(ContactPickerInline picker) {
    super();
    this.picker = picker;
  }

  @Override
  public int findTokenStart(CharSequence text, int cursor) {
    int i;
    // Scans left to just past the nearest U+200B, then skips any separators before the cursor; for
    // "ab", a separator, then "cd" with the cursor at 5, the result is 3.
    for(i = cursor; i > 0 && text.charAt(i-1) != '\u200B'; i--) {
    }

    while (i < cursor && text.charAt(i) == '\u200B') {
      i++;
    }

    return i;
  }

  @Override
  public int findTokenEnd(CharSequence text, int cursor) {
    int len = text.length();
    int i = cursor;

    while(i < len) {
      if(text.charAt(i) == '\u200B') {
        return i;
      } else {
        i++;
      }
    }

    return len;
  }

  @Override
  public CharSequence terminateToken(CharSequence text) {
    int i = text.length();

    while(i > 0 && text.charAt(i - 1) == '\u200B') {
      i--;
    }

    if (i > 0 && text.charAt(i - 1) == '\u200B') {
      return text;
    } else {
      if (text instanceof Spanned) {
        // Copying the spans keeps any chip image attached to the terminated text.
        SpannableString spannable = new SpannableString(text + "\u200B");
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, spannable, 0);
        return spannable;
      } else {
        return text + "\u200B";
      }
    }
  }
}
