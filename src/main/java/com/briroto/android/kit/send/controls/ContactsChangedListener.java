/*
 * Single-method callback signalling that the set of contacts changed.
 */
package com.briroto.android.kit.send.controls;

public interface ContactsChangedListener {
  void onChanged();
}
