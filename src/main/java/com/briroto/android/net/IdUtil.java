package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

/**
 * Invite codes and the ids they carry. A code is a number written in base 32 with the digits
 * "0123456789ABCDEFGHJKMNPQRSTVWXYZ", read without regard to case, '-' allowed between digits
 * ("abcd-1234" and "ABCD1234" are the same code); its canonical form is upper case without
 * dashes. A code has 4 to 12 digits and is not zero. Its low 31 bits are the ticket id (a
 * positive int); the bits above tell the invites of one ticket apart. Codes also come inside
 * invite URLs, as the last path segment ("https://share.example/ABCD-1234?src=app").
 */
public class IdUtil
{
    private static final String DIGITS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    /** Canonical form of a bare code, or null if the text is not one. */
    public static String normalize(String code)
    {
        if (Helpers.isEmpty(code)) {
            return null;
        }
        code = code.trim();
        int len = code.length();
        StringBuilder sb = new StringBuilder(len);
        boolean nonZero = false;
        for (int i = 0; i < len; i++) {
            char ch = Character.toUpperCase(code.charAt(i));
            if ('-' == ch) {
                // Dashes only separate digits.
                if ((0 == i) || (len - 1 == i) || ('-' == code.charAt(i - 1))) {
                    return null;
                }
                continue;
            }
            if (DIGITS.indexOf(ch) < 0) {
                return null;
            }
            nonZero |= ('0' != ch);
            sb.append(ch);
        }
        return ((sb.length() >= 4) && (sb.length() <= 12) && nonZero) ? sb.toString() : null;
    }

    /** Code from a bare code or an invite URL (last path segment, or after "scheme:"), or null. */
    public static String extractCode(String text)
    {
        if (Helpers.isEmpty(text)) {
            return null;
        }
        String s = text.trim();
        int end = s.length();
        int q = s.indexOf('?');
        int h = s.indexOf('#');
        if ((q >= 0) && (q < end)) {
            end = q;
        }
        if ((h >= 0) && (h < end)) {
            end = h;
        }
        while ((end > 0) && ('/' == s.charAt(end - 1))) {
            end--;
        }
        int start = Math.max(s.lastIndexOf('/', end - 1), s.lastIndexOf(':', end - 1)) + 1;
        // A host alone ("share.example") holds no code.
        if ((start > 0) && (s.lastIndexOf("//", start) == start - 2)) {
            return null;
        }
        return normalize(Helpers.substring(s, start, end));
    }

    /** Code from a stored or server id that may come as an invite URL. */
    public static String stripId(String id)
    {
        return extractCode(id);
    }

    /** Code from a member's invite (its URL or code). */
    public static String extractId(String invite)
    {
        return extractCode(invite);
    }

    /** Code from a value found in an invite URL (its path or a bare token), or null. */
    public static String toInviteCode(String name)
    {
        return extractCode(name);
    }

    /**
     * Code from a message: the message itself when it is a code or an invite URL, else the first
     * invite URL in its text. Null if there is none.
     */
    public static String extractInviteCode(String message)
    {
        String code = extractCode(message);
        if ((null != code) || Helpers.isEmpty(message)) {
            return code;
        }
        int len = message.length();
        int start = 0;
        while (start < len) {
            while ((start < len) && (message.charAt(start) <= ' ')) {
                start++;
            }
            int end = start;
            while ((end < len) && (message.charAt(end) > ' ')) {
                end++;
            }
            // Only words that are links count; plain words could read as codes.
            String word = Helpers.substring(message, start, end);
            if (word.indexOf('/') > 0) {
                code = extractCode(word);
                if (null != code) {
                    return code;
                }
            }
            start = end;
        }
        return null;
    }

    /** Number held by a code or an invite URL; 0 if there is none. */
    public static long parseId(String id)
    {
        String code = extractCode(id);
        if (null == code) {
            return 0;
        }
        long value = 0;
        int len = code.length();
        for (int i = 0; i < len; i++) {
            value = (value << 5) | DIGITS.indexOf(code.charAt(i));
        }
        return value;
    }

    /** Local id of an invite from the server's id for it; 0 if it holds no code. */
    public static long toLongId(String serverId)
    {
        return parseId(serverId);
    }

    /** Ticket id carried by an invite's number: its low 31 bits. */
    public static int toTicketId(long id)
    {
        return (int)(id & 0x7fffffffL);
    }

    /**
     * Ticket's code (canonical, as a ticket keeps it) from a key that holds an invite code or URL;
     * null if the key holds none.
     */
    public static String extractTicketId(String key)
    {
        long ticketId = toTicketId(parseId(key));
        if (0 == ticketId) {
            return null;
        }
        StringBuilder sb = new StringBuilder(12);
        while (0 != ticketId) {
            sb.insert(0, DIGITS.charAt((int)(ticketId & 31)));
            ticketId >>>= 5;
        }
        // Codes have at least four digits.
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
