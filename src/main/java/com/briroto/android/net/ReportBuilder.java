/*
 * Builds plain-text strings that describe this app and device: a URL query string of app, version,
 * OS, device, timezone and locale fields; an underscore-separated log file name; a multi-line
 * diagnostic report; and a per-platform summary of session, account, timing and ticket state. Each
 * method appends into its own StringBuilder and returns the text without sending or storing it.
 * The report and log-name methods read the static fields below, so callers must set those first.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.AppInfo;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.json.JsonUtils;

import java.util.Enumeration;

class ReportBuilder
{
    /**
     * Shared state read by the builders: buildReportText uses context, applicationKey and baseUrl,
     * and buildLogFileName uses deviceId. context must be non-null before buildReportText runs,
     * because it is dereferenced there. A null applicationKey or baseUrl is treated as empty, and
     * a null deviceId is replaced by a placeholder.
     */
    public static PlatformContext context;
    public static String applicationKey;
    public static String baseUrl;
    public static String deviceId;

    /**
     * Produces key=value pairs joined by '&' with no leading '?', so the caller decides how to
     * attach them. Only the app label and the device name are URL-encoded; the other values are
     * appended exactly as returned.
     */
    public static String buildRequestParams(final PlatformContext context)
    {
        StringBuilder builder = new StringBuilder(512);

        // app name
        builder.append("app=");
        builder.append(Helpers.urlEncode(DeviceInfo.getAppLabel(context.getContext())));

        // app version
        builder.append("&ver=");
        builder.append(DeviceInfo.getVersionName(context.getContext()));

        // API Version
        builder.append("&api=");
        builder.append(AppConstants.API_MAJOR);
        builder.append('.');
        builder.append(AppConstants.API_MINOR);
        builder.append('.');
        builder.append(AppConstants.API_PATCH);

        // Platform
        builder.append("&os=");
        builder.append(DeviceInfo.getPlatform());

        // Platform Version
        builder.append("&osver=");
        builder.append(DeviceInfo.getOsVersion());

        // Device Name
        builder.append("&device=");
        builder.append(Helpers.urlEncode(DeviceInfo.getDeviceName()));

        // Build Name
        builder.append("&build=");
        builder.append(AppConstants.buildName);

        // Timezone Offset
        builder.append("&tz=");
        // The offset is divided by 60 twice, so it is treated as seconds. Hours and minutes are
        // absolute values and the sign comes from offset itself, so -1800 still prints "-00:30"
        // even though hrs is 0. Example: -19800 gives minutes -330, hrs 5, mins 30, written
        // "-05:30"; 3600 gives "01:00" with no plus sign. Both parts are zero-padded to two
        // digits.
        long offset = DeviceInfo.getTimezoneOffset();
        long minutes = offset / 60;
        long hrs = Math.abs(minutes / 60);
        long mins = Math.abs(minutes % 60);
        if (offset < 0)
        {
            builder.append('-');
        }
        if (hrs < 10)
        {
            builder.append('0');
        }
        builder.append(hrs);
        builder.append(':');
        if (mins < 10)
        {
            builder.append('0');
        }
        builder.append(mins);

        // Language
        builder.append("&locale=");
        builder.append(DeviceInfo.getLanguage());

        // Regional Settings
        builder.append("&region=");
        builder.append(DeviceInfo.getLocaleName());
        return builder.toString();
    }

    /**
     * Joins timestamp, random hex nonce, device id, build name, version, release marker, language,
     * OS version, brand and model with underscores. The version is written as major.minor_patch,
     * for example 2.16_81, unlike the dotted form used elsewhere. The "_R_" or "_D_" marker
     * supplies its own underscores on both sides, so no separate '_' follows the patch number.
     */
    public static String buildLogFileName(final PlatformContext context, long time, boolean release)
    {
        StringBuilder builder = new StringBuilder(256);

        // timestamp
        String dtStr = DeviceInfo.formatTimestamp(time);
        builder.append(dtStr);
        builder.append('_');

        // nonce
        String nonce = DeviceInfo.randomHex();
        builder.append(nonce);
        builder.append('_');

        // device id
        builder.append((deviceId == null) ? Helpers.textOf("unknown-device-id") : deviceId);
        builder.append('_');

        // build
        builder.append(AppConstants.buildName);
        builder.append('_');

        // API version
        builder.append(AppConstants.API_MAJOR);
        builder.append('.');
        builder.append(AppConstants.API_MINOR);
        builder.append('_');
        builder.append(AppConstants.API_PATCH);

        // Release or Debug
        builder.append((release) ? "_R_" : "_D_");

        // Language
        builder.append(DeviceInfo.getLanguage());
        builder.append('_');

        // OS Version
        builder.append(DeviceInfo.getOsVersion());
        builder.append('_');

        // Brand
        builder.append(DeviceInfo.getBrand());
        builder.append('_');

        // Model
        builder.append(DeviceInfo.getModel());
        return builder.toString();
    }

    /**
     * Writes a Properties block of aligned label/value lines, then app details from AppInfo, then
     * optional Runtime and Error Details sections. Each of these sections appears only when its
     * text is not blank.
     */
    public static String buildReportText(String reportTitle, long now, String runtime, String error)
    {
        StringBuilder builder = new StringBuilder(10240);
        // The report shows a six-character prefix of the application key, taken from an empty
        // string when the key is null, and "..." is always appended after it.
        String appKeyShort = Helpers.substring(Helpers.nullToEmpty(applicationKey), 0, 6);

        // properties
        builder.append("Properties:");
        builder.append("\nReport Name:       ");
        builder.append(reportTitle);
        builder.append("\nBase Url:          ");
        builder.append(Helpers.nullToEmpty(baseUrl));
        builder.append("\nApplication Key:   ");
        builder.append(appKeyShort);
        builder.append("...");
        builder.append("\nApi Version:       ");
        builder.append(AppConstants.API_MAJOR);
        builder.append('.');
        builder.append(AppConstants.API_MINOR);
        builder.append('.');
        builder.append(AppConstants.API_PATCH);
        builder.append("\nApi Version Full:  ");
        builder.append(AppConstants.API_MAJOR);
        builder.append('.');
        builder.append(AppConstants.API_MINOR);
        builder.append('.');
        builder.append(AppConstants.API_PATCH);
        builder.append('.');
        builder.append(AppConstants.API_VERSION_PART_4);
        builder.append('.');
        builder.append(AppConstants.API_VERSION_PART_5);
        builder.append('.');
        builder.append(AppConstants.API_VERSION_PART_6);
        builder.append("\nApp Build Name:    ");
        builder.append(AppConstants.buildName);
        // Appends more app details into the same builder. This call uses the static context, which
        // must already be set.
        AppInfo.appendInfo(context.getContext(), builder);

        if (!Helpers.isBlank(runtime))
        {
            builder.append("\n\nRuntime:");
            builder.append(runtime);
        }
        if (!Helpers.isBlank(error))
        {
            builder.append("\n\nError Details:");
            builder.append(error);
        }
        return builder.toString();
    }

    /**
     * Returns a single "No platforms found" line for a null or empty list, and otherwise a group
     * of lines for each platform. Every line starts with a newline, so the result begins with one.
     */
    public static String describePlatforms(GVector<AppContext> platforms, boolean tickets)
    {
        // Check for early out if there are no platforms active.
        if ((platforms == null) || (platforms.size() == 0))
        {
            return Helpers.textOf("\nNo platforms found");
        }

        // Get possible invite description from the first invite listed in the ticket.
        long now = Clock.getTime();
        StringBuilder builder = new StringBuilder(10240);
        Invite2 invite;
        String description;
        AppContext platform;
        TicketSession session;
        GValue accts;
        GValue accounts;
        GValue account;
        GArray invites;
        GArray allTickets;
        Enumeration e;
        Ticket sticket;
        String key;
        int count = platforms.size();
        int num;
        int limit;
        for (int ii = 0; ii < count; ++ii)
        {
            platform = platforms.elementAt(ii);
            // A platform that is not started gets a one-line note and no session, timing or ticket
            // details.
            if (platform.isStarted() == false)
            {
                builder.append("\nNot started platform found");
                continue;
            }
            session = platform.getTicketSession();

            // session info
            builder.append("\nConfig:            ");
            builder.append(JsonUtils.toJsonString(session.getStore()));
            builder.append("\nDevice Id:         ");
            builder.append(Helpers.nullToEmpty(session.getDeviceId()));
            accounts = session.getAccounts();
            // Accounts are summarised as a new map from each key to that account's "un" string.
            // Keys whose account object is null are left out, and the Accounts line is skipped
            // entirely when the account map is null or empty.
            if (accounts != null && 0 != accounts.size())
            {
                accts = new DataNode(2);
                e = accounts.getKeys();
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    account = accounts.getObject(key);
                    if (account == null) {
                        continue;
                    }
                    accts.put(key, account.getString(Helpers.textOf("un")));
                }
                builder.append("\nAccounts:          ");
                builder.append(JsonUtils.toJsonString(accts));
            }

            // Time source info
            TimeSource source = platform.getTimeSource();
            // Lifetime and State Duration are whole seconds, truncated by integer division. For
            // example, 125500 ms since the start prints 125.
            if (source != null)
            {
                builder.append("\nLifetime:          ");
                builder.append((now - source.getStartTime()) / 1000);
                builder.append("\nSwitches:          ");
                builder.append(source.getSwitchCount());
                builder.append("\nState:             ");
                builder.append(platform.isActive() ? "active" : "passive");
                builder.append("\nState Duration:    ");
                builder.append((now - source.getStateStartTime()) / 1000);
            }

            // tickets
            if (tickets)
            {
                // Tickets are listed only when the tickets flag is set and the platform's history
                // manager returns a non-null, non-empty array.
                TicketManager ticketManager = platform.getHistoryManager();
                if (ticketManager != null)
                {
                    allTickets = ticketManager.getTickets();
                    if (allTickets != null)
                    {
                        num = allTickets.length();
                        if (0 != num)
                        {
                            builder.append("\nTickets Count:     ");
                            builder.append(num);
                            builder.append("\nTickets:          ");
                            // The limit caps how many tickets are examined, not how many subtitles
                            // are written. A ticket with no invites, a null first invite or a
                            // blank subtitle is skipped without a replacement, so fewer than three
                            // subtitles, or none, may follow the count.
                            limit = Math.min(num, 3);  // list first 3 tickets only
                            for (int jj = 0; jj < limit; ++jj)
                            {
                                sticket = (Ticket)allTickets.at(jj);
                                if ((sticket == null) ||
                                        (invites = sticket.getInvites()) == null ||
                                        (0 == invites.length()))
                                {
                                    continue;
                                }
                                // Only the first invite of each ticket supplies the description.
                                invite = (Invite2)invites.at(0);
                                if (invite == null)
                                {
                                    continue;
                                }

                                // No subtitle present, skip
                                description = invite.getSubtitle();
                                if (Helpers.isBlank(description))
                                {
                                    continue;
                                }
                                // Each subtitle is preceded by a space, so all of them run
                                // together on the Tickets line.
                                builder.append(' ');
                                builder.append(description);
                            }
                        }
                    }
                }
            }
        }
        return builder.toString();
    }
}
