/*
 * Holds one invite destination together with its server code, url and delivery state, plus static
 * helpers that classify addresses and map type and state numbers to names. create fills in a
 * missing type using guessType, checks app and group values, and lower-cases the subtype. State
 * moves from 3 to 2 through beginSend and to 4 or 8 through setSent. setSent also hands the entry
 * to the session's ticket manager once bindBriroto has run. writeTo and readFrom persist a subset
 * of fields under short keys.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.api.Contact;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class ShareTarget implements TicketEntry
{
    ////////////////////////////////////////////////////////////////////////
    //  Static Methods
    ////////////////////////////////////////////////////////////////////////

    public static Invite2 create(int type, String name, String value)
    {
        // Passes a null subtype, so calling this with type 11 (app) always returns null.
        return create(type, null, name, value);
    }

    public static Invite2 create(int type, String subtype, String name, String value)
    {
        Invite2 invite2;
        boolean isVisible;

        // Validate type (guess it if we have to)
        isVisible = false;
        if (0 == type)
        {
            type = guessType(value);
            if (0 == type)
            {
                return null;
            }
        }

        // Validate the value is good for the destination type
        if (11 == type) // app
        {
            if (Helpers.isEmpty(subtype))
            {
                return null;
            }
        }
        else if (7 == type) // group
        {
            // Do group specific handling of value
            isVisible = false;
            // A leading "#" makes a group visible; a "!" prefix passes normalization but leaves it
            // hidden.
            if ((false == Helpers.isEmpty(value)) && (value.startsWith("#")))
            {
                isVisible = true;
            }
            // The value is replaced by its normalized form: trimmed and with the prefix stripped,
            // or null if invalid. For example, "#team_1" becomes "team_1", while "#123" is
            // rejected because an all-digit address validates to 3.
            value = normalizeAddress(value, true);
            if (null == value)
            {
                return null;
            }
        }

        // Ensure subtype is lower-cased
        if (false == Helpers.isEmpty(subtype))
        {
            subtype = subtype.toLowerCase();
        }

        // Create the item
        invite2 = new ShareTarget(type, subtype, name, value);
        // The constructor always starts visible as false, so this call is the only place create
        // applies the group's visibility.
        invite2.setVisible(isVisible);
        return invite2;
    }

    /**
     * Types the server delivers by default; ShareSendTask.prepare starts sendToServer from this
     * answer before its per-type rules.
     */
    public static boolean isValidType(int type)
    {
        boolean supported;

        switch (type)
        {
        case 1:  // account
        case 2:  // email
        case 7:  // group
        case 10: // evernote
            supported = true;
            break;

        default:
            supported = false;
            break;
        }
        return supported;
    }

    /**
     * A different set from isValidType: it includes app, sms and share but not evernote.
     */
    public static boolean isSendableType(int type)
    {
        boolean sendable;

        switch (type)
        {
        case 1:  // account
        case 7:  // group
        case 2:  // email
        case 11: // app
        case 3:  // sms
        case 8:  // share
            sendable = true;
            break;

        default:
            sendable = false;
            break;
        }
        return sendable;
    }

    /**
     * Exact inverse of typeFromName over the same eleven types; any other number gives "unknown",
     * which typeFromName maps back to 0.
     */
    public static String getTypeName(int type)
    {
        switch (type)
        {
        case 11: return Helpers.literal("app");
        case 2:  return Helpers.literal("email");
        case 3:  return Helpers.literal("sms");
        case 4:  return Helpers.literal("twitter");
        case 5:  return Helpers.literal("facebook");
        case 6:  return Helpers.literal("link");
        case 1:  return Helpers.literal("account");
        case 7:  return Helpers.literal("group");
        case 9:  return Helpers.literal("clipboard");
        case 10: return Helpers.literal("evernote");
        case 8:  return Helpers.literal("share");
        default: return Helpers.literal("unknown");
        }
    }

    public static int typeFromName(String name)
    {
        int type;

        type = 0;
        // Matching ignores case, and null or empty names give 0.
        if (Helpers.isEmpty(name) == false)
        {
            name = name.toLowerCase();
            if (name.equals("sms"))
            {
                type = 3;
            }
            else if (name.equals("email"))
            {
                type = 2;
            }
            else if (name.equals("twitter"))
            {
                type = 4;
            }
            else if (name.equals("facebook"))
            {
                type = 5;
            }
            else if (name.equals("link"))
            {
                type = 6;
            }
            else if (name.equals("account"))
            {
                type = 1;
            }
            else if (name.equals("group"))
            {
                type = 7;
            }
            else if (name.equals("clipboard"))
            {
                type = 9;
            }
            else if (name.equals("share"))
            {
                type = 8;
            }
            else if (name.equals("evernote"))
            {
                type = 10;
            }
            else if (name.equals("app"))
            {
                type = 11;
            }
        }
        return type;
    }

    /**
     * Unlike typeFromName this is case-sensitive and equals is called on name, so name must not be
     * null; unknown names give 0.
     */
    public static int stateFromName(String name)
    {
        int state;

        state = 0;
        if (name.equals("sent"))
        {
            state = 4;
        }
        else if (name.equals("sending"))
        {
            state = 1;
        }
        else if (name.equals("client"))
        {
            state = 2;
        }
        else if (name.equals("failed"))
        {
            state = 8;
        }
        return state;
    }

    public static int guessType(String address)
    {
        // Perform pre-checks
        if (Helpers.isEmpty(address))
        {
            return 0;
        }
        // Blank-only input is rejected after trimming; the checks below run on the trimmed string.
        address = address.trim();
        if (Helpers.isEmpty(address))
        {
            return 0;
        }

        // Based on idiomatic use of address forms, guess the type of request this is.
        int type = 0;
        char[] array = address.toCharArray();
        int lenStr = address.length();

        // A prefix followed by at least one character is a group. A bare "#" returns 0 without
        // trying the other rules.
        if (isPrefixChar(array[0]))
        {
            if (lenStr >= 2)
            {
                type = 7; // group
            }
        }
        else
        {
            int firstAtIndex = address.indexOf('@', 0);
            if (0 == firstAtIndex)
            {
                type = 4; // twitter
            }
            else
            {
                // If we have an '@', it's either a Twitter handle or an email address.
                // If there is also a '.', it's an email address.
                int lastDotIndex = address.lastIndexOf('.');
                if ((firstAtIndex > 0) && (lastDotIndex > (firstAtIndex + 1)) && ((lastDotIndex + 1) < lenStr))
                {
                    type = 2; // email
                }
                else
                {
                    // Check whether it looks like a phone number.
                    int digits = 0;
                    char curChar;
                    // Three digits in one run make it SMS, where . - space ( ) keep the run going
                    // and any other character resets it: "(555)" reaches 3 at its third '5', while
                    // "5a55" only reaches 2.
                    for (int ii=0; ii<lenStr; ++ii)
                    {
                        curChar = array[ii];
                        if ((curChar >= '0') && (curChar <= '9'))
                        {
                            if (++digits >= 3)
                            {
                                type = 3; // sms
                                break;
                            }
                        }
                        else if (('.' == curChar) || ('-' == curChar) || (' ' == curChar) || ('(' == curChar) || (')' == curChar))
                        {
                            // Separators keep the digit run going
                        }
                        else
                        {
                            digits = 0;
                        }
                    }
                }
            }
        }

        return type;
    }

    public static boolean isPrefixChar(char curChar)
    {
        return (('!' == curChar) || ('#' == curChar));
    }

    /**
     * Returns 0 for valid, 1 for empty, 2 on the first character that is not a letter, digit, '_',
     * '{' or '}', and 3 when everything after an optional prefix is digits. "team_1" gives 0,
     * "123" gives 3 and "a-b" gives 2.
     */
    public static int validateAddress(String address)
    {
        // Perform pre-checks
        if (Helpers.isEmpty(address))
        {
            return 1;
        }

        // Check general form
        char[] array = Helpers.toCharArray(address);
        char curChar;
        int ii = 0;
        int lenStr = array.length;
        if (isPrefixChar(array[ii]))
        {
            ii++;
        }
        // hasDigit is cleared by the first non-digit, so it stays true when every character after
        // the prefix is a digit, or when none remain: "#" alone returns 3.
        boolean hasDigit = true;
        for (; ii<lenStr; ++ii)
        {
            curChar = array[ii];
            if (Helpers.isDigit(curChar))
            {
                continue;
            }
            hasDigit = false;

            if (Helpers.isLetter(curChar))    continue;
            if ('_' == curChar)               continue;
            if ('{' == curChar)               continue;
            if ('}' == curChar)               continue;
            return 2;
        }
        return (hasDigit ? 3 : 0);
    }

    public static String normalizeAddress(String address, boolean shouldTrim)
    {
        // Perform pre-checks
        if (Helpers.isEmpty(address))
        {
            return null;
        }
        if (shouldTrim)
        {
            address = address.trim();
        }
        if (Helpers.isEmpty(address))
        {
            return null;
        }

        // Strip the prefix if we found it
        if (isPrefixChar(address.charAt(0)))
        {
            // validateAddress skips one more prefix of its own, so "##a" is accepted and returned
            // as "#a".
            address = Helpers.substring(address, 1);
        }

        // Validate result
        return ((0 == validateAddress(address)) ? address : null);
    }

    ////////////////////////////////////////////////////////////////////////
    //  Public Methods
    ////////////////////////////////////////////////////////////////////////

    public ShareTarget()
    {
        type = 0;
        visible = false;
        readOnly = false;
        state = 0;
        createdTime = 0;
        lastViewTime = 0;
        viewers = 0;
        viewerCount = 0;
    }

    public ShareTarget(int type, String subtype, String name, String address)
    {
        this.type = type;
        this.subtype = subtype;
        visible = false;
        readOnly = false;

        // A share with only one value keeps it as the address
        if ((8 == type) && Helpers.isEmpty(address) && (false == Helpers.isEmpty(name)))
        {
            this.name = null;
            this.address = name;
        }
        else
        {
            this.name = name;
            this.address = address;
        }

        this.state = 0;
        createdTime = 0;
        lastViewTime = 0;
        viewers = 0;
        viewerCount = 0;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The subtype is exposed under this name; ShareSendTask sends it as the subtype parameter.
     */
    public String getTitle()
    {
        return subtype;
    }

    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String name2)
    {
        // Null or empty brands are stored as given; any other brand is lower-cased.
        if (Helpers.isEmpty(name2))
        {
            brand = name2;
        }
        else
        {
            brand = name2.toLowerCase();
        }
    }

    /**
     * Fills the brand, lower-cased through setBrand, only when none is set; the address itself is
     * untouched.
     */
    public void setAddress2(String address2)
    {
        if (Helpers.isEmpty(brand))
        {
            setBrand(address2);
        }
    }

    public void setVisible(boolean isVisible)
    {
        visible = isVisible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isPending()
    {
        return readOnly;
    }

    /**
     * Returns the server-assigned code, which DeleteInviteTask builds its path from and
     * ShareSendTask sends as bot.
     */
    public String getSubtitle()
    {
        return code;
    }

    public String getUrl()
    {
        return url;
    }

    public int getState()
    {
        return state;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public long getLastViewTime()
    {
        return lastViewTime;
    }

    public int getViewers()
    {
        return viewers;
    }

    public int getViewCount()
    {
        return viewerCount;
    }

    public boolean beginSend()
    {
        // Moves only from state 3 to 2; from any other state it changes nothing and returns false.
        if (3 != state)
        {
            return false;
        }

        state = 2;
        return true;
    }

    public boolean setSent(boolean sent)
    {
        // Marking is allowed only from state 3 or 2 and only once a code exists. The result is 4
        // or 8, the numbers stateFromName gives "sent" and "failed".
        if ((3 != state) && (2 != state))
        {
            return false;
        }
        if (Helpers.isEmpty(code))
        {
            return false;
        }

        state = (sent ? 4 : 8);
        if (null != session)
        {
            session.getTicketManager().sendInvite(Helpers.wrap(this));
        }
        return true;
    }

    public String getText()
    {
        return text;
    }

    public Contact getOwner()
    {
        return owner;
    }

    public Invite2 getParent()
    {
        // Builds a fresh entry from type, subtype, name and address only, so code, url, state,
        // times and owner start over; clone returns this copy.
        return new ShareTarget(type, subtype, name, address);
    }

    ////////////////////////////////////////////////////////////////////////
    //  Internal Methods
    ////////////////////////////////////////////////////////////////////////

    public void bindBriroto(AppContext session)
    {
        this.session = session;
    }

    public AppContext getBoundBriroto()
    {
        return session;
    }

    ////////////////////////////////////////////////////////////////////////
    //  GCommon Methods
    ////////////////////////////////////////////////////////////////////////

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return getParent();
    }

    public boolean isEqual(GCommon obj)
    {
        // A null argument returns false, while any object that is not a ShareTarget makes the cast
        // throw; name, code and state play no part in equality.
        ShareTarget that = (ShareTarget)obj;
        if (null == that)
        {
            return false;
        }
        if (this.type != that.type)
        {
            return false;
        }
        if (false == Helpers.safeEquals(this.subtype, that.subtype))
        {
            return false;
        }
        if (false == Helpers.safeEquals(this.address, that.address))
        {
            return false;
        }
        return true;
    }

    public void writeTo(GValue obj, int flags)
    {
        // Type, state, created time and visibility are always written; strings are written only
        // when non-empty, and brand, readOnly, view data and owner are not written.
        obj.put(Helpers.literal("type"), type);
        obj.put(Helpers.literal("st"), state);
        obj.put(Helpers.literal("cts"), createdTime);
        obj.put(Helpers.literal("vis"), visible);
        if (false == Helpers.isEmpty(subtype))
        {
            obj.put(Helpers.literal("subtype"), subtype);
        }
        if (false == Helpers.isEmpty(name))
        {
            obj.put(Helpers.literal("name"), name);
        }
        if (false == Helpers.isEmpty(address))
        {
            obj.put(Helpers.literal("addr"), address);
        }
        if (false == Helpers.isEmpty(code))
        {
            obj.put(Helpers.literal("code"), code);
        }
        if (false == Helpers.isEmpty(url))
        {
            obj.put(Helpers.literal("url"), url);
        }
        if (false == Helpers.isEmpty(text))
        {
            obj.put(Helpers.literal("text"), text);
        }
    }

    public void readFrom(GValue obj)
    {
        // The stored long is narrowed back to int, matching how writeTo stored the int type.
        this.type = (int)obj.getLong(Helpers.literal("type"));
        this.subtype = obj.getString(Helpers.literal("subtype"));
        this.name = obj.getString(Helpers.literal("name"));
        this.address = obj.getString(Helpers.literal("addr"));
        // hasKey reads the stored boolean, so a saved false stays false. lastViewTime, viewers
        // and brand are not read back.
        this.visible = obj.hasKey(Helpers.literal("vis"));
        // The code is normalized the same way ShareResponse normalizes a reply id.
        this.code = IdUtil.normalize(obj.getString(Helpers.literal("code")));
        this.url = obj.getString(Helpers.literal("url"));
        this.state = (int) obj.getLong(Helpers.literal("st"));
        this.createdTime = obj.getLong(Helpers.literal("cts"));
        this.text = obj.getString(Helpers.literal("text"));
    }

    ////////////////////////////////////////////////////////////////////////
    //  Setters
    ////////////////////////////////////////////////////////////////////////

    public void setState(int state)
    {
        this.state = state;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }

    public void setCreateOnly(boolean readOnly)
    {
        // This flag is what isPending returns, and ShareSendTask.prepare uses it to force
        // client-side handling.
        this.readOnly = readOnly;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setLastViewTime(long lastViewTime)
    {
        this.lastViewTime = lastViewTime;
    }

    public void setViewers(int viewers)
    {
        this.viewers = viewers;
    }

    public void setViewerCount(int viewerCount)
    {
        this.viewerCount = viewerCount;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setOwner(Contact owner)
    {
        this.owner = owner;
    }

    public void setTicket(Ticket handler)
    {
        this.handler = handler;
    }

    public Ticket getTicket()
    {
        return this.handler;
    }

    public void setTicketId(String ticketId)
    {
        this.ticketId = ticketId;
    }

    public String getTicketId()
    {
        return this.ticketId;
    }

    public void setImage(ImageSource listener)
    {
        this.listener = listener;
    }

    public ImageSource getImage()
    {
        return this.listener;
    }

    public void setNote(String extra)
    {
        this.extra = extra;
    }

    public String getNote()
    {
        return this.extra;
    }

    public void resolve(Person person)
    {
        this.person = person;
    }

    public void refresh(long now)
    {
        // The counter is reset only when it is non-zero, a session is bound and the update
        // interval has passed since lastViewTime. With viewerCount 2, lastViewTime 1000 and
        // interval 300, a call at 1200 returns early, while a call at 1300 clears the count and
        // fires 16384 on the ticket.
        if ((0 == viewerCount) || (null == session) || (now < lastViewTime + session.getConfig().getUpdateInterval()))
        {
            return;
        }
        viewerCount = 0;
        if (null != handler)
        {
            ((TicketInternal) handler).isValid();
            // The cast needs the ticket to be a TicketInternal, and the result of isValid is not
            // used.
            handler.dispatchEvent(session, 4, 16384, handler);
        }
    }

    public Person getPerson()
    {
        return this.person;
    }

    ////////////////////////////////////////////////////////////////////////
    //  Private Data Members
    ////////////////////////////////////////////////////////////////////////

    private int type;
    private String subtype;
    private String name;
    private String address;
    private String brand;
    private boolean visible;
    private boolean readOnly;
    private String code;
    private String url;
    private String text;
    private String extra;
    private int state;
    private long createdTime;
    private long lastViewTime;
    private int viewers;
    private int viewerCount;
    private Contact owner;
    private Ticket handler;
    private String ticketId;
    private String message;
    private AppContext session;
    private ImageSource listener;
    private Person person;
}
