/*
 * Builds a readable, space-separated description of a listener event for diagnostic logs. It adds
 * names for the LISTENER_FACEBOOK, LISTENER_TWITTER and LISTENER_AVATAR kinds and leaves
 * everything else to the base ListenerEventFormatter. For one of these kinds, a bracketed tag is
 * written, each named bit set in type1 is appended and then cleared, and type0 is set to 0.
 * Whatever bits remain are handed to the base describe, and its text is appended.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.Session;
import com.briroto.android.net.ListenerEventFormatter;

public class EventDescriber extends ListenerEventFormatter {
	/**
	 * Example: LISTENER_FACEBOOK with type1 0x41 yields "[LISTENER_FACEBOOK]
	 * FACEBOOK_LOGIN_SUCCEEDED FACEBOOK_FRIENDS_UPDATED " followed by the base description of
	 * type0 0 and type1 0. The same bit value carries different names per kind, so type0 picks the
	 * name table.
	 */
	public static String describe(Session briroto, int type0, int type1, Object object) {
		String type0Description = "";
		if (type0 == ListenerConstants.LISTENER_FACEBOOK) {
			type0 = 0; // No normal briroto events to describe
			type0Description = type0Description + "[LISTENER_FACEBOOK] ";
			if (0 != (type1 & ListenerConstants.FACEBOOK_LOGIN_SUCCEEDED)) {
				type0Description = type0Description + "FACEBOOK_LOGIN_SUCCEEDED ";
				// Each named bit is cleared once written, so only bits without a name here, such
				// as 0x2000, reach the base formatter and no flag is described twice.
				type1 = type1 & ~ListenerConstants.FACEBOOK_LOGIN_SUCCEEDED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_LOGIN_FAILED)) {
				type0Description = type0Description + "FACEBOOK_LOGIN_FAILED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_LOGIN_FAILED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_LOGGED_OUT)) {
				type0Description = type0Description + "FACEBOOK_LOGGED_OUT ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_LOGGED_OUT;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_SELF_NAME_CHANGED)) {
				type0Description = type0Description + "FACEBOOK_SELF_NAME_CHANGED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_SELF_NAME_CHANGED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_SELF_PICTURE_CHANGED)) {
				type0Description = type0Description + "FACEBOOK_SELF_PICTURE_CHANGED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_SELF_PICTURE_CHANGED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_SELF_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_SELF_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_SELF_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_FRIENDS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_FRIENDS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_FRIENDS_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_FRIEND_LISTS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_FRIEND_LISTS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_FRIEND_LISTS_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_FRIEND_LISTS_MEMBERS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_FRIEND_LISTS_MEMBERS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_FRIEND_LISTS_MEMBERS_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_EVENTS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_EVENTS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_EVENTS_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_EVENTS_INVITED_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_EVENTS_INVITED_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_EVENTS_INVITED_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_GROUPS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_GROUPS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_GROUPS_UPDATED;
			}
			if (0 != (type1 & ListenerConstants.FACEBOOK_GROUPS_MEMBERS_UPDATED)) {
				type0Description = type0Description + "FACEBOOK_GROUPS_MEMBERS_UPDATED ";
				type1 = type1 & ~ListenerConstants.FACEBOOK_GROUPS_MEMBERS_UPDATED;
			}
		} else if (type0 == ListenerConstants.LISTENER_TWITTER) {
			type0 = 0; // No normal briroto events to describe
			type0Description = type0Description + "[LISTENER_TWITTER] ";
			if (0 != (type1 & ListenerConstants.TWITTER_LOGIN_SUCCEEDED))  {
				type0Description = type0Description + "TWITTER_LOGIN_SUCCEEDED ";
				type1 = type1 & ~ListenerConstants.TWITTER_LOGIN_SUCCEEDED;
			}
			if (0 != (type1 & ListenerConstants.TWITTER_LOGIN_FAILED)) {
				type0Description = type0Description + "TWITTER_LOGIN_FAILED ";
				type1 = type1 & ~ListenerConstants.TWITTER_LOGIN_FAILED;
			}
			if (0 != (type1 & ListenerConstants.TWITTER_LOGGED_OUT)) {
				type0Description = type0Description + "TWITTER_LOGGED_OUT ";
				type1 = type1 & ~ListenerConstants.TWITTER_LOGGED_OUT;
			}
			if (0 != (type1 & ListenerConstants.TWITTER_SELF_NAME_CHANGED)) {
				type0Description = type0Description + "TWITTER_SELF_NAME_CHANGED ";
				type1 = type1 & ~ListenerConstants.TWITTER_SELF_NAME_CHANGED;
			}
			if (0 != (type1 & ListenerConstants.TWITTER_SELF_PICTURE_CHANGED)) {
				type0Description = type0Description + "TWITTER_SELF_PICTURE_CHANGED ";
				type1 = type1 & ~ListenerConstants.TWITTER_SELF_PICTURE_CHANGED;
			}
			if (0 != (type1 & ListenerConstants.TWITTER_SELF_UPDATED)) {
				type0Description = type0Description + "TWITTER_SELF_UPDATED ";
				type1 = type1 & ~ListenerConstants.TWITTER_SELF_UPDATED;
			}
		} else if (type0 == ListenerConstants.LISTENER_AVATAR) {
			type0 = 0; // No normal briroto events to describe
			type0Description = type0Description + "[LISTENER_AVATAR] ";
			if (0 != (type1 & ListenerConstants.AVATAR_STATE_CHANGED)) {
				type0Description = type0Description + "AVATAR_STATE_CHANGED ";
				type1 = type1 & ~ListenerConstants.AVATAR_STATE_CHANGED;
			}
		}
		// When type0 matched none of the three kinds, the prefix is empty and the result is only
		// the base description.
		type0Description = type0Description + ListenerEventFormatter.describe(briroto, type0, type1, object);
		return type0Description;
	}
}
