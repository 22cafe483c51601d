package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

/**
 * Parse external invite URL into usable Briroto parameters.
 */
public class InviteUrlParser extends UrlParserBase
{
    /**
     * Values below stay null until the matching URL parameter is seen; the getters return them as
     * stored.
     */
    private String server;
    private String screen;
    private String source;
    private String viewer;
    private String logLevel;
    private String returnUrl;
    private String returnCancelUrl;
    private String callbackPackage;
    private String callbackAction;
    private String launchMode;
    private String context;
    private String path;

    private GVector<String> inviteCodes;
    private GVector<String> groups;

    private String initialNickname;
    private String initialAvatar;

    private GPlace destination;

    private GVector<Invite2> recipients;

    private long flags;

    public InviteUrlParser()
    {
        // -1 means no duration was given; build() only applies a duration of zero or more.
        duration = -1;
        flags = 0;
    }

    /**
     * Parse out URL segments using given list of sub-strings.
     *
     * @param url URL to parse
     * @param segments Array of segments to process
     * @param postcheck True to stop each segment at the first whitespace character
     * @return True if any value from the URL was used
     */
    public boolean parseSegments(String url, GArray<String> segments, boolean postcheck)
    {
        // Validate
        if (Helpers.isEmpty(url)) {
            // An empty or null URL uses nothing, so the result is false.
            return false;
        }

        // Grab length
        int len = url.length();

        // Use the original URL if lowercasing changed its length
        String mod = url.toLowerCase();
        // Offsets found in mod are used to cut substrings from url. If lowercasing changed the
        // length, those offsets would no longer line up, so matching falls back to the original
        // case.
        if (mod.length() != len) {
            mod = url;
        }

        // Iterate over URL and run each segment
        boolean ignored = false;
        int segLen = segments.length();
        int start = 0, end, i, segStart;
        String key;
        char ch;
        // chars has the same length as url, because mod is either url itself or a lowercased copy
        // of the same length.
        char[] chars = mod.toCharArray();
        while (start < len) {
            int index = -1;
            String segKey = null;

            // Keep looking for next segment
            for (i = 0; i < segLen; i++) {
                key = segments.at(i);
                // Keys are tried in list order, and the first key found anywhere after start wins,
                // even if another key occurs earlier in the URL.
                index = mod.indexOf(key, start);
                if (index >= 0) {
                    start = index + key.length();
                    segKey = key;
                    break;
                }
            }
            // No key occurs after start, so the rest of the URL is not parsed.
            if (i >= segLen) {
                break;
            }

            // Check for a server segment
            if (segKey.endsWith("/")) {
                segStart = -1;
                for (i = start - 2; i >= 0; i--) {
                    ch = chars[i];
                    if ('/' == ch) {
                        segStart = i;
                        break;
                    }
                    if (ch <= ' ') {
                        break;
                    }
                }
                if (-1 != segStart) {
                    setServer(Helpers.substring(url, segStart + 1, start - 1));
                }
            }

            // Strip any extra slashes
            while ((start < len) && ('/' == chars[start])) {
                start++;
            }
            end = start;

            // Check if we need to stop at space character
            if (postcheck) {
                while ((end < len) && (chars[end] > ' ')) {
                    end++;
                }
            } else {
                end = len;
                while ((end > start) && (chars[end - 1] <= ' ')) {
                    end--;
                }
            }

            // Parse the segment contents
            if (end > start) {
                // Despite its name, ignored collects whether any parameter was used.
                ignored |= parseQuery(Helpers.substring(url, start, end));
            }

            // Continue after this segment
            start = end;
        }

        // Done
        return ignored;
    }

