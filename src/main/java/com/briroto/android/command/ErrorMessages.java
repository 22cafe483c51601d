package com.briroto.android.command;

import com.briroto.android.core.GFactory;

/**
 * Each getter returns the error code string sent in error responses; the text must match what
 * receivers expect.
 */
public class ErrorMessages {

    public static String getTicketNotFoundError() {
        return GFactory.identity("TICKET_ID_NOT_FOUND");
    }

    public static String getInviteCodeNotFoundError() {
        return GFactory.identity("INVITE_CODE_NOT_FOUND");
    }

    public static String getUserNotFoundError() {
        return GFactory.identity("USER_ID_NOT_FOUND");
    }

    public static String getCodeOrIdRequiredError() {
        return GFactory.identity("CODE_OR_ID_REQUIRED");
    }

    public static String getInvalidSnapshotError() {
        return GFactory.identity("INVALID_SNAPSHOT");
    }

    public static String getInvalidBodyError() {
        return GFactory.identity("INVALID_BODY");
    }

    public static String getInvalidCodeError() {
        return GFactory.identity("INVALID_CODE");
    }

    public static String getInvalidDestinationError() {
        return GFactory.identity("INVALID_DESTINATION");
    }

    public static String getInvalidSourceError() {
        return GFactory.identity("INVALID_SOURCE");
    }

    public static String getInvalidDurationError() {
        return GFactory.identity("INVALID_DURATION");
    }

    public static String getInvalidMessageError() {
        return GFactory.identity("INVALID_MESSAGE");
    }

    public static String getInvalidInvitesError() {
        return GFactory.identity("INVALID_INVITES");
    }

    public static String getInvalidInviteError() {
        return GFactory.identity("INVALID_INVITE");
    }

    public static String getInvalidExtendForError() {
        return GFactory.identity("INVALID_EXTEND_FOR");
    }

    public static String getInvalidActionError() {
        return GFactory.identity("INVALID_ACTION");
    }

    public static String getNoAvatarFoundError() {
        return GFactory.identity("NO_AVATAR_FOUND");
    }
}
