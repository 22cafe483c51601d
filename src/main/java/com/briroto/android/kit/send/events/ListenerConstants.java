/*
 * Event kind codes for the type0 argument of dispatchEvent, and per-kind bit flags for type1. Flag
 * bits are reused across kinds (0x01 is both FACEBOOK_LOGIN_SUCCEEDED and
 * TWITTER_LOGIN_SUCCEEDED), so a type1 value only has meaning alongside its type0. AvatarProgress
 * sends LISTENER_AVATAR with AVATAR_STATE_CHANGED, and EventDescriber turns these values into
 * names.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.Options;

public class ListenerConstants extends Options {
	// TYPE_0
	public static final int LISTENER_FACEBOOK = 0x00020001;

	/**
	 * The three kind codes differ only in their low bits and share the 0x0002 upper half.
	 */
	public static final int LISTENER_TWITTER = 0x00020002;

	public static final int LISTENER_AVATAR = 0x00020003;

	// Flags for LISTENER_FACEBOOK
	public static final int FACEBOOK_LOGIN_SUCCEEDED = 0x01;

	public static final int FACEBOOK_LOGIN_FAILED = 0x02;

	public static final int FACEBOOK_LOGGED_OUT = 0x04;

	public static final int FACEBOOK_SELF_NAME_CHANGED = 0x08;

	public static final int FACEBOOK_SELF_PICTURE_CHANGED = 0x10;

	public static final int FACEBOOK_SELF_UPDATED = 0x20;

	public static final int FACEBOOK_FRIENDS_UPDATED = 0x40;

	public static final int FACEBOOK_FRIEND_LISTS_UPDATED = 0x80;

	public static final int FACEBOOK_FRIEND_LISTS_MEMBERS_UPDATED = 0x100;

	public static final int FACEBOOK_EVENTS_UPDATED = 0x200;

	public static final int FACEBOOK_EVENTS_INVITED_UPDATED = 0x400;

	public static final int FACEBOOK_GROUPS_UPDATED = 0x800;

	public static final int FACEBOOK_GROUPS_MEMBERS_UPDATED = 0x1000;

	/**
	 * EventDescriber gives no name to this bit, so it is passed on to the base formatter.
	 */
	public static final int FLAG_8192 = 0x2000;

	// Flags for LISTENER_TWITTER
	public static final int TWITTER_LOGIN_SUCCEEDED = 0x01;

	/**
	 * These TWITTER_* bits reuse the same values as the first six FACEBOOK_* bits.
	 */
	public static final int TWITTER_LOGIN_FAILED = 0x02;

	public static final int TWITTER_LOGGED_OUT = 0x04;

	public static final int TWITTER_SELF_NAME_CHANGED = 0x08;

	public static final int TWITTER_SELF_PICTURE_CHANGED = 0x10;

	public static final int TWITTER_SELF_UPDATED = 0x20;

	// Flags for LISTENER_AVATAR
	public static final int AVATAR_STATE_CHANGED = 0x01;
}