    /**
     * Parse out a query string from arbitrary alias.
     *
     * @param url URL to parse
     * @return True if any value from the query was used
     */
    public boolean parseQuery(String url)
    {
        boolean ignored = false;
        String basic = url;

        // Look for additional parameters
        int question = basic.indexOf('?');
        // The text before "?" is kept as path and also offered as an invite code or group.
        if (question >= 0) {
            // Grab any extra data
            path = Helpers.left(basic, 0, question);
            basic = Helpers.substringFrom(basic, question + 1);

            // Add any extra stuff
            addInviteCode(path);
        }

        // Split to find out name/value pairs
        GVector<String> pairs = Helpers.split(basic, "&");
        int size = pairs.length();
        for (int i = 0; i < size; i++) {
            String pair = pairs.elementAt(i);
            int equal = pair.indexOf('=');
            if (equal < 0) {
                // A bare token with no "=" is treated as an invite code or a group name.
                ignored |= addInviteCode(Helpers.urlDecode(pair));
                continue;
            }

            // Only the value is URL-decoded; the name is matched as written.
            ignored |= parseIndexedPair(
                Helpers.substring(pair, 0, equal),
                Helpers.urlDecode(Helpers.substringFrom(pair, equal + 1))
            );
        }

        // Done
        return ignored;
    }

    /**
     * Add an invite key to the list.
     *
     * @param name Key to add.
     * @return True if the code was added
     */
    public boolean addInviteCode(String name)
    {
        // Empty names are rejected before charAt(0) is read.
        if (Helpers.isEmpty(name)) {
            return false;
        }

        // Add as a group if it looks like one
        if (ShareTarget.isPrefixChar(name.charAt(0))) {
            // A name starting with a share-target prefix goes to the group list. This returns true
            // even when the group was already present.
            addGroup(name);
            return true;
        }

        // Strip down our code
        String code = IdUtil.toInviteCode(name);
        // A name that does not reduce to an invite code is logged and counts as unused.
        if (null == code) {
            // Log
            DiagLog.log(4, "[UrlParser] Unknown value: [" + name + "]");

            return false;
        }

        // Log
        DiagLog.log(3, "[UrlParser] Invite code found: " + code);

        // Make sure list exists
        if (inviteCodes == null) {
            inviteCodes = new GVector<String>();
        }

        // First check to see if we have that key
        int length = inviteCodes.length();
        // Codes are de-duplicated without regard to case, and a repeat returns false.
        for (int i = 0; i < length; i++) {
            String current = inviteCodes.elementAt(i);
            if (current.equalsIgnoreCase(code)) {
                // Already in the list
                return false;
            }
        }

        // Success
        inviteCodes.addElement(code);
        return true;
    }

    /**
     * Parse out an index of a name/value pair.
     *
     * @param name Name of parameter
     * @param value Value for parameter
     * @return True if the parameter was handled
     */
    public boolean parseIndexedPair(String name, String value)
    {
        // Look for a number at end of first section
        char ch;
        // Scan back over trailing digits. For example, "rec_addr2" gives name "rec_addr" and index
        // 2.
        int i, off = name.length() - 1;
        char[] chars = name.toCharArray();
        for (i = off; i >= 0; i--) {
            ch = chars[i];
            if ((ch >= '0') && (ch <= '9')) {
                continue;
            }
            break;
        }

        // Check if we found a number at the end of a string
        if (i < off) {
            // A name made only of digits, such as "12", becomes an empty name with index 12.
            return applyParam(
                Helpers.substring(name, 0, i + 1),
                (int)Helpers.parseLong(Helpers.substringFrom(name, i + 1)),
                value
            );
        }

        // Defaults to an index of one
        return applyParam(name, 1, value);
    }

