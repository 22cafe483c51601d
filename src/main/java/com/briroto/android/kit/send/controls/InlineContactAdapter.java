package com.briroto.android.kit.send.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.SendUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Helper class that uses the default inflated View as the view entity for
 * ContactPicker AdapterViews.
 */
class InlineContactAdapter extends ArrayAdapter<ContactEntry> implements AdapterView.OnItemClickListener {
  //
  // Member Variables
  //

  final ContactPickerInline picker;
  /**
   * allItems is the unfiltered source. displayedItems is the filtered list that getView and clicks
   * index into.
   */
  List<ContactEntry> allItems;
  List<ContactEntry> displayedItems;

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
  public InlineContactAdapter(ContactPickerInline picker, Context context, List<ContactEntry> objects)
  {
    super(context, 0, objects);
    this.picker = picker;
    allItems = objects;
    displayedItems = allItems;
    // Auto-notify is off so that a bulk update through updateList fires only one
    // notifyDataSetChanged.
    setNotifyOnChange(false);

    picker.setOnItemClickListener(this);
  }

  public void setSourceList(List<ContactEntry> objects) {
    allItems = objects;
  }

  //
  // ArrayAdapter Methods
  //
  public void updateList(List<ContactEntry> items)
  {
    // A null list leaves the current contents unchanged.
    if(items == null)
    {
      return;
    }
    this.clear();
    Iterator<ContactEntry> iterator = items.iterator();
    while (iterator.hasNext()) {
      ContactEntry item = iterator.next();
      this.add(item);
    }
    this.notifyDataSetChanged();
    // ArrayAdapter turns auto-notify back on inside notifyDataSetChanged, so it is turned off
    // again here.
    this.setNotifyOnChange(false);
  }

  @Override
  public Filter getFilter() {
    if(filter == null) {
      filter = new InlineContactFilter(this);
    }
    return filter;
  }

  private Filter filter = new InlineContactFilter(this);

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Set up state variables.
    ContactEntry item = ((position >= 0) && (position < displayedItems.size())) ? displayedItems.get(position) : null;
    final Object holder = (null == convertView) ? null : convertView.getTag(picker.hash);
    boolean needsStyling = true;

    // If we have an object to display then set up the view's elements
    // with the data for this contact.
    if (null != item)
    {
      boolean setContent = ((null == holder) || (null == item) || !holder.equals(item));
      // There is only one row kind here, so any view with a holder tag is reused.
      boolean inflate = (null == convertView) || (null == holder);

      if (inflate)
      {
        // Inflate contact view.
        convertView = picker.inflater.inflate(R.layout.briroto_contact_picker_item, parent, false);
      }

      // Set title and subtitle info.
      if (setContent)
      {
        Photo photo = (Photo)convertView.findViewById(R.id.briroto_photo);
        item.contact.loadPhoto(photo, true);

        TextView name = (TextView)convertView.findViewById(R.id.briroto_text_name);
        SendUtils.setTextIfChanged(name, item.contact.getLabel(false));
      }

      // Lookup additional view elements and set their state.
      TextView address = (TextView)convertView.findViewById(R.id.briroto_text_address);

      if (Helpers.isEmpty(item.contact.getSubtitle()))
      {
        SendUtils.setTextIfChanged(address, "");
      }
      else
      {
        SendUtils.setTextIfChanged(address, item.contact.getSubtitle());
      }
      SendUtils.setViewVisibility(address, (address.getText().toString().trim().length() > 0) ? View.VISIBLE : View.GONE);
    }

    // Set the value of the data tag holding so we can safely set each time.
    if (null != convertView)
    {
      convertView.setTag(picker.hash, item);
    }
    else
    {
      convertView = new View(getContext());
    }

    // Font and background.
    if (needsStyling)
    {
      int resId = ((0 == (position % 2))) ? R.drawable.briroto_list_row_even_bg : R.drawable.briroto_list_row_odd_bg;
      SendUtils.setBackgroundKeepPadding(convertView, resId);
    }
    return convertView;
  }

  //
  // AdapterView.OnItemClickListener Methods
  //

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Grab the clicked item's data and add it into the set of selected
    // recipients.
    ContactEntry entry = (ContactEntry) parent.getItemAtPosition(position);
    if (entry != null) {
      picker.addChip(entry);
      // The entry's label is added to tokens in the same step as the chip, because the filter and
      // the chip watcher both use tokens to detect entries that were already added.
      picker.ticketBuilder.addInvite(entry.contact);
      picker.tokens.add(entry.toString());
      picker.recipientListener.onChanged();
    }
  }
}
