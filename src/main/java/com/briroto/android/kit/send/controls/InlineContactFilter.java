/*
 * Filters suggestions for the inline picker. For non-empty typed text, it builds a list from the
 * text itself parsed as a manual address, plus every known contact whose label starts with that
 * text; the match is case-insensitive in the current locale. Any entry whose label is already
 * among the picker's tokens is skipped. publishResults then stores the list as the adapter's
 * displayed items and refills the adapter with it.
 */
package com.briroto.android.kit.send.controls;

import android.text.TextUtils;
import android.widget.Filter;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Units;
import com.briroto.android.kit.send.Recipient;
import com.briroto.android.kit.send.RecipientSource;

import java.util.LinkedList;
import java.util.List;

class InlineContactFilter extends Filter {

  //
  // Member Variables
  //

  final InlineContactAdapter adapter;

  InlineContactFilter(InlineContactAdapter adapter)
  {
    this.adapter = adapter;
  }


  protected FilterResults performFiltering(CharSequence constraint) {

    FilterResults filterResults = new FilterResults();
    // For empty input, values stays null, so publishResults leaves the current list untouched.
    if (!TextUtils.isEmpty(constraint)) {
      LinkedList<ContactEntry> tempList = new LinkedList<ContactEntry>();

      // The typed text is offered first as a new recipient, but only when the factory yields an
      // invite, its type is nonzero and its label isn't already a token.
      ContactEntry manualContact = parseManualEntry(constraint.toString());
      if(manualContact != null && !isAlreadyAdded(manualContact) && 0 != manualContact.contact.getType()) {
          tempList.add(manualContact);
      }

      // search content in friend list
      String filterString = constraint.toString().toLowerCase(adapter.picker.getResources().getConfiguration().locale);

      for (ContactEntry item : adapter.allItems) {
        String itemLabel = item.contact.getLabel(true);
        if(itemLabel != null) {
          String filterableString = itemLabel.toLowerCase(adapter.picker.getResources().getConfiguration().locale);
          if (filterableString.startsWith(filterString) && !isAlreadyAdded(item)) {
            tempList.add(item);
          }
        }
      }
      filterResults.values = tempList;
      filterResults.count = 1;

    }
    return filterResults;
  }

  private ContactEntry parseManualEntry(String text) {
    Invite2 invite = BrirotoFactory.createInvite(Units.detectAddressType(text), text, text);
    if(invite != null) {
      Recipient contact = new Recipient(true, invite, false);
      contact.setSource(RecipientSource.MANUALLY_TYPED);
      return new ContactEntry(contact, null);
    }
    return null;
  }

  private boolean isAlreadyAdded(ContactEntry entry) {
    // Matches by label string, so two recipients sharing a label count as the same entry.
    if (adapter.picker.tokens.contains(entry.toString())) {
      return true;
    }
    return false;
  }

  protected void publishResults(CharSequence contraint, FilterResults results) {
    // update list
    if(results.values != null) {
      adapter.displayedItems = (List<ContactEntry>) results.values;
      adapter.updateList(adapter.displayedItems);
    }
  }

}
