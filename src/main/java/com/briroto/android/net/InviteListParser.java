/*
 * Turns a JSON array of invites into ShareTarget entries and appends them to a list shared with
 * the caller. An object opening at depth 2 starts a new entry. Values at depth 2 fill its own
 * fields, and values at depth 3 fill type, subtype, name and address from a nested object. The
 * closing object appends the entry. When the array at depth 1 ends, the parser pops itself off the
 * JSON target and hands events back to the parser beneath it.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonTarget;
import com.briroto.android.json.JsonValue;

/**
 * Fills a list of invites; hint 2 is an invite object and hint 3 an object nested inside it.
 */
class InviteListParser extends RequestState 
{
    public InviteListParser(JsonTarget target, GVector<TicketEntry> invites)
    {
        this.target = target;
        this.invites = invites;
    }

    @Override
    public boolean onObjectStart(int hint) 
    {
        if (2 == hint) 
        {
            // Values at depths 2 and 3 write into this entry, so they rely on this object start
            // having run first.
            this.invite = new ShareTarget();
        }

        return true;
    }

    @Override
    public boolean onArrayEnd(int hint) 
    {
        if (1 == hint) 
        {
            // Only the end of the top-level array ends this parser; arrays at other depths are
            // ignored.
            this.target.pop();
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int hint) 
    {
        switch (hint)
        {
            case 2:
            {
                // The finished entry goes into the shared list, and invite is cleared until the
                // next invite object starts.
                this.invites.addElement(this.invite);
                this.invite = null;
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onValue(int hint, JsonValue value)
    {
        switch (hint) 
        {
            case 2: 
            {
                // Keys are matched against this.value, the key held for the value now being
                // reported.
                if (this.value.equals("id")) 
                {
                    // The server id passes through IdUtil.stripId before it is stored as the
                    // invite code.
                    String serverId = value.getString(true);

                    // Set value
                    this.invite.setCode(IdUtil.stripId(serverId));
                }
                else if (this.value.equals("url")) 
                {
                    this.invite.setUrl(value.getString(true));
                }
                else if (this.value.equals("text")) 
                {
                    this.invite.setText(value.getString(true));
                }
                else if (this.value.equals("status")) 
                {
                    String state = value.parseString(true);
                    this.invite.setState(ShareTarget.stateFromName(state));
                }
                else if (this.value.equals("created")) 
                {
                    this.invite.setCreatedTime(value.getLong());
                }
                else if (this.value.equals("last_view")) 
                {
                    this.invite.setLastViewTime(value.getLong());
                }
                else if (this.value.equals("viewers")) 
                {
                    // The long counts are cast to int, so values beyond int range wrap.
                    this.invite.setViewers((int)value.getLong());
                }           
                else if (this.value.equals("viewing")) 
                {
                    this.invite.setViewerCount((int)value.getLong());
                }           
                else if (this.value.equals("visible")) 
                {
                    String visible = value.parseString(true);
                    
                    // Only the string "all" marks the invite visible; any other value leaves the
                    // visibility untouched.
                    if (visible.equals("all")) 
                    {
                        this.invite.setVisible(true);
                    }
                }
                break;
            }

            case 3: 
            {
                if (this.value.equals("type")) 
                {
                    String type = value.parseString(true);
                    this.invite.setType(ShareTarget.typeFromName(type));
                }
                else if (this.value.equals("subtype")) 
                {
                    this.invite.setSubtype(value.getString(false));
                }
                else if (this.value.equals("name")) 
                {
                    this.invite.setName(value.getString(false));
                }
                else if (this.value.equals("address")) 
                {
                    this.invite.setAddress(value.getString(false));
                }
                break;
            }
        }
        return true;
    }

    private GVector<TicketEntry>  invites;
    private TicketEntry invite;
}