    /**
     * Apply a parameter to the invite parser.
     *
     * @param name Name of parameter
     * @param index Index of parameter
     * @param value Value for parameter
     * @return True if the parameter was handled
     */
    public boolean applyParam(String name, int index, String value)
    {
        // Look for specific parameters
        if (name.equalsIgnoreCase("initial_nickname")) {
            initialNickname = value;
        } else if (name.equalsIgnoreCase("initial_avatar")) {
            initialAvatar = value;
        } else if (name.equalsIgnoreCase("duration")) {
            // The value is stored as given. The dur_secs, dur_mins and dur_hrs variants scale
            // their values to milliseconds.
            duration = (int)Helpers.parseLong(value);
        } else if (name.equalsIgnoreCase("recipients")) {
            parseRecipients(value);
        } else if (name.equalsIgnoreCase("message")) {
            message = value;
        } else if (name.equalsIgnoreCase("destination")) {
            parseDestination(value);
        } else if (name.equalsIgnoreCase("source") || name.equalsIgnoreCase("src")) {
            // Save off source of URL request
            source = value;
        } else if (name.equalsIgnoreCase("flags")) {
            // Save off extra flags
            flags = Helpers.parseLong(value);
        } else if (name.equalsIgnoreCase("callback_package")) {
            // Save off callback package
            callbackPackage = value;
        } else if (name.equalsIgnoreCase("callback_action")) {
            // Save off callback action
            callbackAction = value;
        } else if (name.equalsIgnoreCase("ret_url")) {
            // Save off return URL
            returnUrl = value;
        } else if (name.equalsIgnoreCase("ret_cancel_url")) {
            // Save off return URL for cancel
            returnCancelUrl = value;
        } else if (name.equalsIgnoreCase("context")) {
            // Save context
            context = value;
        } else if (name.equalsIgnoreCase("launch_mode")) {
            // Save launch mode
            launchMode = value;
        } else if (name.equalsIgnoreCase("group")) {
            // Add as a group if it looks like one
            addGroup(value);
        } else if (name.equalsIgnoreCase("server")) {
            // Set server
            setServer(value);
        } else if (name.equalsIgnoreCase("codes")) {
            parseCodes(value);
        } else if (name.equalsIgnoreCase("viewer")) {
            viewer = value;
        } else if (name.equalsIgnoreCase("screen")) {
            screen = value;
        } else if (name.equalsIgnoreCase("log_level")) {
            // Save log level
            logLevel = value;
        } else if (applyRecipientParam(name, index, value)) {
            // Recipient or ticket detail was handled
        } else {
            // Log
            DiagLog.log(4, "[UrlParser] Unknown name/value pair: [" + name + "]=[" + value + "]");

            // An unknown pair is logged and reported as unused.
            return false;
        }

        // Parameter was handled
        return true;
    }

    private void setServer(String server)
    {
        if (server != null)
        {
            if (0 == server.indexOf("www.", 0))
                this.server = Helpers.substringFrom(server, 4);
            else
                this.server = server;
        }
    }

    /**
     * Parse a JSON string in to a list of Invites.
     *
     * @param json JSON string with list of Invites.
     */
    private void parseRecipients(String json)
    {
        // Validate
        if (Helpers.isEmpty(json)) {
            // An empty value leaves any earlier recipient list unchanged.
            return;
        }

        // Parse out array of data to put in our ticket
        GValue root = JsonUtils.fromJsonString(json);
        if (null == root) {
            return;
        }

        // Validate size of JSON (must be a non-empty array)
        int size = root.size();
        // A wrong shape or an empty list also leaves the earlier list unchanged.
        if ((1 != root.getType()) || (0 == size)) {
            return;
        }

        // Extract each invite record
        recipients = new GVector<Invite2>(size);
        for (int i = 0; i < size; ++i) {
            GValue val = root.getObjectAt(i);
            // Entries that are not objects are skipped.
            if (2 != val.getType()) {
                continue;
            }

            // Extract type if we have it
            String typeName = val.getString(Helpers.key("type"));
            // An entry without a type name is skipped.
            if (Helpers.isEmpty(typeName)) {
                continue;
            }

            // Extract values for each field
            int type = ShareTarget.typeFromName(typeName);
            String subType = val.getString(Helpers.key("subtype"));
            String name = val.getString(Helpers.key("name"));
            String address = val.getString(Helpers.key("address"));
            String brand = val.getString(Helpers.key("brand"));

            // Create invite and add to our set
            Invite2 invite = BrirotoFactory.createInvite(type, subType, name, address);
            if (null != invite) {
                // Also set create_only flag if included
                if (val.hasKey(Helpers.key("create_only"))) {
                    // create_only is set only when the key is present, so an absent key leaves the
                    // invite's own setting.
                    boolean createOnly = val.getBoolean(Helpers.key("create_only"));
                    ((TicketEntry)invite).setCreateOnly(createOnly);
                }
                // The brand is set even when the entry has no brand value.
                ((TicketEntry)invite).setBrand(brand);
                recipients.addElement(invite);
            }
        }
    }

