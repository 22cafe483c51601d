/*
 * Resolves a list of incoming invites against known person entries. execute runs on a TaskWorker
 * thread, and because isBackground is true, onComplete is posted to the scheduler afterwards.
 * matchInvites picks unresolved invites of types 2 and 3 and pairs each with a ticket whose member
 * address matches, recording the pairs in parallel lists. onComplete then resolves type 11 invites
 * through the ticket repository and type 1 invites by creating a contact group, applies the
 * recorded pairs, and dispatches the listener. setTickets must be called before execute whenever
 * pending invites exist, since tickets is read without a check.
 */
package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/* package */ class InviteMatcher extends AsyncTask implements InviteListener {
    private AppContext appContext;
    private GVector<PersonEntry> tickets;
    private GArray<Invite2> inviteList;
    private PlaceListener listener;

    /**
     * Rebuilt on each matchInvites call, and shrunk as matches are found, so it ends up holding
     * the invites that could not be paired.
     */
    private GVector<Invite2> pendingInvites;
    /**
     * Parallel to matchedTickets: the invite at index i was paired with the ticket at index i.
     * Both stay null when nothing was pending.
     */
    private GVector<Invite2> matchedInvites;
    private GVector<PersonEntry> matchedTickets;

    public static final long SLEEP_MS = 10;

    public InviteMatcher(AppContext c, GArray<Invite2> i, PlaceListener l) {
        appContext = c;
        inviteList = i;
        listener = l;
    }

    private void matchInvites() {
        // first, collect the unresolved invites of types 2 and 3
        int len = inviteList.length();
        pendingInvites = new GVector<Invite2>(len);
        for (int i = 0; i < len; ++i) {
            TicketEntry entry = (TicketEntry)inviteList.at(i);
            int type = entry.getType();
            // Only invites with no person yet and of type 2 or 3 can be paired by address.
            if (null == entry.getPerson() && (3 == type ||
                                       2 == type)) {
                pendingInvites.addElement(entry);
            }
        }

        int pendingCount = pendingInvites.size();
        if (0 == pendingCount) {
            return;
        }

        // still have pending invites, so look for a match among the members' addresses
        matchedInvites = new GVector<Invite2>(pendingCount);
        matchedTickets = new GVector<PersonEntry>(pendingCount);
        int tc = tickets.size();
        // The abort flag is checked once per ticket, so an abort stops the scan between tickets
        // but not partway through one.
        for (int t = 0; t < tc && !aborted; ++t) {
            // extract member and compare to incoming invites
            PersonEntry ticket = tickets.elementAt(t);
            GArray members = ticket.getMembers();
            len = members.length();
            // Each ticket yields at most one match, because the break after the first matching
            // member moves on to the next ticket.
            for (int m = 0; m < len; ++m) {
                Invite2 match = null;
                PlaceInfo member = (PlaceInfo) members.at(m);
                int type = member.getType();
                // Member type 1 pairs with invite type 3, and member type 2 with invite type 2;
                // other member types never match.
                if (1 == type) {
                    match = findMatch(member, pendingCount, 3);
                } else if (2 == type) {
                    match = findMatch(member, pendingCount, 2);
                }
                if (null != match) {
                    // matched, so take it out from pending list
                    pendingInvites.removeElement(match);
                    matchedInvites.addElement(match);
                    matchedTickets.addElement(ticket);
                    break;
                }
            }
            // if all matched, we can stop
            pendingCount = pendingInvites.size();
            if (0 == pendingCount) {
                return;
            }
        }
    }

    /**
     * Linear scan of the first count pending invites for one of the given type whose address
     * equals the member's; returns the first hit, or null.
     */
    private Invite2 findMatch(PlaceInfo member, int count, int type) {
        String address = member.getAddress();
        for (int i = 0; i < count; ++i) {
            // get entry and filter by type
            Invite2 entry = pendingInvites.at(i);
            if (entry.getType() != type) {
                continue;
            }

            // check for match
            String invite = entry.getAddress();
            if (Helpers.safeEquals(address, invite)) {
                return entry;
            }
        }
        return null;
    }

    public void setTickets(GVector<PersonEntry> tickets) {
        this.tickets = tickets;
    }

    @Override
    public void execute() {
        // attempt to resolve immediate invites now
        matchInvites();

        Platform.sleep(SLEEP_MS);
    }

    @Override
    public void onComplete() {
        // When the context is not started, nothing is resolved and the listener is not called.
        if (!appContext.isStarted()) {
            return;
        }

        // don't bother with any more work or callbacks
        if (aborted) {
            return;
        }

        // handle unmatched invites
        int len = inviteList.length();
        for (int i = 0; i < len; ++i) {
            TicketEntry entry = (TicketEntry)inviteList.at(i);

            // check for invite type
            int type = entry.getType();
            // Only types 11 and 1 are resolved in this loop. Types 2 and 3 are resolved only
            // through the matched list below, so unmatched ones stay unresolved.
            if (11 == type) {
                // this is a handoff code invite, so attempt to register
                HandoffProvider handoffProvider = (HandoffProvider) appContext.getTicketRepository();
                entry.resolve(handoffProvider.resolve(entry));
            } else if (1 == type) {
                ContactStore contactStore = appContext.getContactStore();
                ShareGroup group = contactStore.createGroup(entry.getAddress(), true);
                entry.resolve(new ContactPerson(group));
            }
        }

        // now place matched invites
        if (null != matchedInvites) {
            // The length of matchedInvites indexes both lists, relying on the two being filled in
            // step.
            len = matchedInvites.length();
            for (int i = 0; i < len; ++i) {
                ((TicketEntry) matchedInvites.at(i)).resolve((Person) matchedTickets.at(i));
            }
        }

        // finally, if any listener, invoke it
        if (null != listener) {
            // Runs last, after every resolve above has been applied.
            listener.dispatch(appContext);
        }
    }

    @Override
    public boolean isBackground() {
        return true;
    }
}
