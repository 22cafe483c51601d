package com.briroto.android.kit.send.controls;

import com.briroto.android.kit.send.Recipient;
import com.briroto.android.kit.send.ShareRequest;

/**
 * Interface representing a listener for various selection state changes.
 */
public interface SelectionListener
{
  /**
   * Receives the share request and the recipient whose selection state changed.
   */
  void onSelected(ShareRequest request, Recipient contact);

  void onDeselected(ShareRequest request, Recipient contact);
}
