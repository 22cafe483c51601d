package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

/**
 * <p>This utility class provides methods to produce simple string URL's for use with HTML pages.</p>
 */
public class InviteUrlBuilder
{
    /**
     * Builds a Briroto invite URL for a given {@link Ticket}.
     *
     * @param ticket {@link Ticket} object
     * @param log name of the application sending this invite, optional
     *
     * @return invite URL for a given {@link Ticket}
     */
    public static String buildInviteUrl(Ticket ticket, String log)
    {
        // Uses a fixed referrer that ends in "?", so the "src=" parameter follows it directly.
        return buildInviteUrlWithSource(ticket, Helpers.staticString("briroto3:?"), log);
    }

    /**
     * Builds a Briroto invite URL for a given {@link Ticket}.
     *
     * @param ticket {@link Ticket} object
     * @param referrer URL/deep link used as referrer, optional
     * @param source name of the application sending this invite, optional
     *
     * @return invite URL for a given {@link Ticket}
     */
    public static String buildInviteUrlWithSource(Ticket ticket, String referrer, String source)
    {
        StringBuilder urlBuilder = new StringBuilder(1024);
        if (Helpers.isEmpty(referrer) == false)
        {
            urlBuilder.append(referrer);
        }
        // Add source.
        if (Helpers.isEmpty(source) == false)
        {
            // "src=" is added without a leading separator, so it depends on the referrer ending in
            // "?". Later parameters all begin with "&".
            urlBuilder.append("src=");
            urlBuilder.append(Helpers.urlEncode(source));
        }
        // Add invites, if there are any.
        String recipients = buildRecipients(ticket, false);
        if (Helpers.isEmpty(recipients) == false)
        {
            urlBuilder.append("&recipients=");
            urlBuilder.append(Helpers.urlEncode(recipients));
        }
        // Add duration, if there is one.
        int duration = ticket.getDuration();
        // Durations of zero or less are left out.
        if (duration > 0)
        {
            urlBuilder.append("&duration=");
            urlBuilder.append(duration);
        }
        // Add message, if there is one.
        String message = ticket.getMessage();
        if (Helpers.isEmpty(message) == false)
        {
            urlBuilder.append("&message=");
            urlBuilder.append(Helpers.urlEncode(message));
        }
        // Add destination, if there is one.
        GPlace destination = ticket.getDestination();
        if ((null != destination) && (destination.hasLocation() == true))
        {
            urlBuilder.append("&destination=");
            urlBuilder.append(Helpers.urlEncode(encodePlace(destination)));
        }
        return urlBuilder.toString();
    }

