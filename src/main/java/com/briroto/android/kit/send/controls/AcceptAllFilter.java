/*
 * A ContactFilter that accepts every Invite2 contact unconditionally, holding the enclosing
 * ContactPicker it was built for.
 */
package com.briroto.android.kit.send.controls;

import com.briroto.android.api.Invite2;

class AcceptAllFilter implements ContactFilter
{
  //
  // Member Variables
  //

  final ContactPicker picker;


  //
  // Constructors
  //

  AcceptAllFilter(ContactPicker picker)
  {
    this.picker = picker;
  }


  //
  // ContactFilter Methods
  //

  @Override
  public boolean accept(Invite2 contact)
  {
    return true;
  }
}
