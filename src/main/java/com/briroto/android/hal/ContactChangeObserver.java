package com.briroto.android.hal;

import android.database.ContentObserver;

/** @hide */
class ContactChangeObserver extends ContentObserver
{
  public ContactChangeObserver(ContactLoader loader)
  {
    super(null);
    this.loader = loader;
  }

  /**
   * Method called when the data has changed.
   * @param selfChange
   *      flag denoting whether the change originated from this process
   */
  @Override
  public void onChange(boolean selfChange) {
    // Call the base class
    super.onChange(selfChange);

    // Mark the loader as dirty
    loader.dirty = true;
  }

  /**
   * Notify us of any changes to the data, including those from this process.
   */
  @Override
  public boolean deliverSelfNotifications() {
    // Return true
    return true;
  }

  final ContactLoader loader;
}
