package com.briroto.android.hal;

import com.briroto.android.net.Ticket;

/** @hide */
class LoadCompleteCallback implements Runnable
{
  public LoadCompleteCallback(ContactLoader loader, GVector<Ticket> results) {
    this.loader  = loader;
    this.results = results;
  }

  public void run ()
  {
    // Load is complete
    loader.onLoaded(results);
  }
    
  private ContactLoader loader;
  private GVector<Ticket> results;
}
