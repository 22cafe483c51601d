/*
 * Wraps a Recipient as a suggestion item; toString yields the recipient's label, which chip tokens
 * are compared against.
 */
package com.briroto.android.kit.send.controls;

import com.briroto.android.kit.send.Recipient;
import com.briroto.android.net.PersonEntry;

class ContactEntry {
  Recipient contact;

  ContactEntry(Recipient contact, PersonEntry ticket) {
    this.contact = contact;
  }

  @Override
  public String toString() {
    return contact.getLabel(true);
  }
}
