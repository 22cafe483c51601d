package com.briroto.android.net;

import com.briroto.android.api.Group;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/*package*/ class ListenerCollector
{
    /**
     * Gathers every object that has this listener registered: core managers, the session, members
     * with their linked objects and tickets, place tickets, the invite manager, and invites and
     * ticket invites with their linked objects. An object found twice is added twice.
     */
    public static GArray<Listenable> collectListeners(AppContext context, Notifier listener)
    {
        GVector<Listenable> collected = new GVector<Listenable>();

        // Collect common module listeners.
        addIfListening(collected, context, listener);
        addIfListening(collected, context.getLocationManager(), listener);
        addIfListening(collected, context.getLockable(), listener);
        addIfListening(collected, context.getSettings(), listener);
        addIfListening(collected, context.getTicketSession(), listener);

        // Collect members.
        GArray everyone = context.getContactStore().getMembers();
        int ecount = everyone.length();
        for (int i = 0; i < ecount; ++i)
        {
            // Collect.
            Member m = (Member)everyone.at(i);
            addIfListening(collected, m, listener);
            addIfListening(collected, m.getAvatar(), listener);
            GArray memberTickets = m.getTickets();
            int mtcount = memberTickets.length();
            for (int k = 0; k < mtcount; ++k)
            {
                addIfListening(collected, (Ticket)memberTickets.at(k), listener);
            }
        }

        // Collect tickets.
        GArray tickets = context.getPlaceStore().getTickets();
        int tcount = tickets.length();
        for (int i = 0; i < tcount; ++i)
        {
            addIfListening(collected, (Ticket)tickets.at(i), listener);
        }

        // Collect invites.
        addIfListening(collected, context.getInviteManager(), listener);
        GArray grps = context.getInviteManager().getGroups();
        int grpCount = grps.length();
        for (int i = 0; i < grpCount; ++i)
        {
            Group g = (Group)grps.at(i);
            addIfListening(collected, g, listener);
            addIfListening(collected, g.getImageSource(), listener);
        }
        // Collect ticket invites.
        GArray invitesGroup = context.getInviteManager().getPendingGroups();
        grpCount = invitesGroup.length();
        for (int i = 0; i < grpCount; ++i)
        {
            Group g = (Group)invitesGroup.at(i);
            addIfListening(collected, g, listener);
            addIfListening(collected, g.getImageSource(), listener);
        }

        return collected;
    }

    /**
     * Adds source once if its listener list holds an entry equal to listener, with a hash check
     * first. A null source is skipped, but a null listener is not checked.
     */
    public static void addIfListening(GVector<Listenable> target, Listenable source, Notifier listener)
    {
        // Common checks.
        if (null == source) return;

        // See if target listener set contains the specified listener.
        boolean listeningTo = false;
        int hash = listener.hashCode();
        GArray listeners = source.getListeners();
        int lcount = listeners.length();
        for (int i = 0; i < lcount; ++i)
        {
            Notifier current = (Notifier)listeners.at(i);
            if (current.hashCode() != hash) continue;
            if (!current.equals(listener)) continue;
            listeningTo = true;
            break;
        }

        // If yes, add the source to the target.
        if (listeningTo)
        {
            target.addElement(source);
        }
    }
}