    /**
     * Builds a Briroto URL with an embedded Briroto call.
     *
     * @param session session
     * @param url URL to use for building Briroto call
     * @param ticket {@link Ticket} object
     * @param event event ID to send with Briroto call
     * @param context custom context string to send with Briroto call
     *
     * @return URL with an embedded Briroto call
     */
    public static String buildBrirotoUrl(Session session, String url, Ticket ticket, String event, String context)
    {
        if ((Helpers.isEmpty(url) == true) || (null == ticket))
        {
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder(2048);
        urlBuilder.append(url);
        // The Briroto parameters start with '&' when the URL already has a '?' or '#', and with
        // '?' otherwise.
        n_appendBrirotoParams(session, urlBuilder, true, hasQueryOrFragment(url, url.length()) ? '&' : '?', ticket, event, context);
        return urlBuilder.toString();
    }

    /**
     * Builds a Briroto URL arguments for a given {@link Ticket}.
     *
     * @param session session
     * @param includeSeparator true to use separator to start Briroto parameters, false otherwise
     * @param separator separator to use to start Briroto parameters
     * @param ticket {@link Ticket} object
     * @param event event ID to send with Briroto call
     * @param context custom context string to send with Briroto call
     *
     * @return Briroto URL arguments for a given {@link Ticket}
     */
    public static String buildBrirotoParams(Session session, boolean includeSeparator, char separator, Ticket ticket, String event, String context)
    {
        StringBuilder urlBuilder = new StringBuilder(2048);
        n_appendBrirotoParams(session, urlBuilder, includeSeparator, separator, ticket, event, context);
        return urlBuilder.toString();
    }

    //! Helper functions.
    /**
     * Check if a URL specifies a query or fragment.
     *
     * @param url URL to check
     * @param end index to use for the ending search marker
     *
     * @return true if a URL specifies a query or fragment, false otherwise
     */
    public static boolean hasQueryOrFragment(String url, int end)
    {
        // Check if URL has query parameters.
        int n = url.indexOf('?');
        if ((-1 != n) && (n < end))
        {
            return true;
        }
        // Check if URL has fragment.
        n = url.indexOf('#');
        if ((-1 != n) && (n < end))
        {
            return true;
        }
        // No query / fragment.
        return false;
    }

    /**
     * Appends Briroto parameter string to an existing URL.
     *
     * @param session session
     * @param urlBuilder URL to modify by adding Briroto parameters to
     * @param includeSeparator true to use separator to start Briroto parameters, false otherwise
     * @param separator separator to use to start Briroto parameters
     * @param ticket {@link Ticket} object
     * @param event event ID to send with Briroto call
     * @param context custom context string to send with Briroto call
     */
    public static void n_appendBrirotoParams(Session session, StringBuilder urlBuilder, boolean includeSeparator, char separator, Ticket ticket, String event, String context)
    {
        if (includeSeparator == true)
        {
            // Save passed in start of parameter argument.
            urlBuilder.append(separator);
        }
        // Add duration.
        urlBuilder.append("gly_duration=");
        urlBuilder.append(ticket.getDuration());
        // Add remaining time.
        urlBuilder.append("&gly_remaining=");
        urlBuilder.append(getRemainingTime(session, ticket));
        // Add invites, if there are any.
        String recipients = buildRecipients(ticket, true);
        if (Helpers.isEmpty(recipients) == false)
        {
            urlBuilder.append("&gly_recipients=");
            urlBuilder.append(Helpers.urlEncode(recipients));
        }
        // Add message, if there is one.
        String message = ticket.getMessage();
        if (Helpers.isEmpty(message) == false)
        {
            urlBuilder.append("&gly_message=");
            urlBuilder.append(Helpers.urlEncode(message));
        }
        // Add destination, if there is one.
        GPlace destination = ticket.getDestination();
        if ((null != destination) && (destination.hasLocation() == true))
        {
            urlBuilder.append("&gly_destination=");
            urlBuilder.append(Helpers.urlEncode(encodePlace(destination)));
        }
        // Add event ID.
        if (Helpers.isEmpty(event) == false)
        {
            urlBuilder.append("&gly_event=");
            urlBuilder.append(Helpers.urlEncode(event));
        }
        // Add context.
        if (Helpers.isEmpty(context) == false)
        {
            urlBuilder.append("&gly_context=");
            urlBuilder.append(Helpers.urlEncode(context));
        }
    }

    private static long getRemainingTime(Session session, Ticket ticket)
    {
        long remaining = (ticket.getExpireTime() - session.getTime());
        // Clamped at zero, so an expired ticket gives 0 rather than a negative value. For example,
        // expiry 1000 at time 1500 gives 0.
        return Math.max(0L, remaining);
    }

    /**
     * Returns null for unknown types, or for types 1, 2, 3, 8 and 7 when the address is empty.
     * Those invites are dropped from the recipient list.
     */
    private static GValue buildPlaceInfo(Invite2 invite, boolean includeUrl)
    {
        // Object value.
        GValue placeInfo = GFactory.createIntValue(2);
        int type = invite.getType();
        String name = invite.getName();
        String address = invite.getAddress();
        // Add info based on specific invite type.
        switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 8:
                if (Helpers.isEmpty(address) == true)
                {
                    return null;
                }
                placeInfo.put(Helpers.staticString("address"), address);
                if (Helpers.isEmpty(name) == false)
                {
                    placeInfo.put(Helpers.staticString("name"), name);
                }
                break;
            case 4:
            case 5:
            case 9:
            case 10:
                // Only the type is added.
                break;
            case 6:
                if (Helpers.isEmpty(name) == false)
                {
                    placeInfo.put(Helpers.staticString("name"), name);
                }
                if (Helpers.isEmpty(address) == false)
                {
                    placeInfo.put(Helpers.staticString("address"), address);
                }
                break;
            case 7:
                if (Helpers.isEmpty(address) == true)
                {
                    return null;
                }
                // Prefix marks whether the invite is visible.
                String oid = (invite.isVisible() ? "#" : "!") + address;
                placeInfo.put(Helpers.staticString("address"), oid);
                if (Helpers.isEmpty(name) == false)
                {
                    placeInfo.put(Helpers.staticString("name"), name);
                }
                break;
            case 11:
                String subtype = invite.getTitle();
                if (Helpers.isEmpty(subtype) == false)
                {
                    placeInfo.put(Helpers.staticString("subtype"), subtype);
                }
                if (Helpers.isEmpty(name) == false)
                {
                    placeInfo.put(Helpers.staticString("name"), name);
                }
                if (Helpers.isEmpty(address) == false)
                {
                    placeInfo.put(Helpers.staticString("address"), address);
                }
                break;
            default:
                return null;
        }
        // Add type.
        placeInfo.put(Helpers.staticString("type"), ShareTarget.getTypeName(type));
        // Add brand name.
        String brand = invite.getNote();
        if (Helpers.isEmpty(brand) == false)
        {
            placeInfo.put(Helpers.staticString("brand"), brand);
        }
        // Add invite URL.
        if (includeUrl == true)
        {
            String inviteUrl = invite.getUrl();
            if (Helpers.isEmpty(inviteUrl) == false)
            {
                placeInfo.put(Helpers.staticString("url"), inviteUrl);
            }
        }
        return placeInfo;
    }

    private static String buildRecipients(Ticket ticket, boolean includeUrl)
    {
        GArray<Invite2> invites = ticket.getInvites();
        int count = invites.length();
        // Check if ticket has any invites.
        if (0 == count)
        {
            // No invites gives null, not an empty array, so callers leave out the recipients
            // parameter.
            return null;
        }
        // Add each invite as an object to an array value.
        GValue recipients = GFactory.createIntValue(1);
        for (int i = 0; i < count; ++i)
        {
            GValue placeInfo = buildPlaceInfo(invites.at(i), includeUrl);
            if (null != placeInfo)
            {
                recipients.addObject(placeInfo);
            }
        }
        // Return JSON string.
        return JsonUtils.toJsonString(recipients);
    }

    private static String encodePlace(GPlace place)
    {
        // Object value.
        GValue placeInfo = GFactory.createIntValue(2);
        // Add name, if there is one.
        String name = place.getName();
        if (Helpers.isEmpty(name) == false)
        {
            placeInfo.put(Helpers.staticString("name"), name);
        }
        // Add location.
        placeInfo.put(Helpers.staticString("latitude"), place.getLatitude());
        placeInfo.put(Helpers.staticString("longitude"), place.getLongitude());
        // Return JSON string.
        return JsonUtils.toJsonString(placeInfo);
    }
}
