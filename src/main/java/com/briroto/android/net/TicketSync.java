/*
 * Syncs a shared ticket through a request built from its id and merges the server's answer into
 * the local TicketInternal and its ShareGroup member. handleTicketInvite reads the TicketParser
 * results and copies start and expire times, message, destination, app identity, eta, route,
 * travel mode and locations into the local ticket. It does the same for properties, data items and
 * invites, collecting a bit in contentFlags for each kind of change, then dispatches one ticket
 * event and one app-wide event. completeFailed runs complete, which removes a paused ticket and,
 * if left empty, its group, or else calls hasFlag depending on nextPage. Subclasses change the
 * ending by overriding onSuccess and complete.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;

import java.util.Hashtable;

//=============================================================================
class TicketSync extends InviteRequest
{
    //---------------------------------------------------------------------
    // Constructor

    public TicketSync(AppContext ac, ShareGroup member, TicketInternal ti, boolean fullSync)
    {
        super(ac, ti.getId(), null, 0, null);

        m_member = member;
        m_ti = ti;
        // fullSync goes into the inherited useDefaultLimit, and nextPage starts from the ticket's
        // getExpireTime2 value.
        useDefaultLimit = fullSync;

        nextPage = m_ti.getExpireTime2();
    }


    //---------------------------------------------------------------------
    // InviteRequest overrides

    @Override
    public boolean needsAgentHeader()
    {
        return false;
    }

    @Override
    protected boolean handleTicketInvite()
    {
        // Get the parse results
        TicketParser parser = response.ticketInvite;
        ShareGroup member = parser.m_member;
        TicketInternal sharedTicket = parser.m_ticket;
        // now is read once, so the sync state, the expiry check and the location merge all use the
        // same time.
        long now = appContext.getTime();

        // Merges only while the member still has a Briroto instance and the ticket a listener;
        // otherwise the parse results are dropped but the task still succeeds.
        if (null != m_member.getBriroto() && null != m_ti.getListener())
        {
            m_member.mergeFrom(member, appContext);

            // Merge in the new data
            int contentFlags = 0;

            // Always force ticket to use server expire time
            long expireTime = sharedTicket.getExpireTime2();
            // Copied unconditionally, even when zero, unlike the start and expire times below,
            // which change only on a non-zero, different value.
            m_ti.setExpireTime(expireTime);

            long startTime = sharedTicket.getStartTime();
            if ((0L != startTime) && (m_ti.getStartTime() != startTime))
            {
                m_ti.setStartTime(startTime);
                // Start time and expire time share the 0x10 bit, so either change alone sets it.
                contentFlags |= 0x10;
            }

            expireTime = sharedTicket.getExpireTime();
            if ((0L != expireTime) && (m_ti.getExpireTime() != expireTime))
            {
                m_ti.applyTimeOffset(expireTime, true);
                contentFlags |= 0x10;
            }
            // The has flag lets a null parsed message clear the local one: a pid-0 "message" data
            // entry with no message property gives setMessage(null) and still sets 0x20.
            if (parser.m_hasMessage || (null != sharedTicket.getMessage()))
            {
                m_ti.setMessage(sharedTicket.getMessage());
                contentFlags |= 0x20;
            }
            if (parser.m_hasDestination || (null != sharedTicket.getDestination()))
            {
                m_ti.setDestination(sharedTicket.getDestination());
                contentFlags |= 0x40;
            }
            if (parser.m_hasApp || (null != sharedTicket.getIdentity()))
            {
                m_ti.attachDelegate(sharedTicket.getIdentity());
                contentFlags |= 0x1000000;
            }
            // A pid-0 "eta" data entry clears position and route and sets both the 0x100 and 0x200
            // bits (0x300); otherwise each is copied only when the parsed ticket has it.
            if (parser.m_hasEta)
            {
                m_ti.setPosition(0L, 0L);
                m_ti.setRoute((com.briroto.android.api.Route)null);
                contentFlags |= 0x300;
            }
            else
            {
                long eta = sharedTicket.getCreatedTime();
                long eta_ts = sharedTicket.getUpdatedTime();
                // Position needs both values non-zero; the created time is passed as eta and the
                // updated time as eta_ts.
                if ((0L != eta) && (0L != eta_ts))
                {
                    m_ti.setPosition(eta_ts, eta);
                    contentFlags |= 0x100;
                }
                com.briroto.android.api.Route route = sharedTicket.getActiveRoute();
                if (null != route)
                {
                    m_ti.setRoute(route);
                    contentFlags |= 0x200;
                }
            }
            if (parser.m_hasTravelMode || (null != sharedTicket.getSchedule()))
            {
                m_ti.addMember(sharedTicket.getSchedule());
                contentFlags |= 0x400;
            }

            // Handle the locations
            LocationTicket points = (LocationTicket)sharedTicket.getRoute();
            // The parsed ticket's route is cast to LocationTicket; only a non-empty one triggers
            // the location merge and the 0x80 bit.
            if (0 < points.length())
            {
                LocationTicket simultPoints = (LocationTicket)m_ti.getRoute();
                if (parser.m_hasProperties)
                {
                    // On a full sync the parsed pending locations replace the queue and the
                    // history is dropped.
                    simultPoints.setLocationQueue(points.getPendingLocations());
                    simultPoints.setHistory(null);
                }
                else
                {
                    simultPoints.setSyncState(now, false, appContext.getConfig().getExpiryPeriod());
                    // Otherwise the newest local location is saved before setRouteWithTime
                    // replaces the route, stamped with the time of the newest parsed point. The
                    // saved location is then put back at the front of the history.
                    com.briroto.android.core.GLocation origStart = (0 < simultPoints.length()) ? simultPoints.getPendingLocations().getLast() : null;
                    simultPoints.setRouteWithTime(points, points.getPendingLocations().getLast().getTime());
                    if (null != origStart)
                    {
                        simultPoints.getLocationHistory().addFirst(origStart);
                    }
                }
                if(simultPoints.length() > 0)
                {
                    com.briroto.android.core.GLocation tpi = simultPoints.getPendingLocations().getLast();
                    // The member receives the newest location after the merge, whichever branch
                    // ran.
                    m_member.addLocationItem(tpi);
                }
                contentFlags |= 0x80;
            }

            // batch up properties that were recorded
            int size = parser.m_properties.size();
            if (0 < size)
            {
                for (int i = 0; i < size; ++i)
                {
                    com.briroto.android.api.Sample src = parser.m_properties.elementAt(i);
                    m_ti.recordEvent(src.getPid(), src.getName(), src.getValue());

                    // A "visibility" property also clears the route, after it was recorded.
                    if (src.getName().equals("visibility"))
                    {
                        m_ti.clearRoute();
                    }
                }
                TicketBundle bundle = new TicketBundle(m_ti, parser.m_properties);
                // All properties go out in a single bundle event rather than one event each.
                m_ti.dispatchEvent(appContext, 4, 4194304, bundle);
            }

            // batch up custom data that was removed
            size = parser.m_dataItems.size();
            if (0 < parser.m_dataItems.size())
            {
                for (int i = 0; i < size; ++i)
                {
                    com.briroto.android.api.Sample src = parser.m_dataItems.elementAt(i);
                    // Data items are removed from the ticket by pid and name, not recorded, and
                    // then dispatched as one bundle.
                    m_ti.removeEvent(src.getPid(), src.getName());
                }
                TicketBundle bundle = new TicketBundle(m_ti, parser.m_dataItems);
                m_ti.dispatchEvent(appContext, 4, 8388608, bundle);
            }

            // fire off events if we got full sync
            if (parser.m_hasProperties)
            {
                // Example: local invites a and b, parsed invites b and c; c is new and sets
                // 0x2000, a is left in the table and sets 0x8000. An empty parsed list with local
                // invites sets only 0x8000.
                GArray origInvites = m_ti.getInvites();
                int origCount = origInvites.length();
                GArray newInvites = parser.m_ticket.getInvites();
                int newCount = newInvites.length();
                if(origCount > 0)
                {
                    if(newCount > 0)
                    {
                        // Consolidate any changed tickets
                        Hashtable<String, com.briroto.android.api.Invite2> temp = new Hashtable<String, com.briroto.android.api.Invite2>();
                        for(int i = 0; i < origCount; ++i)
                        {
                            com.briroto.android.api.Invite2 entry = (com.briroto.android.api.Invite2)origInvites.at(i);
                            temp.put(entry.getSubtitle(), entry);
                        }
                        for(int i = 0; i < newCount; ++i)
                        {
                            com.briroto.android.api.Invite2 entry = (com.briroto.android.api.Invite2)newInvites.at(i);
                            String ticketId = entry.getSubtitle();
                            if (temp.containsKey(ticketId))
                            {
                                temp.remove(ticketId);
                            }
                            else
                            {
                                contentFlags |= 0x2000;
                            }
                        }
                        if(temp.size() > 0)
                        {
                            contentFlags |= 0x8000;
                        }
                    }
                    else
                    {
                        contentFlags |= 0x8000;
                    }
                }
                else
                {
                    if(newCount > 0)
                    {
                        contentFlags |= 0x2000;
                    }
                }

                // resetState runs only on a full sync, after the comparison has read the local
                // invite list.
                m_ti.resetState();
            }

            GArray invites = parser.m_ticket.getInvites();
            int size2 = invites.length();
            if(size2 > 0)
            {
                for(int i = 0; i < size2; ++i)
                {
                    com.briroto.android.api.Invite2 recipient = (com.briroto.android.api.Invite2)invites.at(i);
                    m_ti.setTicketInfo(recipient);
                }

                // Without a full sync there is no comparison, so any parsed invite sets 0x2000.
                if(!parser.m_hasProperties)
                {
                    contentFlags |= 0x2000;
                }
            }

            size2 = parser.m_recipients.length();
            if(size2 > 0)
            {
                for(int i = 0; i < size2; ++i)
                {
                    com.briroto.android.api.Invite2 invite = parser.m_recipients.at(i);
                    com.briroto.android.api.Invite2 existingTicket = m_ti.getInviteById(invite.getSubtitle());
                    if(null != existingTicket)
                    {
                        m_ti.applyTicketInfo(existingTicket, false);
                    }
                }
                // 0x8000 is set whenever untyped recipients came, even if none matched a local
                // invite.
                contentFlags |= 0x8000;
            }

            // Notify of content changes
            if(0 != contentFlags)
            {
                // Both dispatches depend on the same test: the ticket's listeners receive
                // contentFlags first, then the app context gets an event with 32768.
                m_ti.dispatchEvent(appContext, 4, contentFlags, m_ti);
            }

            // Signal that ticket content has been updated
            if(0 != contentFlags)
            {
                appContext.dispatchEvent(appContext, 1, 32768, null);
            }

            // Just ran into an expired ticket, make sure things are cleared up properly
            if (m_ti.getExpireTime() < now)
            {
                // A ticket whose expire time is already before now is passed to isExpiredAt with
                // that same now.
                m_ti.isExpiredAt(now);
            }

            // When the parsed ticket recorded any events during parsing, the local ticket's events
            // are cleared as the last merge step.
            if(parser.m_ticket.hasEvents())
            {
                m_ti.clearEvents();
            }
        }
        // onSuccess runs even when the merge was skipped; here it does nothing, but
        // TicketSyncAction ends its action there.
        onSuccess();
        return true;
    }

    protected boolean onSuccess()
    {
        // A sync that the server answered only merges; the ticket ends when the server no longer
        // knows its code (completeFailed).
        return true;
    }

    @Override
    protected boolean completeFailed()
    {
        return complete();
    }

    protected boolean complete()
    {
        // A paused ticket is removed from the member, and the member's group is deleted from the
        // contact store once no latest ticket is left.
        if (m_ti.isPaused())
        {
            m_ti.hasFlag(4);
            m_ti.dispatchEvent(appContext, 4, 2048, m_ti);

            // and finally remove the ticket completely
            m_member.removeTicket(m_ti);
            if (null == m_member.getLatestTicket())
            {
                ContactStore store = appContext.getContactStore();
                store.deleteGroup(m_member);
            }
        }
        else
        {
            // If the ticket is not paused, a nextPage of 0 sends the same 2048 event as the paused
            // case; otherwise hasFlag(64) is called instead.
            if (0L == nextPage)
            {
                m_ti.hasFlag(4);
                m_ti.dispatchEvent(appContext, 4, 2048, m_ti);
            }
            else
            {
                m_ti.hasFlag(64);
            }
        }
        // Returns false in both branches.
        return false;
    }


    //---------------------------------------------------------------------
    // Member variables

    protected ShareGroup m_member;
    protected TicketInternal m_ti;
}
