package com.briroto.android.kit.send.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.HtmlTextBuilder;
import com.briroto.android.kit.send.Recipient;
import com.briroto.android.kit.send.SendUtils;

import java.util.List;

/**
 * Helper class that uses inflated ListItems as the view entity for
 * ContactPicker AdapterViews.
 */
class ContactListAdapter extends ArrayAdapter<ListItem> implements AdapterView.OnItemClickListener
{
  //
  // Member Variables
  //

  final ContactPicker picker;


  //
  // Constructors
  //

  /**
   * Constructor
   *
   * @param picker - Enclosing ContactPicker object
   * @param context - The current context
   * @param objects - The objects to represent in the ListView
   */
  public ContactListAdapter(ContactPicker picker, Context context, List<ListItem> objects)
  {
    // The layout resource 0 is never used, because getView inflates its own layouts.
    super(context, 0, objects);
    this.picker = picker;

    // Constructing the adapter replaces any item click listener already set on the picker.
    picker.setOnItemClickListener(this);
  }


  //
  // ArrayAdapter Methods
  //

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Set up state variables - note that View holders only work for the contact
    // items that have meaningful data associated with them; headers aren't
    // stored in the view holder.
    ListItem item = ((position >= 0) && (position < getCount())) ? getItem(position) : null;
    // The tag is keyed by picker.hash. A recycled view whose tag belongs to another owner is
    // treated as having no holder and is inflated again.
    final Object holder = (null == convertView) ? null : convertView.getTag(picker.hash);
    boolean needsStyling = true;

    // If we have an object to display then set up the view's elements
    // with the data for this contact.
    if (null != item)
    {
      // Content is rebound only when the recycled view last showed a different item. The
      // comparison uses ListItem's equals.
      boolean setContent = ((null == holder) || (null == item) || !holder.equals(item));
      // A recycled view is reused only when it is of the same kind, header or contact, as the item
      // being shown.
      boolean inflate = (null == convertView) || (null == holder) || (item.isHeader() != ((ListItem)holder).isHeader());

      // Inflate a header view if needed. Otherwise inflate a contact view if
      // we have to.
      if (item.isHeader())
      {
        // Inflate header view.
        if (inflate)
        {
          convertView = picker.inflater.inflate(R.layout.briroto_contact_picker_header, parent, false);
        }

        // Set header info.
        if (setContent)
        {
          TextView textView = (TextView)convertView.findViewById(R.id.briroto_text);
          SendUtils.setTextResIfChanged(textView, item.textResId);
        }

        // Header rows keep the layout's background and are excluded from the even and odd row
        // striping.
        needsStyling = false;
      }
      else 
      {
        // Inflate contact view.
        if (inflate)
        {
          convertView = picker.inflater.inflate(R.layout.briroto_contact_picker_item, parent, false);
        }

        int type = item.contact.getType();

        // Set title and subtitle info.
        if (setContent)
        {
          // A type 7 contact with an empty address is shown with the fixed "Briroto Group" label.
          boolean isGroup = ((7 == type) && Helpers.isEmpty(item.contact.getAddress()));
          Photo photo = (Photo)convertView.findViewById(R.id.briroto_photo);
          item.contact.loadPhoto(photo, true);

          TextView name = (TextView)convertView.findViewById(R.id.briroto_text_name);
          SendUtils.setStyledText(name, highlightText(null, isGroup ? "Briroto Group" : item.contact.getLabel(false)));
        }

        // Lookup additional view elements and set their state.
        TextView address = (TextView)convertView.findViewById(R.id.briroto_text_address);
        // The check mark and subtitle are refreshed on every bind, even when the content is
        // unchanged, because selection can change without the item changing.
        ImageView check = (ImageView)convertView.findViewById(R.id.briroto_image_check);

        if (Helpers.isEmpty(item.contact.getSubtitle()))
        {
          SendUtils.setTextIfChanged(address, "");
        }
        else
        {
          SendUtils.setStyledText(address, highlightText(null, item.contact.getSubtitle()));
        }
        // The address row collapses when its text is only whitespace, not just when it is empty.
        SendUtils.setViewVisibility(address, (address.getText().toString().trim().length() > 0) ? View.VISIBLE : View.GONE);

        // If this object is selected, add a check mark to the view.
        // Otherwise make sure the check mark is hidden.
        Recipient object = picker.ticketBuilder.findInvite(item.contact);
        if (null != object)
        {
          check.setImageResource(object.getFromInvite() ? R.drawable.briroto_people_picker_check_locked : R.drawable.briroto_people_picker_check_normal);
          SendUtils.setViewVisibility(check, View.VISIBLE);
        }
        else
        {
          SendUtils.setViewVisibility(check, View.GONE);
        }
      }
    }

    // Set the value of the data tag holding so we can safely set each time.
    if (null != convertView)
    {
      // When item is null, the view is tagged with null, so the next bind of this view always
      // refreshes its content.
      convertView.setTag(picker.hash, item);
    }
    else
    {
      convertView = new View(getContext());
    }

