/*
 * Translates ticket edits into event packets and queued server requests. start caches the host,
 * its ticket-status queue and its time source. Each update builds a packet of event nodes through
 * createTicket and enqueues a TicketAppendRequest for the ticket's id, while the other actions
 * each enqueue one dedicated request. The second enqueue argument is true for immediate sending
 * except when a route update carries ETA or route data. Some node builders also record the message
 * or place in the host's recent lists.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Route;
import com.briroto.android.api.Schedule;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

/**
 * Turns ticket changes into queued server requests; start must run first, and after stop
 * every method fails on its null fields.
 */
class TicketProtocol implements TicketManager 
{
    public void start(AppContext briroto) 
    {
        this.host  = briroto;
        this.queue = briroto.getTicketStatus();
        this.clock = briroto.getTimeSource();
    }

    public void stop() 
    {
        this.host  = null;
        this.queue = null;
        this.clock = null;
    }

    public GValue createTicket(long timeOffset, long parentId, String name, GValue value)
    {
        // Every event node has the same four keys: t for the time, pid for the parent event id, n
        // for the name and v for the value.
        final GValue ticket = new DataNode(2);
        ticket.put(Helpers.staticString("t"), timeOffset);
        ticket.put(Helpers.staticString("pid"), parentId);
        ticket.put(Helpers.staticString("n"), name);
        ticket.putValue(Helpers.staticString("v"), value);

        return ticket;
    }

    public void updateTicketPlace(Ticket ticket, String message, GPlace destination) 
    {
        // Create initial packet
        final GValue packet = new DataNode(1);
        // Reads the time through the host's time source instead of the cached clock.
        final long timeOffset = this.host.getTimeSource().getTime();

        if (!Helpers.isEmpty(message))
        {
            // A message is added only when non-empty, and lookupTicket also records it among the
            // host's recent messages.
            packet.addObject(lookupTicket(timeOffset, message));
        }

        if (null != destination)
        {
            packet.addObject(createPlaceTicket(timeOffset, destination));
        }

        // Is there data to send?
        if (packet.size() > 0)
        {
            // Nothing is enqueued when neither a message nor a destination was given.
            this.queue.enqueue(new TicketAppendRequest(this.host, ticket.getId(), packet), true);
        }
    }

    public void updateTicketRoute(
            Ticket ticket,
            int arrivalTimeSetMode,
            long arrivalConfidenceSecs,
            long arrivalTimeOffset,
            int routeSetMode,
            Route route)
    {
        final long timeOffset = this.clock.getTime();

        final GValue packet = new DataNode(1);
        boolean sendNow = true;

        // Check for ETA data
        if (0 == arrivalTimeSetMode)
        {
            // A set mode of 0 sends an eta event with an empty value; a negative mode, or a
            // positive one without a positive offset, adds nothing.
            packet.addObject(createTicket(timeOffset, 0, Helpers.staticString("eta"), new DataNode()));
        }
        else if (arrivalTimeSetMode > 0 && arrivalTimeOffset > 0)
        {
            packet.addObject(createTimedTicket(timeOffset, arrivalConfidenceSecs, arrivalTimeOffset));
            // Real ETA data defers sending, so sendNow becomes false.
            sendNow = false;
        }

        // Check for route data
        if (0 == routeSetMode)
        {
            packet.addObject(createTicket(timeOffset, 0, Helpers.staticString("route"), new DataNode()));
        }
        else if (routeSetMode > 0 && null != route)
        {
            packet.addObject(createRouteTicket(timeOffset, route));
            // For example, arrivalTimeSetMode 1 with offset 0 and routeSetMode 0 yields only an
            // empty route event, which is sent at once.
            sendNow = false;
        }

        // Is there data to send?
        if (packet.size() > 0)
        {
            this.queue.enqueue(new TicketAppendRequest(this.host, ticket.getId(), packet), sendNow);
        }
    }