    /**
     * Parse a JSON string into a place and try to set it on our Ticket.
     *
     * @param json JSON string with place details
     */
    private void parseDestination(String json)
    {
        // Validate
        if (Helpers.isEmpty(json)) {
            // An empty value leaves any earlier destination in place.
            return;
        }

        // Parse out destination details to put in our ticket
        GValue root = JsonUtils.fromJsonString(json);
        if (null == root) {
            return;
        }

        // Validate structure (must be an object)
        if (2 != root.getType()) {
            return;
        }

        // Set our destination out
        destination = BrirotoFactory.createPlace(
            root.getDouble(Helpers.key("latitude")),
            root.getDouble(Helpers.key("longitude")),
            root.getString(Helpers.key("name"))
        );
        // A place without a location is dropped, so a later build() adds no destination from it.
        if (!destination.hasLocation()) {
            destination = null;
        }
    }

    /**
     * Parse a JSON string into a list of invite codes and add to our list.
     *
     * @param json JSON string with list of codes
     */
    private void parseCodes(String json)
    {
        // Validate
        if (Helpers.isEmpty(json)) {
            return;
        }

        // Parse out array of data to put in our ticket
        GValue parsed = JsonUtils.fromJsonString(json);
        if (null == parsed) {
            return;
        }

        // Validate structure (must be an array)
        int size = parsed.size();
        if (1 != parsed.getType()) {
            return;
        }

        // Pull out each invite code
        for (int i = 0; i < size; ++i) {
            // Each code goes through addInviteCode, so group prefixes and de-duplication apply to
            // it.
            addInviteCode(parsed.getString(i));
        }
    }

    /**
     * Add a group name to the list.
     *
     * @param group Group name to add.
     */
    private void addGroup(String group)
    {
        // Make sure name is valid
        group = ShareTarget.normalizeAddress(group, true);
        // A name that does not normalize is dropped.
        if (null == group) {
            return;
        }

        // Make sure list exists
        if (groups == null) {
            groups = new GVector<String>();
        } else {
            // Skip groups that are already in the list
            int len = groups.size();
            // Groups are de-duplicated without regard to case.
            for (int i = 0; i < len; i++) {
                if (groups.elementAt(i).equalsIgnoreCase(group)) {
                    return;
                }
            }
        }

        // Add group name
        groups.addElement(group);
    }

    /**
     * Get parsed out invite codes or null if none were found.
     */
    public GArray<String> getInviteCodes()
    {
        return inviteCodes;
    }

    /**
     * Get parsed out groups or null if none were found.
     */
    public GArray<String> getGroups()
    {
        return groups;
    }

    /**
     * Get parsed out screen or null if none was found.
     */
    public String getScreen()
    {
        return screen;
    }

    /**
     * Get parsed out source of the url or null if none was found.
     */
    public String getSource()
    {
        return source;
    }

    /**
     * Get parsed out viewer from the url or null if none was found.
     */
    public String getViewer()
    {
        return viewer;
    }

    /**
     * Get parsed out log level from the url or null if none was found.
     */
    public String getLogLevel()
    {
        return logLevel;
    }

    /**
     * Get parsed out api server from the url or null if none was found.
     */
    public String getServer()
    {
        return server;
    }

    /**
     * Get parsed out initial nickname or null if none was found.
     */
    public String getInitialNickname()
    {
        return initialNickname;
    }

    /**
     * Get parsed out initial avatar or null if none was found.
     */
    public String getInitialAvatar()
    {
        return initialAvatar;
    }

