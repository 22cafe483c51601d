/*
 * Declares a ticket service tied to one session through start and released through stop. Creation
 * and lookup calls return GValue records rather than ticket objects, while later operations take
 * Ticket or TicketInternal.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Route;
import com.briroto.android.api.Schedule;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * Creates, updates and retires tickets for one session, set through start.
 */
public interface TicketManager extends GCommon
{
    //  Setup and shutdown
    public void start(AppContext briroto);
    public void stop();

    /**
     * The creation variants differ in what they take: ids with invites, a place, a duration with
     * an ETA, a route or a schedule member.
     */
    public GValue createTicket(long id, long start_time, String destination, GValue invites);

    //  Lookup an existing ticket
    public GValue lookupTicket(long id, String destination);

    public GValue createPlaceTicket(long duration, GPlace place);
    public GValue createTimedTicket(long duration, long eta, long start_time);
    public GValue createRouteTicket(long id, Route route);
    public GValue createMemberTicket(long id, Schedule member);

    //  Operations on ticket
    public void updateTicketPlace(Ticket ticket, String name, GPlace destination);
    public void updateTicketRoute(Ticket ticket, int duration, long eta, long start_time, int flags, Route route);
    public void updateTicketFlags(Ticket ticket, boolean remove_events, boolean close_all);
    public void updateTicketEvent(TicketInternal ticket, long duration, String eta, GValue start_time);
    public void sendTicket(Ticket ticket);
    public void sendInvite(Invite2 ticket_info);

    /**
     * Target entries are added to and removed from one ticket at a time as TicketEntry values.
     */
    public void addTicketTarget(TicketInternal ticket, TicketEntry entry);
    public void removeTicketTarget(TicketInternal ticket, TicketEntry entry);

    /**
     * Expire, cancel, complete, take ownership and delete each act on a single TicketInternal.
     */
    public void expireTicket(TicketInternal ticket);
    public void cancelTicket(TicketInternal ticket);
    public void completeTicket(TicketInternal ticket);
    public void takeOwnership(TicketInternal ticket);
    public void deleteTicket(TicketInternal ticket);

    public void setTicketActive(TicketInternal ticket, boolean active);

    public void setTicketData(TicketInternal ticket, GValue data);
    public void addTicketMember(TicketInternal ticket, Schedule member);

    public void refreshTicket(TicketInternal ticket);

    public void reloadAll();
}
