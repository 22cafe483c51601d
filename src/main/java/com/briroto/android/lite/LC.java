/*
 * Integer constants for the lite API: listener event codes, send-wizard flags, isAvatarSet
 * results, auth error codes and invite delivery types.
 */
package com.briroto.android.lite;

/**
 * Constants used by Briroto Lite.
 */
@SuppressWarnings("unused")
public class LC
{
    // GListenerLite events.
    public static final int EVENT_AUTH_ERROR            = 0x0000001;
    /**
     * Each event code is a distinct power of two, from 0x1 up to 0x400, so a bitwise AND against
     * one constant tests for exactly that event.
     */
    public static final int EVENT_SYNCED                = 0x0000002;
    public static final int EVENT_TICKET_CREATED        = 0x0000004;
    public static final int EVENT_TICKET_EXPIRED        = 0x0000008;
    public static final int EVENT_TICKET_REMOVED        = 0x0000010;
    public static final int EVENT_TICKET_CHANGED        = 0x0000020;
    public static final int EVENT_INVITE_SENT           = 0x0000040;
    public static final int EVENT_INVITE_URL_CREATED    = 0x0000080;
    public static final int EVENT_INVITE_FAILED         = 0x0000100;
    public static final int EVENT_INVITE_UPDATED        = 0x0000200;
    public static final int EVENT_WIZARD_CANCELLED      = 0x0000400;
    
    // Send wizard flags, passed to 'sendTicket' or 'modify'.  One or more of:
    //
    //     LC.SEND_WIZARD_INVITES_EDITABLE|READONLY|DELETEONLY
    //     LC.SEND_WIZARD_MESSAGE_EDITABLE|READONLY|DELETEONLY|HIDDEN
    //     LC.SEND_WIZARD_DESTINATION_EDITABLE|READONLY|DELETEONLY|HIDDEN
    //     LC.SEND_WIZARD_TIME_EDITABLE|READONLY
    //     LC.SEND_WIZARD_PROFILE_EDITABLE|READONLY
    public static final int SEND_WIZARD_INVITES_EDITABLE       = 0;
    /**
     * Each wizard element owns its own bit range (invites bits 0-1, message 4-6, destination 8-10,
     * time 12, profile 16), so one option per element can be ORed into a single flags value.
     * EDITABLE is 0 and means no bit of that range is set. For example,
     * MESSAGE_HIDDEN|TIME_READONLY is 0x40|0x1000 = 0x1040, which leaves invites, destination and
     * profile editable.
     */
    public static final int SEND_WIZARD_INVITES_READONLY       = (1 << 0);   // no edit
    public static final int SEND_WIZARD_INVITES_DELETEONLY     = (1 << 1);   // delete only
    
    public static final int SEND_WIZARD_MESSAGE_EDITABLE       = 0;
    public static final int SEND_WIZARD_MESSAGE_READONLY       = (1 << 4);   // no edit
    public static final int SEND_WIZARD_MESSAGE_DELETEONLY     = (1 << 5);   // delete only
    public static final int SEND_WIZARD_MESSAGE_HIDDEN         = (1 << 6);   // hidden
    
    public static final int SEND_WIZARD_DESTINATION_EDITABLE   = 0;
    public static final int SEND_WIZARD_DESTINATION_READONLY   = (1 << 8);   // no edit
    public static final int SEND_WIZARD_DESTINATION_DELETEONLY = (1 << 9);   // delete only
    public static final int SEND_WIZARD_DESTINATION_HIDDEN     = (1 << 10);  // hidden
    
    public static final int SEND_WIZARD_TIME_EDITABLE          = 0;
    public static final int SEND_WIZARD_TIME_READONLY          = (1 << 12);  // no edit
    
    public static final int SEND_WIZARD_PROFILE_EDITABLE       = 0;
    public static final int SEND_WIZARD_PROFILE_READONLY       = (1 << 16);  // no edit
    
    // GBrirotoLite.isAvatarSet results.
    public static final int PROFILE_AVATAR_NOT_DETERMINED      = -1;
    /**
     * None of the three results is 0 and NOT_DETERMINED is negative, so the value cannot be read
     * as a boolean flag.
     */
    public static final int PROFILE_AVATAR_NOT_SET             =  1;
    public static final int PROFILE_AVATAR_SET                 =  2;
    
    // GBrirotoLite error types.
    public static final int AUTH_ERROR_ACCOUNT_CREATE_FAILED   = 1;
    public static final int AUTH_ERROR_LOGIN_FAILED            = 2;
    
    // GInviteLite delivery network types.
    public static final int INVITE_TYPE_EMAIL                  = 2;
    /**
     * These types are plain values, not bits: 2, 3 and 6 all share bit 1, so compare them with ==
     * instead of masking.
     */
    public static final int INVITE_TYPE_SMS                    = 3;
    public static final int INVITE_TYPE_LINK                   = 6;
}
