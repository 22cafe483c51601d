/*
 * Parses the invites reply from streaming JSON callbacks, routing each value by nesting depth and
 * by the most recent key, which onKey stores in this.value. Depth 2 carries the refresh time, post
 * rate, history flag and error fields. Depth 3 fills a location profile that exists only after a
 * depth-2 "loc_profile" key. Depth 4 fills one invite at a time: each object opened there starts a
 * new ShareTarget, and its close keeps it only when both ticket ID and subtitle are set.
 * InvitesRequest.applyResponse then reads the public fields.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;
import com.briroto.android.json.JsonValue;

/**
 * Parses the response of the invites request.
 */
public class InvitesResponse extends RequestState
{
    /**
     * Holds only invites that had both a ticket ID and a subtitle when their object closed.
     */
    public GVector<TicketEntry> invites = new GVector<TicketEntry>();
    /**
     * Zero means none was returned; applyResponse then leaves the stored sync time unchanged.
     */
    public long lastRefreshTime = 0;
    /**
     * Zero likewise means no post rate; a nonzero value is narrowed to int when applied.
     */
    public long postRate = 0;
    public boolean refreshHistory = false;
    /**
     * Stays null unless a "loc_profile" key arrives at depth 2; while null, depth-3 values are
     * ignored.
     */
    public LocationProfile locationProfile;

    /**
     * The invite being filled between a depth-4 object start and its end.
     */
    private TicketEntry currentInvite;


    @Override
    public boolean onObjectStart(final int depth)
    {
        if (depth == 4)
        {
            // Every depth-4 object gets a fresh instance, even one that is later dropped.
            currentInvite = new ShareTarget();
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(final int depth)
    {
        if (1 == depth) {
            target.pop();

        } else if (depth == 4) {
            // Invites lacking either field are discarded here, so applyResponse can look up both
            // the ticket and the invite on it.
            if ((currentInvite.getTicketId() != null) && (currentInvite.getSubtitle() != null)) {
                invites.addElement(currentInvite);
            }
            currentInvite = null;
        }

        return true;
    }

    @Override
    public boolean onKey(final int depth, final String key)
    {
        // A key always arrives before its value, so storing it tells onValue which field the next
        // value belongs to.
        this.value = key;

        // Creating the profile when its key is read lets the following depth-3 values populate it.
        if ((2 == depth) && this.value.equals("loc_profile")) {
            locationProfile = new LocationProfile();
        }

        return true;
    }

    @Override
    public boolean onValue(final int depth, final JsonValue value)
    {
        switch (depth)
        {
            case 1:
            {
                if (this.value.equals("result")) {
                    label = value.getString(true);
                }
                break;
            }

            case 2:
            {
                if (this.value.equals("last_refresh")) {
                    this.lastRefreshTime = value.getLong();
                } else if (this.value.equals("post_rate")) {
                    this.postRate = value.getLong();
                } else if (this.value.equals("refresh_history")) {
                    this.refreshHistory = value.getBoolean();
                } else if (this.value.equals("time")) {
                    timestamp = value.getLong();
                } else if (this.value.equals("error")) {
                    code = value.getString(true);
                } else if (this.value.equals("error_detail")) {
                    token = value.getString(true);
                }
                break;
            }

            case 3:
            {
                if (null != locationProfile)
                {
                    if (this.value.equals("mode")) {
                        // The mode arrives as a string and is converted to an index before being
                        // stored.
                        int mode = LocationProfile.parseMode(value.parseString(true));
                        locationProfile.setIndex(mode);
                    } else if (this.value.equals("dist")) {
                        locationProfile.setHorizontalAccuracy(value.getDouble());
                    } else if (this.value.equals("accuracy")) {
                        locationProfile.setVerticalAccuracy(value.getDouble());
                    } else if (this.value.equals("activity")) {
                        locationProfile.setDelay((int)value.getLong());
                    } else if (this.value.equals("pause")) {
                        locationProfile.setEnabled(value.getBoolean());
                    } else if (this.value.equals("enable")) {
                        locationProfile.setMode((int)value.getLong());
                    } else if (this.value.equals("source")) {
                        locationProfile.setSource((int)value.getLong());
                    } else if (this.value.equals("freq")) {
                        locationProfile.setInterval((int)value.getLong());
                    }
                }
                break;
            }

            case 4:
            {
                // IDs are stored after IdUtil.stripId, the same stripped form PersonImpl.getTicket
                // compares against.
                if (this.value.equals("id")) {
                    String tmp = value.getString(true);
                    currentInvite.setCode(IdUtil.stripId(tmp));
                } else if (this.value.equals("ticket_id")) {
                    currentInvite.setTicketId(value.getString(true));
                } else if (value.getType() == 2) {
                    if (this.value.equals("viewers")) {
                        currentInvite.setViewers((int)value.getLong());
                    } else if (this.value.equals("viewing")) {
                        currentInvite.setViewerCount((int)value.getLong());
                    } else if (this.value.equals("last_view")) {
                        currentInvite.setLastViewTime(value.getLong());
                    }
                }
                break;
            }


            default:
            {
                break;
            }
        }

        return true;
    }
}
