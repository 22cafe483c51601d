package com.briroto.android.kit.send.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.Recipient;
import com.briroto.android.kit.send.RecipientSource;
import com.briroto.android.kit.send.SendController;
import com.briroto.android.kit.send.ShareRequest;
import com.briroto.android.net.PlaceInfo;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.TicketCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients screen's contact list: the phone numbers and e-mail addresses of the contacts
 * that match the typed filter, one row each, under a header. Tapping a row adds or removes that
 * recipient in the share request (ContactListAdapter).
 */
public class ContactPicker extends ListView implements Notifier
{
  /** Characters after which a word of the filter may match; they separate words in names and addresses. */
  static final char[] WORD_DELIMITERS = new char[] { ' ', '-', '.', '@', '(', ')' };
  /** Phone and e-mail entries only (the contact search's type mask). */
  private static final int CONTACT_TYPES = 3;

  LayoutInflater inflater;
  /** View tag key of the rows; an application resource id, as View.setTag(int, Object) requires. */
  int hash = R.id.briroto_contact_picker;
  ShareRequest ticketBuilder;
  /** Lower-cased filter text, or null when the list is unfiltered. */
  String filterWords;
  /** True when the filter looks like a phone number; phoneFilter then holds it without separators. */
  boolean filterIsPhone;
  String phoneFilter;
  SelectionListener selectionListener;

  private final ContactFilter contactFilter = new AcceptAllFilter(this);
  private final ContactListAdapter adapter;
  private TicketCollection contactSource;

  public ContactPicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflater = LayoutInflater.from(context);
    adapter = new ContactListAdapter(this, context, new ArrayList<ListItem>());
    setAdapter(adapter);
  }

  public void setTicketBuilder(ShareRequest ticketBuilder)
  {
    this.ticketBuilder = ticketBuilder;
    adapter.notifyDataSetChanged();
  }

  public void setListener(SelectionListener listener)
  {
    this.selectionListener = listener;
  }

  /**
   * Starts a contact search for the text (null or empty lists every contact); the rows follow
   * when the search delivers.
   */
  public void filterContacts(String text)
  {
    text = Helpers.safeString(text).trim().toLowerCase();
    filterWords = Helpers.isEmpty(text) ? null : text;
    phoneFilter = text.replace("-", "").replace(".", "").replace(" ", "").replace("(", "").replace(")", "");
    filterIsPhone = (phoneFilter.length() > 0) && phoneFilter.matches("\\+?[0-9*#]+");

    stopSearch();
    contactSource = SendController.getInstance(null).getTracker().createCollection(filterWords, CONTACT_TYPES);
    contactSource.addListener(this);
    refreshContacts();
  }

  private void stopSearch()
  {
    if (null != contactSource) {
      contactSource.removeListener(this);
      SendController.getInstance(null).getTracker().removeCollection(contactSource);
      contactSource = null;
    }
  }

  /**
   * Rebuilds the rows from the search results: one row per phone number or address that the
   * filter accepts.
   */
  private void refreshContacts()
  {
    List<ListItem> contacts = new ArrayList<ListItem>();
    if (null != contactSource) {
      for (PersonEntry ticket : Helpers.iterate(contactSource.getTickets())) {
        for (PlaceInfo info : Helpers.iterate(ticket.getMembers())) {
          Recipient recipient = new Recipient(true, ticket, info);
          recipient.setSource((null == filterWords) ? RecipientSource.CONTACT : RecipientSource.SEARCH_CONTACT);
          if ((0 != recipient.getType()) && contactFilter.accept(recipient.createInvite())) {
            contacts.add(new ListItem(recipient));
          }
        }
      }
    }

    adapter.setNotifyOnChange(false);
    adapter.clear();
    if (contacts.size() > 0) {
      adapter.add(new ListItem(R.string.briroto_contact_picker_header_contacts));
      adapter.addAll(contacts);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    stopSearch();
    super.onDetachedFromWindow();
  }

  @Override
  public void dispatchEvent(Session session, int type0, int type1, Object object)
  {
    // The contact search reports its results with event 65539, bit 1.
    if ((65539 == type0) && (0 != (type1 & 1))) {
      refreshContacts();
    }
  }
}
