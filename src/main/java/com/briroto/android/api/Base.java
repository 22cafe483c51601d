package com.briroto.android.api;

/**
 * Key and value names shared by the visibility and linked-account data.
 */
public class Base
{
    /** Key of the visibility location setting; SetVisibilityRequest sends it as "location". */
    public static String getVisibilityTypeKey() { return "location"; }

    /** Key of the visibility context setting; SetVisibilityRequest sends it as "context". */
    public static String getVisibilityContextKey() { return "context"; }

    /** Location value that shows a ticket to all. */
    public static String getVisibleValue() { return "all"; }

    /** Location value that hides a ticket. */
    public static String getHiddenValue() { return "none"; }

    /** Name of the state entry kept under a linked account type. */
    public static String getAccountStateKey() { return "state"; }

    public static String facebookAccountType() { return "facebook"; }

    public static String getTwitterAccountType() { return "twitter"; }

    public static String evernoteAccountType() { return "evernote"; }

    public static String tokenAccountType() { return "token"; }

    public static String oauthAccountType() { return "oauth"; }
}