    public void updateTicketFlags(Ticket ticket, boolean message, boolean destination)
    {
        // Create our node
        final long timeOffset = this.clock.getTime();
        final GValue packet = new DataNode(1);

        if (message)
        {
            // A true flag sends an empty value under that name; a false flag adds nothing.
            packet.addObject(createTicket(timeOffset, 0, Helpers.staticString("message"), new DataNode()));
        }

        if (destination)
        {
            packet.addObject(createTicket(timeOffset, 0, Helpers.staticString("destination"), new DataNode()));
        }

        // Is there data to send?
        if (packet.size() > 0)
        {
            this.queue.enqueue(new TicketAppendRequest(this.host, ticket.getId(), packet), true);
        }
    }

    public void updateTicketEvent(TicketInternal ticket, long parentId, String key, GValue data) 
    {
        long createTime = this.host.getTimeSource().getTime();
        final GValue packet = new DataNode(1);
        // Unlike the other updates, this one always enqueues, since the packet always holds
        // exactly one event.
        packet.addObject(createTicket(createTime, parentId, key, data));
        this.queue.enqueue(new TicketAppendRequest(this.host, ticket.getId(), packet), true);
    }

    public void sendTicket(Ticket ticket)
    {
        this.queue.enqueue(new TicketCreateRequest(this.host, (TicketInternal)ticket), true);
    }

    public void sendInvite(Invite2 invite)
    {
        this.queue.enqueue(new InviteUpdateRequest(this.host, invite), true);
    }

    public void addTicketTarget(TicketInternal ticket, TicketEntry target)
    {
        int type = target.getType();
        if (0 == type)
        {
            // A target of type 0 gets no server request: its state is set to 8 and the ticket
            // dispatches event 65536 to the host.
            target.setState(8);
            ticket.dispatchEvent(this.host, 4, 65536, ticket);
        }
        else
        {
            // Add this target to the cache
            AppContext host = this.host;
            // Other targets are cached in the recipient store before the invite request is queued.
            host.getRecipientStore().addRecipient(target);

            // Request the backend to create invite. Prioritize!
            this.queue.enqueue(new CreateInviteRequest(ticket, target, host), true);
        }
    }

    public void removeTicketTarget(TicketInternal ticket, TicketEntry target)
    {
        this.queue.enqueue(new DeleteInviteTask(this.host, ticket, target), true);
    }

    public void expireTicket(TicketInternal ticket)
    {
        this.queue.enqueue(new TicketExpireRequest(this.host, ticket), true);
    }

    public void cancelTicket(TicketInternal ticket)
    {
        // Cancelling goes through a set-ownership call with the ticket's session id and property
        // map.
        this.queue.enqueue(new SetOwnershipRequest(this.host, ticket, ticket.getSessionId(), ticket.getPropertyMap()), true);
    }

    public void completeTicket(TicketInternal ticket)
    {
        this.queue.enqueue(new UpdateTicketRequest(this.host, ticket), true);
    }

    public void takeOwnership(TicketInternal ticket)
    {
        this.queue.enqueue(new TakeOwnershipRequest(this.host, ticket), true);
    }

    public void deleteTicket(TicketInternal ticket)
    {
        this.queue.enqueue(new TicketDeleteRequest(this.host, ticket), true);
    }

    public void setTicketActive(TicketInternal ticket, boolean active)
    {
        this.queue.enqueue(new GetTicketRequest(this.host, ticket, active), true);
    }

    public void setTicketData(TicketInternal ticket, GValue data)
    {
        this.queue.enqueue(new SetVisibilityRequest(this.host, ticket, data), true);
    }

    public void addTicketMember(TicketInternal ticket, Schedule member)
    {
        // The travel mode is sent as one event with parent id 0; a null member or mode 0 sends an
        // empty value.
        updateTicketEvent(ticket, 0, Helpers.staticString("travel_mode"), buildTravelModeNode(member));
    }

