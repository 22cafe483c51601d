package com.briroto.android.kit.send.controls;

import com.briroto.android.kit.send.Recipient;

/**
 * Helper class used for inflating ContactPicker inflated views
 */
class ListItem
{
  //
  // Member Variables
  //

  Recipient contact;
  /**
   * Zero marks a contact row. A non-zero string resource id marks a header row.
   */
  int textResId;


  //
  // Constructors
  //

  /**
   * Constructor
   */
  ListItem(Recipient contact)
  {
    this.contact = contact;
  }

  /**
   * Constructor
   */
  ListItem(int textResId)
  {
    this.textResId = textResId;
  }

  final boolean isHeader()
  {
    return (0 != textResId);
  }

}