    /**
     * Get Briroto invite or null if no invite related parameters were found.
     *
     * @return Briroto invite encapsulating details from URL
     */
    public Ticket build()
    {
        // If we already have an invite, just return it
        if (null != invite) {
            // Once a ticket exists it is returned as is, and parameters parsed after that are not
            // applied to it.
            return invite;
        }

        // Now see if we have a list of recipients
        if (recipients != null) {
            int size = recipients.size();

            // Create ticket if there is at least one recipient
            if ((size > 0) && (invite == null)) {
                // The ticket is created lazily, only when there is a detail to put on it.
                invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
            }

            // Add any recipients
            for (int i = 0; i < size; ++i) {
                Invite2 recipient = recipients.elementAt(i);
                invite.addInvite(recipient);
            }

            // Clear our list
            recipients = null;
        }

        // Next, see if a duration was specified
        if (duration >= 0) {
            if (invite == null) {
                invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
            }

            // Add a duration property to invite
            invite.modify(duration, null, null);
            // Each consumed value is reset so it cannot be applied twice.
            duration = -1;
        }

        // Next, see if a destination was specified
        if (null != destination) {
            if (invite == null) {
                invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
            }

            // Add a destination property to this invite
            invite.modify(-1, null, destination);
            destination = null;
        }

        // Next, see if a message was specified
        if (message != null) {
            if (invite == null) {
                invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
            }

            // Add a message property to invite
            invite.modify(-1, message, null);
            message = null;
        }

        // See if any pending operations need to be added
        flushPending();

        // Now, if we found a source, set it on Ticket
        if (invite != null) {
            if (!Helpers.isEmpty(source)) {
                invite.setNote(source);
            } else if (!Helpers.isEmpty(returnUrl)) {
                // Append url scheme to generic source
                int i = returnUrl.indexOf(':');
                String urlSource = Helpers.key("url_") +
                        ((-1 != i) ? Helpers.left(returnUrl, 0, i) : returnUrl);
                invite.setNote(urlSource);
            } else {
                invite.setNote(StorageKeys.getUrlKey());
            }

            // Set flags and return urls out
            invite.setValue(281474976710659L, new Long(flags));
            if (!Helpers.isEmpty(returnUrl)) {
                invite.setValue(281474976710657L, returnUrl);
            }
            if (!Helpers.isEmpty(returnCancelUrl)) {
                invite.setValue(281474976710658L, returnCancelUrl);
            }
            if (!Helpers.isEmpty(callbackPackage)) {
                invite.setValue(281474976710660L, callbackPackage);
            }
            if (!Helpers.isEmpty(callbackAction)) {
                invite.setValue(281474976710661L, callbackAction);
            }
            if (!Helpers.isEmpty(launchMode)) {
                invite.setValue(281474976710662L, launchMode);
            }
            if (!Helpers.isEmpty(context)) {
                invite.setValue(281474976710663L, context);
            }
        }
        
        // Done, return invite
        return invite;
    }

    /**
     * Convert given input string to be a normalized API host that should be used.
     *
     * @param input Host that should be normalized.
     * @return Normalized host or null if input does not look like a host.
     */
    public static String toApiHost(String input)
    {
        // Validate
        if (Helpers.isEmpty(input)) {
            return null;
        }

        // Validate trimmed version
        String check = input.trim();
        if (Helpers.isEmpty(check)) {
            return null;
        }
        // A leading slash is rejected. Anything from the first slash on is removed, so
        // "example.com/path" becomes "example.com".
        int i, p = check.indexOf('/');
        if (0 == p) {
            return null;
        }
        if (-1 != p) {
            check = Helpers.left(check, 0, p);
        }
        int canLen = check.length();
        char[] can = check.toCharArray();
        char ch;

        // Look for the last couple characters to see if we have some sort of domain
        int domainPos = -1;
        for (i = canLen - 1; i >= 0; --i) {
            ch = can[i];
            if ('.' == ch) {
                domainPos = i;
                break;
            }
        }
        // The host needs a dot followed by at least two characters. "a.b" is rejected and "a.bc"
        // is kept.
        if ((-1 == domainPos) || ((canLen - domainPos) <= 2)) {
            return null;
        }

        // Now prepend API if necessary
        if (!check.startsWith("api.")) {
            // The "api." check is case-sensitive, so "API.x.com" becomes "api.API.x.com".
            check = "api." + check;
        }

        // Make it the result we need later
        return check;
    }

    /**
     * Convert given input string to be an API base that should be used.
     *
     * @param input Host that should be normalized.
     * @return Normalized API path.
     */
    public static String toApiBase(String input)
    {
        // "/v2/" is appended before normalizing, so a trailing slash on input may produce a double
        // slash for normalizeUrl to handle.
        return Helpers.normalizeUrl(input + "/v2/");
    }

    /**
     * Utility function that appends the API path suffix.
     *
     * @param input Path that should be extended.
     * @return Path with the suffix appended to it.
     */
    public static String appendSuffix(String input)
    {
        return input + AppConstants.getApiPathV2();
    }

    /**
     * Utility function that appends a slash to an alias.
     *
     * @param input Alias that should be extended.
     * @return Alias with a trailing slash added to it.
     */
    public static String appendSlash(String input)
    {
        return input + Helpers.key("/");
    }
}
