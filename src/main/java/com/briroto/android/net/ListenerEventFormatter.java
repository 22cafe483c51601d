/*
 * Turns a listener id and a set of event flag bits into one space-separated log line. The id
 * selects a bracketed listener tag and a fixed run of bit tests. Each test that matches appends an
 * event name and clears that bit in the local flags copy. Whatever bits survive the whole run are
 * appended in raw form as a single EVENTS_ token, and a non-null object is appended in braces
 * through its toString(). All raw values pass through toDisplayString before they are added.
 */
package com.briroto.android.net;

import com.briroto.android.api.Session;
import com.briroto.android.hal.Helpers;

/**
 * Formats a listener id and its event flags into a readable string for logging.
 */
public class ListenerEventFormatter {
    /**
     * Builds the result by string concatenation in a fixed order: listener tag, matched event
     * names in the order the tests appear, leftover bits, then the object. Every token ends in one
     * space, so a non-empty result always ends with a space. Id 0 with flags 0 and a null obj
     * yields the empty string. Reassigning flags changes only this method's copy of the int.
     */
    public static String describe(Session session, int id, int flags, Object obj) {
        // Starts empty so that id 0, which no branch matches, contributes no tag at all.
        String s = "";

        // Bits 0x1 and 0x10 have no test in this branch, so they always reach the EVENTS_ token.
        // For example, flags 0x9 gives "[LISTENER_PLATFORM] PLATFORM_LOGIN_SUCCEEDED " followed by
        // EVENTS_ and Helpers.toString(1).
        if (1 == id) {
            s += "[LISTENER_PLATFORM] ";
            if (0 != (flags & 0x2)) {
                s += "PLATFORM_ACCOUNT_CREATED ";
                // Clearing the bit once it is named keeps it out of the leftover EVENTS_ token at
                // the end; every test below follows the same pattern.
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "PLATFORM_ACCOUNT_CREATE_FAILED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "PLATFORM_LOGIN_SUCCEEDED ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x20)) {
                s += "PLATFORM_LOGIN_FAILED ";
                flags &= ~0x20;
            }
            if (0 != (flags & 0x40)) {
                s += "PLATFORM_SESSION_FAILED ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x80)) {
                s += "PLATFORM_SYNCED_WITH_SERVER ";
                flags &= ~0x80;
            }
            if (0 != (flags & 0x100)) {
                s += "PLATFORM_STARTED ";
                flags &= ~0x100;
            }
            if (0 != (flags & 0x200)) {
                s += "PLATFORM_STOPPED ";
                flags &= ~0x200;
            }
            if (0 != (flags & 0x400)) {
                s += "PLATFORM_LOCATION ";
                flags &= ~0x400;
            }
            if (0 != (flags & 0x800)) {
                s += "PLATFORM_LOCATIONS_APPENDED ";
                flags &= ~0x800;
            }
            if (0 != (flags & 0x1000)) {
                s += "PLATFORM_DATA_APPENDED ";
                flags &= ~0x1000;
            }
            if (0 != (flags & 0x2000)) {
                s += "PLATFORM_USER_ADDED ";
                flags &= ~0x2000;
            }
            if (0 != (flags & 0x4000)) {
                s += "PLATFORM_USER_REMOVED ";
                flags &= ~0x4000;
            }
            if (0 != (flags & 0x8000)) {
                s += "PLATFORM_USER_CHANGED ";
                flags &= ~0x8000;
            }
            if (0 != (flags & 0x1e400)) {
                s += "PLATFORM_USER_LIST_CHANGED ";
                flags &= ~0x1e400;
            }
            if (0 != (flags & 0x10000)) {
                s += "PLATFORM_USER_LIST_REORDERED ";
                flags &= ~0x10000;
            }
            // From here the platform branch names ticket-list, invite and rate-limit events on
            // bits 0x20000 to 0x1000000, above the user-list bits.
            if (0 != (flags & 0x20000)) {
                s += "PLATFORM_TICKET_ADDED ";
                flags &= ~0x20000;
            }
            if (0 != (flags & 0x40000)) {
                s += "PLATFORM_TICKET_REMOVED ";
                flags &= ~0x40000;
            }
            if (0 != (flags & 0x80000)) {
                s += "PLATFORM_TICKET_CHANGED ";
                flags &= ~0x80000;
            }
            if (0 != (flags & 0x100000)) {
                s += "PLATFORM_TICKET_LIST_REORDERED ";
                flags &= ~0x100000;
            }
            if (0 != (flags & 0x200000)) {
                s += "PLATFORM_TICKET_ARRIVED ";
                flags &= ~0x200000;
            }
            if (0 != (flags & 0x400000)) {
                s += "PLATFORM_INVITE_TICKET ";
                flags &= ~0x400000;
            }
            if (0 != (flags & 0x800000)) {
                s += "PLATFORM_INVITE_REQUEST ";
                flags &= ~0x800000;
            }
            if (0 != (flags & 0x1000000)) {
                s += "PLATFORM_RATE_LIMITED ";
                flags &= ~0x1000000;
            }
            if (0 != (flags & 0x3e0000)) {
                s += "PLATFORM_TICKET_LIST_CHANGED ";
                flags &= ~0x3e0000;
            }
        } else if (2 == id) {
            // Only bits 0x1 and 0x2 are named for this id. For instance, flags 0x7 yields
            // INVITE_DECODED INVITE_INVALID_CODE and then an EVENTS_ token carrying
            // Helpers.toString(4).
            s += "[LISTENER_INVITE] ";
            if (0 != (flags & 0x1)) {
                s += "INVITE_DECODED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "INVITE_INVALID_CODE ";
                flags &= ~0x2;
            }
        } else if (3 == id) {
            // The tests are not in bit order. Because 0x40 is checked before 0x2, flags 0x42
            // prints USER_ACTIVE_TICKET_RESIGNING ahead of USER_ACTIVE_TICKET_CHANGED. Bits 0x80
            // and above are left for the EVENTS_ token.
            s += "[LISTENER_USER] ";
            if (0 != (flags & 0x1)) {
                s += "USER_NICKNAME_CHANGED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x40)) {
                s += "USER_ACTIVE_TICKET_RESIGNING ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x2)) {
                s += "USER_ACTIVE_TICKET_CHANGED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "USER_TICKET_ADDED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "USER_TICKET_REMOVED ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x10)) {
                s += "USER_AVATAR_UPLOADED ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "USER_AVATAR_NOT_UPLOADED ";
                flags &= ~0x20;
            }
        } else if (4 == id) {
            // Bits 0x8 and 0x400 get no name of their own in this branch; they survive to the
            // combined mask test at the end of the branch.
            s += "[LISTENER_TICKET] ";
            if (0 != (flags & 0x1)) {
                s += "TICKET_CREATED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "TICKET_EXPIRED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "TICKET_FIRST_VIEWED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x10)) {
                s += "TICKET_DURATION_CHANGED ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "TICKET_MESSAGE_CHANGED ";
                flags &= ~0x20;
            }
            if (0 != (flags & 0x40)) {
                s += "TICKET_DESTINATION_CHANGED ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x80)) {
                s += "TICKET_TRACK_CHANGED ";
                flags &= ~0x80;
            }
            if (0 != (flags & 0x100)) {
                s += "TICKET_ETA_CHANGED ";
                flags &= ~0x100;
            }
            if (0 != (flags & 0x200)) {
                s += "TICKET_ROUTE_CHANGED ";
                flags &= ~0x200;
            }
            if (0 != (flags & 0x800)) {
                s += "TICKET_INVALID_CODE ";
                flags &= ~0x800;
            }
            if (0 != (flags & 0x1000)) {
                s += "TICKET_INVITE_CREATED ";
                flags &= ~0x1000;
            }
            if (0 != (flags & 0x2000)) {
                s += "TICKET_INVITE_SENT ";
                flags &= ~0x2000;
            }
            if (0 != (flags & 0x4000)) {
                s += "TICKET_INVITE_UPDATED ";
                flags &= ~0x4000;
            }
            if (0 != (flags & 0x8000)) {
                s += "TICKET_INVITE_REMOVED ";
                flags &= ~0x8000;
            }
            if (0 != (flags & 0x10000)) {
                s += "TICKET_INVITE_FAILED ";
                flags &= ~0x10000;
            }
            if (0 != (flags & 0x20000)) {
                s += "TICKET_REQUEST_CREATED ";
                flags &= ~0x20000;
            }
            if (0 != (flags & 0x40000)) {
                s += "TICKET_REQUEST_SENT ";
                flags &= ~0x40000;
            }
            if (0 != (flags & 0x80000)) {
                s += "TICKET_REQUEST_FAILED ";
                flags &= ~0x80000;
            }
            // Bits 0x100000 up to 0x4000000 each have their own test and are cleared before the
            // two combined masks below are checked.
            if (0 != (flags & 0x100000)) {
                s += "TICKET_FAILED ";
                flags &= ~0x100000;
            }
            if (0 != (flags & 0x200000)) {
                s += "TICKET_ARRIVED ";
                flags &= ~0x200000;
            }
            if (0 != (flags & 0x400000)) {
                s += "TICKET_DATA_APPENDED ";
                flags &= ~0x400000;
            }
            if (0 != (flags & 0x800000)) {
                s += "TICKET_DATA_CLEARED ";
                flags &= ~0x800000;
            }
            if (0 != (flags & 0x1000000)) {
                s += "TICKET_TRANSFERRED ";
                flags &= ~0x1000000;
            }
            if (0 != (flags & 0x2000000)) {
                s += "TICKET_NOT_TRANSFERRED ";
                flags &= ~0x2000000;
            }
            if (0 != (flags & 0x4000000)) {
                s += "TICKET_COMPLETED ";
                flags &= ~0x4000000;
            }
            if (0 != (flags & 0x1f000)) {
                s += "TICKET_INVITE_CHANGED ";
                flags &= ~0x1f000;
            }
            // Every bit of this mask except 0x8 and 0x400 has already been cleared by the tests
            // above, so TICKET_CHANGED appears exactly when one of those two is set. For example,
            // flags 0x401 gives TICKET_CREATED TICKET_CHANGED and no EVENTS_ token.
            if (0 != (flags & 0x531f7fa)) {
                s += "TICKET_CHANGED ";
                flags &= ~0x531f7fa;
            }
        } else if (5 == id) {
            // Bits 0x4 and 0x8 sit between the named ones without a name. A value like 0x5
            // therefore prints NETWORK_START_FAILING plus an EVENTS_ token for 4.
            s += "[LISTENER_NETWORK] ";
            if (0 != (flags & 0x1)) {
                s += "NETWORK_START_FAILING ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "NETWORK_RECOVERED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x10)) {
                s += "NETWORK_WILL_SEND_REQUEST ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "NETWORK_IS_SENDING_REQUEST ";
                flags &= ~0x20;
            }
        } else if (6 == id) {
            // Battery and image listeners name only bit 0x1; any higher bit is reported through
            // the EVENTS_ token.
            s += "[LISTENER_BATTERY] ";
            if (0 != (flags & 0x1)) {
                s += "BATTERY_STATE_CHANGED ";
                flags &= ~0x1;
            }
        } else if (7 == id) {
            s += "[LISTENER_IMAGE] ";
            if (0 != (flags & 0x1)) {
                s += "IMAGE_CHANGED ";
                flags &= ~0x1;
            }
        } else if (8 == id) {
            // The named bits are 0x1, 0x10, 0x20, 0x100 and 0x200. The gaps from 0x2 to 0x8, and
            // 0x40 and 0x80, fall through unnamed.
            s += "[LISTENER_LOCATION] ";
            if (0 != (flags & 0x1)) {
                s += "LOCATION_STATE_CHANGED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x10)) {
                s += "LOCATION_REGION_ENTERED ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "LOCATION_REGION_LEFT ";
                flags &= ~0x20;
            }
            if (0 != (flags & 0x100)) {
                s += "LOCATION_PROFILE_CHANGED ";
                flags &= ~0x100;
            }
            if (0 != (flags & 0x200)) {
                s += "LOCATION_PROVIDER_STOPPED ";
                flags &= ~0x200;
            }
        } else if (9 == id) {
            // Bit 0x10 is skipped here, so it reaches the EVENTS_ token like any bit above 0x20.
            s += "[LISTENER_GROUPS] ";
            if (0 != (flags & 0x1)) {
                s += "GROUPS_INVITE ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "GROUPS_DECODED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "GROUPS_GROUP_ADDED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "GROUPS_GROUP_REMOVED ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x20)) {
                s += "GROUPS_SYNCED_WITH_SERVER ";
                flags &= ~0x20;
            }
        } else if (10 == id) {
            // Bit 0x80 and bits 0x800 to 0x20000 are not named for groups; the last three names
            // jump to 0x40000, 0x80000 and 0x100000.
            s += "[LISTENER_GROUP] ";
            if (0 != (flags & 0x1)) {
                s += "GROUP_INVALID_CODE ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "GROUP_INVITE_CREATED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "GROUP_INVITE_SENT ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "GROUP_INVITE_FAILED ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x10)) {
                s += "GROUP_MEMBER_ADDED ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "GROUP_MEMBER_REMOVED ";
                flags &= ~0x20;
            }
            if (0 != (flags & 0x40)) {
                s += "GROUP_ORDER_CHANGED ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x100)) {
                s += "GROUP_FIRST_VIEWED ";
                flags &= ~0x100;
            }
            if (0 != (flags & 0x200)) {
                s += "GROUP_MEMBER_TICKET_CHANGED ";
                flags &= ~0x200;
            }
            if (0 != (flags & 0x400)) {
                s += "GROUP_MEMBER_TICKET_RESIGNING ";
                flags &= ~0x400;
            }
            if (0 != (flags & 0x40000)) {
                s += "GROUP_FAILED ";
                flags &= ~0x40000;
            }
            if (0 != (flags & 0x80000)) {
                s += "GROUP_NAME_CHANGED ";
                flags &= ~0x80000;
            }
            if (0 != (flags & 0x100000)) {
                s += "GROUP_CREATED ";
                flags &= ~0x100000;
            }
        } else if (16 == id) {
            // Ids 12, 14 and 15 have no branch of their own and take the generic tag built at the
            // end of the chain.
            s += "[LISTENER_PLACE_SEARCH] ";
            if (0 != (flags & 0x1)) {
                s += "PLACE_SEARCH_COMPLETED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "PLACE_SEARCH_FAILED ";
                flags &= ~0x2;
            }
        } else if (65538 == id) {
            // This id prints the same [LISTENER_PLATFORM] tag as id 1 but checks its own bit
            // table. In a log the two can be told apart only by their event names or the EVENTS_
            // value.
            s += "[LISTENER_PLATFORM] ";
            if (0 != (flags & 0x1)) {
                s += "PLATFORM_URL_INVITES ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "PLATFORM_URL_TICKET ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "PLATFORM_URL_SCREEN ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "PLATFORM_URL_GROUPS ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x10)) {
                s += "PLATFORM_NOTIFICATION ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "PLATFORM_STANDALONE_USER_ADDED ";
                flags &= ~0x20;
                }
            if (0 != (flags & 0x40)) {
                s += "PLATFORM_STANDALONE_USER_REMOVED ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x80)) {
                s += "PLATFORM_LOGGING_ENABLED ";
                flags &= ~0x80;
            }
            if (0 != (flags & 0x100)) {
                s += "PLATFORM_LOGGING_DISABLED ";
                flags &= ~0x100;
            }
            if (0 != (flags & 0x200)) {
                s += "PLATFORM_DEVICE_REGISTERED ";
                flags &= ~0x200;
            }
            if (0 != (flags & 0x400)) {
                s += "PLATFORM_DEVICE_UNREGISTERED ";
                flags &= ~0x400;
            }
            if (0 != (flags & 0x800)) {
                s += "PLATFORM_STATE_CHANGED ";
                flags &= ~0x800;
            }
            if (0 != (flags & 0x1000)) {
                s += "PLATFORM_USER_MESSAGE ";
                flags &= ~0x1000;
            }
            if (0 != (flags & 0x2000)) {
                s += "PLATFORM_SHARING ";
                flags &= ~0x2000;
            }
            if (0 != (flags & 0x4000)) {
                s += "PLATFORM_NOT_SHARING ";
                flags &= ~0x4000;
            }
            if (0 != (flags & 0x8000)) {
                s += "PLATFORM_WRONG_SERVER ";
                flags &= ~0x8000;
            }
        } else if (65539 == id) {
            // Ids 65539 and 65540 each define a single name on bit 0x1. With flags 0x3 the output
            // is that name followed by an EVENTS_ token for 2.
            s += "[LISTENER_PERSONS] ";
            if (0 != (flags & 0x1)) {
                s += "SEARCH_COMPLETED ";
                flags &= ~0x1;
            }
        } else if (11 == id) {
            s += "[LISTENER_CONFIG] ";
            if (0 != (flags & 0x1)) {
                s += "CONFIG_XOA_CHANGED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "CONFIG_LOCATION_SHARING_CHANGED ";
                flags &= ~0x2;
            }
            // Bits 0x1 and 0x2 are already cleared, so this mask matches only 0x4 or 0x8. Flags
            // 0x5 gives CONFIG_XOA_CHANGED CONFIG_CHANGED, while flags 0x2 gives
            // CONFIG_LOCATION_SHARING_CHANGED alone.
            if (0 != (flags & 0xf)) {
                s += "CONFIG_CHANGED ";
                flags &= ~0xf;
            }
        } else if (65540 == id) {
            s += "[LISTENER_CALENDAR] ";
            if (0 != (flags & 0x1)) {
                s += "CALENDAR_CHANGED ";
                flags &= ~0x1;
            }
        } else if (65541 == id) {
            // Each favorites bit is named in ascending order. Flags 0x5 gives FAVORITES_ADDED
            // FAVORITES_REORDERED with no EVENTS_ token, because both bits are cleared.
            s += "[LISTENER_FAVORITES] ";
            if (0 != (flags & 0x1)) {
                s += "FAVORITES_ADDED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "FAVORITES_REMOVED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "FAVORITES_REORDERED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x7)) {
                s += "FAVORITES_CHANGED ";
                flags &= ~0x7;
            }
        } else if (65542 == id) {
            // Push events use five consecutive bits, 0x1 to 0x10; anything from 0x20 up is
            // unnamed.
            s += "[LISTENER_PUSH] ";
            if (0 != (flags & 0x1)) {
                s += "PUSH_INVITE ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "PUSH_GROUP ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "PUSH_VIEWER ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "PUSH_DATA_VALUE ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x10)) {
                s += "PUSH_REFRESH ";
                flags &= ~0x10;
            }
        } else if (13 == id) {
            // Linked-account events fill bits 0x1 through 0x80, pairing each succeeded name with a
            // failed one.
            s += "[LISTENER_LINKED_ACCOUNTS] ";
            if (0 != (flags & 0x1)) {
                s += "ACCOUNT_LINK_SUCCEEDED ";
                flags &= ~0x1;
            }
            if (0 != (flags & 0x2)) {
                s += "ACCOUNT_LINK_FAILED ";
                flags &= ~0x2;
            }
            if (0 != (flags & 0x4)) {
                s += "ACCOUNT_UNLINK_SUCCEEDED ";
                flags &= ~0x4;
            }
            if (0 != (flags & 0x8)) {
                s += "ACCOUNT_UNLINK_FAILED ";
                flags &= ~0x8;
            }
            if (0 != (flags & 0x10)) {
                s += "ACCOUNT_REFRESH_SUCCEEDED ";
                flags &= ~0x10;
            }
            if (0 != (flags & 0x20)) {
                s += "ACCOUNT_REFRESH_FAILED ";
                flags &= ~0x20;
            }
            if (0 != (flags & 0x40)) {
                s += "ACCOUNT_LIST_REFRESH_SUCCEEDED ";
                flags &= ~0x40;
            }
            if (0 != (flags & 0x80)) {
                s += "ACCOUNT_LIST_REFRESH_FAILED ";
                flags &= ~0x80;
            }
        } else if (0 != id) {
            s += "[LISTENER_" + toDisplayString(Helpers.toString(id)) + "] ";
        }

        // Runs after every branch, so it also reports the whole flags value for an unknown id or
        // id 0, since those branches clear nothing. Id 0 with flags 3 therefore produces only an
        // EVENTS_ token.
        if (0 != flags) {
            s += "EVENTS_" + toDisplayString(Helpers.toString(flags)) + " ";
        }

        // The object is optional; when present, its toString() result is wrapped in braces as the
        // last token.
        if (null != obj) {
            s += "{" + toDisplayString(obj.toString()) + "} ";
        }

        return s;
    }

    /**
     * Returns its argument unchanged. Every id, leftover flag value and object text passes through
     * here, so this is the one place to change how raw values are shown.
     */
    public static String toDisplayString(String s) {
        return s;
    }
}
