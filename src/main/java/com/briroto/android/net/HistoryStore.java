/*
 * Saves inactive tickets from the ticket list to a storage unit named history_v2 and reloads the
 * completed ones whose expire time falls in the retention range. start() derives the retention
 * from the restore time, opens storage and loads. saveTickets writes nothing until markInvitesSent
 * has run at the end of HistoryManager's first sync. Active tickets are not stored; only their
 * latest expire time is saved as locExpTs, which HistoryManager reads back to report available
 * locations.
 */
package com.briroto.android.net;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class HistoryStore implements GCommon {
    AppContext context;
    private TimeSource clock;
    private StorageUnit storage;
    public GVector<TicketInternal> expiredTickets;
    public long latestExpire;
    public long retentionMillis;
    private boolean synced;
    public long locExpireTime;
    private long minExpire;
    private long maxExpire;

    public HistoryStore() {
        expiredTickets = new GVector<TicketInternal>();
        synced = false;
        latestExpire = 0;
        locExpireTime = 0;
        minExpire = 0;
        maxExpire = 0;
    }

    public void start(AppContext appContext) {
        context = appContext;
        clock = context.getTimeSource();
        long reten = context.getRestoreTime();
        // A restore time of -1 selects 30 days, which is 2,592,000,000 milliseconds.
        retentionMillis = (-1 == reten) ? 30L * 24 * 3600 * 1000 : reten;
        storage = new StorageUnit();
        storage.open(context, null, Helpers.staticString("history_v2"));
        loadTickets();
    }

    public void stop(GVector<Ticket> active) {
        saveTickets(active);
        storage.stop();
        storage = null;
        context = null;
    }

    public void onActiveChanged(boolean active, GVector<Ticket> tickets) {
        if (!active) {
            saveTickets(tickets);
        }
    }

    public void markInvitesSent(GVector<Ticket> tickets) {
        //  Last step of the first sync: pending invites of active tickets are marked as sent.
        for (int i = 0, j = tickets.size(); i < j; ++i) {
            TicketInternal t = (TicketInternal) tickets.elementAt(i);
            // Invites of inactive tickets are left as they are.
            if (!t.isActive()) continue;

            GArray targets2 = t.getInvites();
            for (int k = 0, l = targets2.length(); k < l; k++) {
                TicketEntry invite = (TicketEntry) targets2.at(k);
                // Invites in state 2 move to state 8 and are sent.
                if (2 == invite.getState()) {
                    invite.setState(8);
                    context.getTicketManager().sendInvite(invite);
                }
            }
        }
        // Clears the value loaded from disk, so updateFlags stops reporting those locations.
        locExpireTime = 0;
        synced = true;
    }

    void saveTickets(GVector<Ticket> tickets) {
        if (!synced) return;

        //  First, update bounds
        updateBounds();

        //  Now get a handle to root
        GValue values = new DataNode(2);

        long locExp = 0;
        int i = 0, j = tickets.length();
        if (i < j) {
            GValue ticketList = new DataNode(1);
            while (i < j) {
                TicketInternal t = (TicketInternal) tickets.elementAt(i++);
                if (t.isActive()) {
                    // Active tickets contribute only their expire time; the maximum becomes
                    // locExpTs, or 0 when none are active.
                    locExp = Math.max(locExp, t.getExpireTime());
                    continue;
                }
                GValue tv = new DataNode(2);
                t.writeTo(tv, 0);
                ticketList.addObject(tv);
            }
            // The expired key is written only when the list is non-empty.
            values.putValue(Helpers.staticString("expired"), ticketList);
        }
        values.put(Helpers.staticString("locExpTs"), locExp);

        //  Finally, trigger save
        storage.save(values);
    }

    private void loadTickets() {
        //  First get the value
        GValue val = storage.getValue();
        if (null == val) {
            return;
        }

        //  Just-in-time update + retrive values from disk
        updateBounds();
        locExpireTime = val.getLong(Helpers.staticString("locExpTs"));

        //  Read in the data
        GValue ticketList = val.getObject(Helpers.staticString("expired"));
        expiredTickets.removeAllElements();
        if (null != ticketList) {
            for (int i = 0, j = ticketList.size(); i < j; ++i) {
                GValue ticketVals = ticketList.getObjectAt(i);
                TicketInternal t = new Ticket2(false);
                t.readFrom(ticketVals);

                // Example with retention 30 days: a ticket is kept if it is completed and its
                // expire time lies between now minus 30 days and now minus 4 hours.
                if (isExpiredInRange(t)) {
                    expiredTickets.addElement(t);
                    // latestExpire only grows and ends as the maximum over the kept tickets.
                    latestExpire = Math.max(latestExpire, t.getExpireTime());
                }
            }
        }
    }

    private void updateBounds() {
        long ts = clock.getTime();
        minExpire = ts - retentionMillis;
        maxExpire = ts - 14400000L;
    }

    private boolean isExpiredInRange(Ticket t) {
        long expire = t.getExpireTime();
        return (t.isCompleted() && minExpire <= expire && expire <= maxExpire);
    }

    public static void deleteStore(FileStore helper, String prefix) {
        // Uses the same name that start opens, combined with the prefix.
        helper.deleteFile(StorageUnit.buildFileName(prefix, Helpers.staticString("history_v2")));
    }
}
