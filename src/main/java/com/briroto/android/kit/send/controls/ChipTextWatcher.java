package com.briroto.android.kit.send.controls;

import android.text.Editable;
import android.text.TextWatcher;

class ChipTextWatcher implements TextWatcher {

  final ContactPickerInline picker;

  ChipTextWatcher(ContactPickerInline picker) {
    this.picker = picker;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    // Runs before any replacement or deletion. If the affected text is exactly one chip's label,
    // that chip and its token are dropped.
    String element = s.subSequence(start, start + count).toString();
    if ( picker.removeChip(element) )
    {
      picker.tokens.remove(element);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
      // A net loss of one character inside a chip deletes the whole chip, because the span covers
      // the entire label.
      if(before - count == 1) {
        // If a chip sits at the cursor, remove the whole chip text and its span
        int cursor = picker.getSelectionStart();
        ContactChipSpan spans[] = picker.getText().getSpans(cursor, cursor, ContactChipSpan.class);

        if(spans.length > 0) {
          Editable spannable = picker.getText();
          int startSpan = picker.tokenizer.findTokenStart(spannable, cursor);
          // The chip's end is worked out from the label length and clamped to the text length, in
          // case the text is shorter than the label.
          int endSpan = startSpan + spans[0].entry.toString().length();
          if (endSpan > spannable.length()) {
            endSpan = spannable.length();
          }

          String element = spannable.subSequence(startSpan, endSpan).toString();
          if ( picker.removeChip(element) )
          {
            picker.tokens.remove(element);
          }
          spannable.delete(startSpan, endSpan);
          picker.getText().removeSpan(spans[0]);
        }
      }
      else if(count - before == 1) {
        // If typed character sits directly next to a chip, move that character to the end of the text box
        if (picker.getSelectionStart() > 0 && picker.getSelectionStart() != picker.length()
            && (picker.getText().getSpans(start, start, ContactChipSpan.class).length > 0
                || picker.getText().getSpans(start + 1, start + 1, ContactChipSpan.class).length > 0)) {
          Editable spannable = picker.getText();
          char c = spannable.charAt(picker.getSelectionStart() - 1);
          spannable.replace(start, start + 1, "\u200B");

          // set the cursor at the end and append the character
          picker.setSelection(picker.length());
          picker.append(String.valueOf(c));
        }
      }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
