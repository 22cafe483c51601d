package com.briroto.android.api;

/**
 * A participant, based on the invite.
 *
 */
public interface Participant extends Invite
{
}
