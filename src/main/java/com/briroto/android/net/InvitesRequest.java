package com.briroto.android.net;

import com.briroto.android.api.Ticket;

import com.briroto.android.api.CoreSession;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * Retrieves the user's invites.
 */
class InvitesRequest extends BaseRequest
{
    /**
     * Fetches invite view data changed since the last refresh.
     */
    private AppContext session;
    private long lastRefreshTime;
    private boolean includeSiblings;

    private InvitesResponse response;


    public boolean appendPath(StringBuilder url)
    {
        url.append("users/self/invites?");
        url.append("only_views=true");
        url.append("&since=").append(lastRefreshTime);

        // A nonzero since time marks an incremental refresh, which also asks for expired invites.
        if (0L != lastRefreshTime) {
            url.append("&expired=true");
        }
        if (includeSiblings) {
            url.append("&siblings=true");
        }
        return true;
    }

    public boolean handleResponse()
    {
        if (response.label.equals("ok")) {
            applyResponse(session, response);
            return true;
        }

        return false;
    }

    public void cancel()
    {
        response = new InvitesResponse();
        this.parser = response;
    }

    /**
     * Applies a parsed response to the session: location profile, refresh time, view changes on
     * known tickets, loading of unknown tickets, then change notifications and the post rate.
     */
    public static void applyResponse(AppContext session, InvitesResponse response)
    {
        // Apply the retrieved location profile
        if (null != response.locationProfile) {
            CoreSession core = session.getLocationManager();
            core.setBackgroundEnabled(true);
            core.setRequest(response.locationProfile);
        }

        // Set our new refresh time
        if (0L != response.lastRefreshTime) {
            session.getTimeSource().setLastSyncTime(response.lastRefreshTime);
        }

        // Update the information for all known tickets and store off the time that an update occurred
        GVector<TicketInternal> updated = new GVector<TicketInternal>();
        // Latest view time among changed invites on the user's own tickets; stays 0 when none
        // changed.
        long lastViewed = 0;

        PlaceStore store = session.getPlaceStore();
        int inviteCount = response.invites.size();
        for (int inviteIdx = 0; inviteIdx < inviteCount; ++inviteIdx) {
            // Get the new state of this invite
            TicketEntry invite = response.invites.elementAt(inviteIdx);
            String ticketId = invite.getTicketId();
            TicketInternal ticket = (TicketInternal)store.getTicketById(ticketId);
            if (null != ticket) {
                // Does ticket have that code?
                TicketEntry oldInvite = (TicketEntry)ticket.getInviteById(invite.getSubtitle());
                if (null != oldInvite) {
                    // Check for a change
                    long newLastViewTime = invite.getLastViewTime();
                    int newViewers = invite.getViewers();
                    int newViewerCount = invite.getViewCount();
                    // Nothing is applied or reported unless at least one of last view time,
                    // viewers or viewer count differs.
                    if ((oldInvite.getLastViewTime() != newLastViewTime) ||
                        (oldInvite.getViewers() != newViewers) ||
                        (oldInvite.getViewCount() != newViewerCount)) {
                        // Apply the change and add it to the list of changes if not already present
                        oldInvite.setLastViewTime(newLastViewTime);
                        oldInvite.setViewers(newViewers);
                        oldInvite.setViewerCount(newViewerCount);
                        // A ticket with several changed invites is listed once, so it gets a
                        // single notification.
                        if (!updated.contains(ticket)) {
                            updated.addElement(ticket);
                        }

                        // Track the latest view time
                        if (ticket.isOn()) {
                            if (newLastViewTime > lastViewed) {
                                lastViewed = newLastViewTime;
                            }
                        }
                    }
                }

            } else {
                // Unknown ticket, load it
                ticket = new Ticket2(false);
                ticket.setAppId(ticketId);
                session.getTicketManager().setTicketActive(ticket, true);
            }
        }

        if (response.refreshHistory) {
            store.refreshTickets();
        }

        // Apply the last view update
        store.updateLastView(lastViewed, true);

        // Notify the updated tickets
        int updatedCount = updated.size();
        for (int updatedCtr = 0; updatedCtr < updatedCount; ++updatedCtr) {
            // Another ticket was updated
            TicketInternal ticket = updated.elementAt(updatedCtr);
            ticket.isValid();
            ticket.dispatchEvent(session, 4, 16384, ticket);
            session.dispatchEvent(session, 1, 524288, ticket);
        }

        // Now notify anything we haven't already if they weren't in the list
        GArray<Ticket> tickets = store.getTickets();
        int count = tickets.length();
        for (int pos = 0; pos < count; ++pos) {
            TicketInternal ticket = (TicketInternal)tickets.at(pos);
            if (!ticket.isActive()) {
                continue;
            }
            // Entries already notified above are dropped from the list rather than notified a
            // second time.
            if (updated.contains(ticket)) {
                // Already updated
                updated.removeElement(ticket);
            } else {
                // Was not previously updated, but might have changed state
                if (ticket.isValid()) {
                    ticket.dispatchEvent(session, 4, 16384, ticket);
                    session.dispatchEvent(session, 1, 524288, ticket);
                }
            }
        }

        // Save off the post rate
        if (0L != response.postRate) {
            session.getTicketStatus().setTimeout((int)response.postRate);
        }
    }

    public InvitesRequest(final AppContext session)
    {
        this.session = session;
        // Captured at construction, so the since value reflects the refresh state when the request
        // was created.
        this.lastRefreshTime = this.session.getTimeSource().getLastSyncTime(true);
        this.includeSiblings = this.session.isRestoreEnabled();

        this.response = new InvitesResponse();
        this.parser = response;
    }
}