    // Font and background.
    if (needsStyling)
    {
      // Rows are striped by absolute position, so positions 0, 2, 4 use the even background.
      int resId = ((0 == (position % 2))) ? R.drawable.briroto_list_row_even_bg : R.drawable.briroto_list_row_odd_bg;
      SendUtils.setBackgroundKeepPadding(convertView, resId);
    }
    return convertView;
  }

  private HtmlTextBuilder highlightText(String placeholder, String source)
  {
    HtmlTextBuilder out = new HtmlTextBuilder();

    // Check for a prefix tag that we'll be adding. If we have one then
    // we **need** to append this first since it will be used.
    if (!Helpers.isEmpty(placeholder))
    {
      out.beginBold().appendEscaped(placeholder + ": ").endBold();
    }

    // Highlight nothing.
    if (null == picker.filterWords)
    {
      out.appendEscaped(source);
    }
    else
    {
      // One flag per source character. Word and phone matches both set flags here, and
      // appendHighlighted then bolds the flagged runs.
      boolean[] bitSet = new boolean[source.length()];
      HtmlTextBuilder.matchHighlights(source, bitSet, picker.filterWords, ContactPicker.WORD_DELIMITERS);

      final String sourceLC = source.toLowerCase();
      if (picker.filterIsPhone)
      {
        // Match the phone pattern, skipping separator characters in the source.
        int patternLen = picker.phoneFilter.length();
        int sourceLen = sourceLC.length();
        // Start positions stop at sourceLen minus patternLen. Separators inside a match can push
        // pos past that bound, but the pos < sourceLen checks keep it in range.
        int sourceMatchLen = sourceLen - patternLen;
        int i = 0;
        while (i <= sourceMatchLen)
        {
          char a = sourceLC.charAt(i);
          // Matches never start on a separator character.
          if (('-' == a) || ('.' == a) || (' ' == a) || ('(' == a) || (')' == a))
          {
            i++;
            continue;
          }

          int pat = 0;
          int pos = i;
          char b = picker.phoneFilter.charAt(pat);
          // Separators in the source between pattern characters are skipped. For example, the
          // pattern "5551" matches "555-1234" at indices 0 to 4.
          while ((pat < patternLen) && (pos < sourceLen) && (a == b))
          {
            if (++pat < patternLen)
            {
              b = picker.phoneFilter.charAt(pat);
              if (++pos < sourceLen)
              {
                a = sourceLC.charAt(pos);
                while (('-' == a || '.' == a || ' ' == a || '(' == a || ')' == a) && (pos + 1 < sourceLen))
                {
                  pos++;
                  a = sourceLC.charAt(pos);
                }
              }
            }
          }
          if (pat >= patternLen)
          {
            // Marks the whole span from i to pos, including any separators inside it. Scanning
            // then resumes after the match, so matches do not overlap.
            for (int j = i; j <= pos; j++)
            {
              bitSet[j] = true;
            }
            i = pos + 1;
            continue;
          }
          i++;
        }
      }

      // Perform regular output with highlights for cleaned up output.
      out.appendHighlighted(source, bitSet);
    }

    return out;
  }

  //
  // AdapterView.OnItemClickListener Methods
  //

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Grab the clicked item's data and add it into the set of selected
    // recipients. This will either result in multiple selection, or a
    // replacement depending on the situation and types.
    ListItem item = ((position >= 0) && (position < getCount())) ? getItem(position) : null;
    // Clicks on headers, whose contact is null, or clicks made before a ticket builder exists are
    // ignored.
    if ((null != item) && (null != item.contact) && (null != picker.ticketBuilder))
    {
      selectContact(item.contact);
    }
  }


  //
  // Private Methods
  //

  /**
   * Select a contact.
   */
  private void selectContact(Recipient contact)
  {
    // First and foremost, check to see if we already have an invite in
    // this set. If we do then hand the invite & contact over to the
    // toggleInvite call of the view.
    boolean selectContact = false;
    int type = contact.getType();
    // Type 8 recipients are looked up by type, so at most one type 8 invite is treated as selected
    // at a time.
    Recipient invite = (8 == type) ? picker.ticketBuilder.findInviteByType(type) : picker.ticketBuilder.findInvite(contact);
    if (null != invite)
    {
      // No change in state for views/invites from the invite list.
      // Therefore ignore these items if we get them.
      if (!invite.getFromInvite())
      {
        // Invites that came from the invite list are locked and never toggled off here.
        picker.ticketBuilder.removeInvite(invite);
        if (null != picker.selectionListener)
        {
          picker.selectionListener.onDeselected(picker.ticketBuilder, invite);
        }
        // if group note selected different phone/email in group as that will not actually select same group
        if ((8 == type) && !invite.matchesRecipient(contact))
        {
          selectContact = true;
        }
      }
    }
    else
    {
      selectContact = true;
    }
    if (selectContact)
    {
      picker.ticketBuilder.addInvite(contact);
      if (null != picker.selectionListener)
      {
        picker.selectionListener.onSelected(picker.ticketBuilder, contact);
      }
    }
  }
}
