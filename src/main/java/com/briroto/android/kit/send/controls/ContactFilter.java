package com.briroto.android.kit.send.controls;

import com.briroto.android.api.Invite2;

/**
 * Filter used to exclude undesired contacts from lookup.
 */
public interface ContactFilter
{
  /**
   * Specifies whether this contact should be accepted.
   */
  boolean accept(Invite2 contact);
}