    public void refreshTicket(TicketInternal ticket)
    {
        // Indicate ticket has completed
        DiagLog.log(1, "[TicketProtocol.appendCompleted] Completing: " + Helpers.safeString(ticket.getId()));
        GValue packet = new DataNode(1);
        // The completed event is stamped with the ticket's expire time rather than the current
        // time and carries a true value.
        packet.addObject(createTicket(ticket.getExpireTime(), 0, Helpers.staticString("completed"), new DataNode(true)));
        this.queue.enqueue(new TicketAcceptHandler(this.host, ticket, packet), true);
    }

    public void reloadAll()
    {
        // Reloads only while the marked refresh time is older than the last server sync time;
        // otherwise the call does nothing.
        if (this.clock.getMarkedTime() < this.clock.getLastSyncTime(false)) 
        {
            this.queue.enqueue(new InvitesRequest(this.host), true);
        }
    }

    public GValue lookupTicket(long createTime, String query)
    {
        this.host.getRecentMessages().addMessage(query);
        return createTicket(createTime, 0, Helpers.staticString("message"), new DataNode(query));
    }

    public GValue createPlaceTicket(long createTime, GPlace destination)
    {
        // Log to recent places
        this.host.getPlaceCollection().add(destination);

        // Create our place node
        GValue place = new DataNode(2);
        // Latitude and longitude are always sent; the name is sent only when non-empty.
        place.put(Helpers.staticString("lat"), destination.getLatitude());
        place.put(Helpers.staticString("lng"), destination.getLongitude());
        String name = destination.getName();
        if (!Helpers.isEmpty(name))
            place.put(Helpers.staticString("name"), name);

        return createTicket(createTime, 0, Helpers.staticString("destination"), place);
    }

    public GValue createTimedTicket(long createTime, long arrivalConfidenceSecs, long arrivalTimeOffset)
    {
        GValue node = new DataNode(2);
        node.put(Helpers.staticString("eta"), arrivalTimeOffset);
        // eta holds the arrival time offset, while eta_ts holds the arrival confidence value.
        node.put(Helpers.staticString("eta_ts"), arrivalConfidenceSecs);

        return createTicket(createTime, 0, Helpers.staticString("eta"), node);
    }

    public GValue createRouteTicket(long createTime, Route route)
    {
        GValue node = new DataNode(2);
        // Points are encoded by RouteCodec; the route must also be a LocationTicket, or the cast
        // below throws ClassCastException.
        String points = RouteCodec.encodePoints(route);
        node.put(Helpers.staticString("points"), points);
        LocationTicket p = (LocationTicket)route;
        int type = p.getSource();
        // Source and distance are sent only when non-zero.
        if (0 != type)
        {
            node.putValue(Helpers.staticString("src"), new DataNode((long) type));
        }
        int distance = p.getDistance();
        if (0 != distance)
        {
            node.putValue(Helpers.staticString("distance"), new DataNode((long) distance));
        }
        return createTicket(createTime, 0, Helpers.staticString("route"), node);
    }

    public GValue createMemberTicket(long createTime, Schedule member)
    {
        return createTicket(createTime, 0, Helpers.staticString("travel_mode"), buildTravelModeNode(member));
    }

    private GValue buildTravelModeNode(Schedule member) 
    {
        if (null == member) 
        {
            return new DataNode();
        }

        // Check mode
        int mode = member.getMode();
        // Both a null member and mode 0 produce an empty node, the same kind of empty value that
        // the zero set modes send in updateTicketRoute.
        if (0 == mode)
        {
            return new DataNode();
        }

        // Build node
        GValue node = new DataNode(2);
        node.put(Helpers.staticString("type"), TravelMode.modeToString(mode));

        // Check settings
        GValue settings = member.getSettings();
        // When present, the member's own settings object is attached as it is.
        if (null != settings)
        {
            node.putValue(Helpers.staticString("settings"), settings);
        }

        return node;
    }

    private AppContext      host;
    private TicketStatus   queue;
    private TimeSource      clock;
}
