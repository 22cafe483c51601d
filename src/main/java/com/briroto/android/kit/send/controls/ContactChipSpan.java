/*
 * An image span that draws a contact chip aligned to the text bottom. It carries the ContactEntry
 * it shows, so the chip's text length can be measured on deletion.
 */
package com.briroto.android.kit.send.controls;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

class ContactChipSpan extends ImageSpan {

  ContactEntry entry;

  final ContactPickerInline picker;

  public ContactChipSpan(ContactPickerInline picker, Drawable drawable, ContactEntry item) {
    super(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
    this.picker = picker;
    entry = item;
  }
}
