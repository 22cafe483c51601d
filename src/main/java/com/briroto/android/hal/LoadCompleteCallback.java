package com.briroto.android.hal;

import com.briroto.android.net.PersonEntry;

/** @hide */
class LoadCompleteCallback implements Runnable
{
  public LoadCompleteCallback(ContactLoader loader, GVector<PersonEntry> results) {
    this.loader  = loader;
    this.results = results;
  }

  public void run ()
  {
    // Load is complete
    loader.onLoaded(results);
  }
    
  private ContactLoader loader;
  private GVector<PersonEntry> results;
}
