package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Identified;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Route;
import com.briroto.android.api.Schedule;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDataListener;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;
import java.util.Hashtable;

class Ticket2 implements TicketInternal
{
    //-----------------------------------------------------------
    //  Data
    //-----------------------------------------------------------

    /** Session object. */
    private AppContext session;

    /** Time source to get current time. */
    private TimeSource clock;

    /** Listener notified of ticket changes. */
    private TicketObserver ticketListener;

    /** Syncer interface for ticket management operations. */
    private TicketManager syncer;

    /** Indicates this ticket is local. */
    private boolean local;

    /** Indicates editing is allowed. */
    private boolean on;

    /** Ticket id. */
    private String ticketId;

    /** Short code for external shares. */
    private String shortCode;

    /** Access code. */
    private String extra;

    /** Indicates if ticket is in stale/active state. */
    private boolean stale;

    /** Ticket name. */
    private String name;

    /** Ticket source. */
    private String source;

    /** Ticket's current state. */
    private int state;

    /** Account owner associated with this ticket. */
    private Identified owner;

    /** Group identifier for tickets associated with the same group. */
    private String groupKey;

    /** Generic map of data associated with the group. */
    private GValue groupData;

    /** List of invites associated with this ticket. */
    private GVector<Invite2> invites;

    /** Ticket start time. */
    private long startTime;

    /** Ticket expiration time. */
    private long expireTime;

    /** Expiration time recorded in last update. */
    private long lastExpireTime;

    /** Share duration. */
    private int duration;

    /** Message associated with the ticket (if any). */
    private String message;

    /** Destination point associated with the ticket (if any). */
    private GPlace destination;

    /** Location data associated with the ticket. */
    private LocationTicket location;

    /** Time left until arrival in milliseconds (if ETA is set). */
    private long eta;

    /** Timestamp when ETA was set. */
    private long etaTimestamp;

    /** Route information associated with the ticket (if any). */
    private Route route;

    /** Travel mode associated with the ticket (if any). */
    private Schedule travelMode;

    /** Indicates the ticket has been completed. */
    private boolean completed;

    /** Last sync time. */
    private long lastSync;

    /** Event data keyed by event id. */
    private Hashtable<Long, GValue> entries;

    /** Time window after the last view during which the ticket counts as recently viewed. */
    private int staleTimeout;

    /** Value to determine if ticket is recently viewed. */
    private long viewExpire;

    /** Flag is true when ticket has recent views. */
    private boolean viewed;

    /** Expire timer task. */
    private Runnable expireTimer;

    /** Completion timer task. */
    private Runnable completionTimer;

    /** Geofence associated with the ticket. */
    private GGeofence callback;

    /** States in which details can't be edited. */
    private int blockedStates;

    /** Listener list and user defined values. */
    private CommonSink listeners;

    //-----------------------------------------------------------
    //  Ticket
    //-----------------------------------------------------------

    public Ticket2(boolean isLocal)
    {
        // Setup local state
        local = isLocal;
        on = true;
        stale = true;

        // Setup current state
        state = 1;

        // To be filled in later
        invites = new GVector<Invite2>();
        startTime = 0;
        expireTime = 0;
        lastExpireTime = 0;
        duration = 0;
        location = new LocationHistory();
        eta = 0;
        etaTimestamp = 0;
        completed = false;
        lastSync = 0;

        // Initialize mutable event set
        entries = new Hashtable<Long, GValue>();

        // Set default stale timeout
        staleTimeout = 120000;

        // Calc initial view timer
        viewExpire = 0;
        viewed = false;

        // Default blocked states
        blockedStates = 992;

        // Create listener set
        listeners = new CommonSink(Helpers.staticString("Ticket"));
    }

    //-----------------------------------------------------------
    // Ticket Implementation
    //-----------------------------------------------------------

    /*
     * Ticket ID.
     */
    public String getId()
    {
        return ticketId;
    }

    /*
     * Indicates whether the ticket is local.
     */
    public boolean isLocal()
    {
        return local;
    }

    /*
     * Indicates editing is allowed for this share.
     */
    public boolean isOn()
    {
        return on;
    }

    /*
     * Indicates editing is disallowed for this share.
     */
    public boolean isOff()
    {
        return !on;
    }

    /*
     * Returns a copy of the visibility of the share.
     */
    public GValue getVisibility()
    {
        GValue visibility = getField(0, Helpers.staticString("visibility"));
        return (visibility != null) ? visibility.copy() : null;
    }

    /*
     * Indicates whether the ticket is visible.
     */
    public boolean isVisible()
    {
        GValue observers = getVisibility();
        // A ticket with no visibility entry counts as visible.
        if (null == observers)
            return true;
        String ownerVal = observers.getString(Briroto.getVisibilityTypeKey());
        String testVal = Briroto.getVisibleValue();
        return Helpers.safeEquals(ownerVal, testVal);
    }

    /*
     * Returns short code for external shares.
     */
    public String getSubtitle()
    {
        return shortCode;
    }

    /*
     * Ticket's current state.
     */
    public int getState()
    {
        return state;
    }

    /*
     * Returns the account owner associated with this share.
     */
    public Identified getIdentity()
    {
        return owner;
    }

    /*
     * Returns the session id associated with this share's group.
     */
    public String getSessionId()
    {
        return groupKey;
    }

    /*
     * Returns the property map associated with this share's group.
     */
    public GValue getPropertyMap()
    {
        return groupData;
    }

    /*
     * Member associated with this ticket.
     */
    public Member getMember()
    {
        if (null == session)
            return null;

        // The user's own tickets belong to the self user.
        if (ticketListener == (TicketObserver) session.getHistoryManager())
        {
            return session.getGroupSet().getSelf();
        }

        // Else the listener is the member this ticket belongs to.
        return (Member) ticketListener;
    }

    /*
     * Indicates whether the ticket is in an active state and editable.
     */
    public boolean isActive()
    {
        // Active means the state shares a bit with 0x12 (state 2 or 16) and editing is allowed.
        return (0 != (0x12 & state) && on);
    }

    /*
     * Indicates whether the ticket runs on the server (state 16) rather than awaiting creation.
     */
    public boolean hasStarted()
    {
        return (16 == state);
    }

    /*
     * Indicates whether the ticket is completed.
     */
    public boolean isCompleted()
    {
        // Check for completed flag
        if (completed)
            return true;

        // If moved to expired state, consider ticket completed after 2 minutes
        return (64 == state && expireTime + 120000 < getTime());
    }

    /*
     * Indicates whether the ticket has moved to the expired state.
     */
    public boolean isExpired()
    {
        return 64 == state;
    }

    /*
     * Retrieves the list of invites.
     */
    public GArray<Invite2> getInvites()
    {
        return invites;
    }

    /*
     * Gets the share duration.
     */
    public int getDuration()
    {
        // Once both start and expire times are known, the duration comes from them instead of the
        // stored field. For example, a start of 1000 and an expire of 61000 give 60000.
        if (0 == startTime || 0 == expireTime)
            return duration;
        return (int)(expireTime - startTime);
    }

    /*
     * Start time for the share.
     */
    public long getStartTime()
    {
        return startTime;
    }

    /*
     * Expiration time for the share.
     */
    public long getExpireTime()
    {
        return expireTime;
    }

    /*
     * Retrieve the message (if any) associated with this ticket.
     *
     * @return the message string or <code>null</code> if no message.
     */
    public String getMessage()
    {
        return message;
    }

    /*
     * Retrieve any destination set for this ticket.
     *
     * @return the destination object or <code>null</code> if no destination
     * set.
     */
    public GPlace getDestination()
    {
        return destination;
    }

    /*
     * Returns the location data of the ticket.
     */
    public Route getRoute()
    {
        return location;
    }

    /*
     * Sets the ETA (zero removes it).
     */
    public void setStartEta(long eta)
    {
        // A zero ETA passes extent 0, which clears the ETA. Route extent -1 leaves the route
        // unchanged.
        initialize((0 == eta ? 0 : 1), getTime(), eta, -1, null);
    }

    /*
     * Get the current estimated time left in milliseconds
     */
    public long getEtaMillis()
    {
        if (session == null || 0 == eta)
            return eta;
        // The ETA counts down from when it was set. For example, an eta of 600000 set at time
        // 1000, read at time 61000, gives 540000. The result can go negative once the ETA has
        // passed.
        return eta - (session.getTime() - etaTimestamp);
    }

    /*
     * Sets or removes the route and notifies about the change.
     */
    public void applyRoute(Route route)
    {
        // ETA extent -1 leaves the ETA unchanged. A null route passes route extent 0, which clears
        // the route.
        initialize(-1, 0, 0, (null == route ? 0 : 1), route);
    }

    /**
     * Retrieves the route data object.
     */
    public Route getActiveRoute()
    {
        return route;
    }

    /*
     * Returns the current travel mode.
     */
    public Schedule getSchedule()
    {
        return travelMode;
    }

    /*
     * Returns the raw ETA value.
     */
    public long getCreatedTime()
    {
        return eta;
    }

    /*
     * Returns the ETA timestamp.
     */
    public long getUpdatedTime()
    {
        return etaTimestamp;
    }

    /*
     * Returns the invite for a specific code.
     */
    public Invite2 getInviteById(String code)
    {
        // Check for invalid input
        if (Helpers.isEmpty(code))
            return null;

        // Loop looking for target
        Invite2 rec;
        String codeRec;
        int ii, count = invites.size();
        for (ii = 0; ii < count; ++ii)
        {
            // Check if this is correct target
            rec = invites.elementAt(ii);
            codeRec = rec.getSubtitle();
            if (Helpers.isEmpty(codeRec))
                continue;
            if (!code.equals(codeRec))
                continue;

            // Return matching invite record
            return rec;
        }

        return null;
    }

    /*
     * Returns the invite for a specific share destination.
     */
    public Invite2 getInviteByName(String address)
    {
        if (Helpers.isEmpty(address))
            return null;

        // Loop looking for target
        Invite2 rec;
        String addressRec;
        int ii, count = invites.size();
        for (ii = 0; ii < count; ++ii)
        {
            // Check if this is correct target
            rec = invites.elementAt(ii);
            addressRec = rec.getAddress();
            if (Helpers.isEmpty(addressRec))
                continue;
            if (!address.equals(addressRec))
                continue;

            // Return matching invite record
            return rec;
        }

        // Value does not exist
        return null;
    }

    /*
     * Returns the first invite for a specific type.
     */
    public Invite2 getInviteAt(int type)
    {
        // Loop looking for target
        Invite2 rec;
        int ii, count = invites.size();
        for (ii = 0; ii < count; ++ii)
        {
            // Check if this is correct target
            rec = invites.elementAt(ii);
            if (rec.getType() != type)
                continue;

            // Return matching invite record
            return rec;
        }

        // Value does not exist
        return null;
    }

    /*
     * Checks whether an invite can be added.
     */
    public boolean canAddInvite(Invite2 rec)
    {
        // Already part of this ticket
        if (invites.contains(rec))
            return false;

        // Already bound elsewhere
        if (null != ((TicketEntry)rec).getBoundBriroto())
            return false;

        // Specialized checks
        int recType = rec.getType();
        String checkValue;

        switch (recType)
        {
            // Only one invite of each of these types allowed
            case 4:
            case 5:
            case 9:
            case 10:
            {
                if (null != getInviteAt(recType))
                    return false;
                break;
            }

            // No restrictions
            case 6:
            {
                break;
            }

            // Only one invite of either of these types allowed, and it
            // needs an address or a title
            case 8:
            case 11:
            {
                // Types 8 and 11 share one slot: a ticket holds at most one invite of either type,
                // and each needs its own identifying field.
                if (null != getInviteAt(11))
                    return false;
                if (null != getInviteAt(8))
                    return false;

                // Check field data
                if (8 == recType)
                {
                    checkValue = rec.getAddress();
                    if (Helpers.isEmpty(checkValue))
                        return false;
                }
                else if (11 == recType)
                {
                    checkValue = rec.getTitle();
                    if (Helpers.isEmpty(checkValue))
                        return false;
                }
                break;
            }

            // Default is a unique, non-empty address
            default:
            {
                // All other types are matched by address, so two invites of such types with the
                // same address are refused even if their types differ.
                checkValue = rec.getAddress();
                if (Helpers.isEmpty(checkValue))
                    return false;
                if (null != getInviteByName(checkValue))
                    return false;
                break;
            }
        }

        return true;
    }

    /*
     * Adds an invite to the ticket and sends it to the server if the
     * ticket has an id.
     */
    public boolean addInvite(Invite2 rec)
    {
        // Can't add once completed
        if (local || !on || 64 == state || null == rec)
        {
            return false;
        }

        // Check if the invite is allowed
        if (!canAddInvite(rec))
        {
            return false;
        }

        // Attach the invite to this ticket.
        setTicketInfo(rec);

        // Check if we're part of a session yet
        if (session == null)
            return true;
        ((TicketEntry)rec).bindBriroto(session);

        // Post changes
        if (!Helpers.isEmpty(ticketId))
        {
            syncer.addTicketTarget(Helpers.wrapThis(this), (TicketEntry)rec);
        }

        return true;
    }

    /*
     * Removes an invite from the ticket, depending on its state either
     * locally or through the server.
     */
    public boolean removeInvite(Invite2 rec)
    {
        // Make sure we're in a runnable state
        if (local || !on || 64 == state)
        {
            return false;
        }

        // Check for errors
        if (null == rec || !invites.contains(rec))
        {
            return false;
        }
        int recState = rec.getState();
        // Invites in states 5 and 6 cannot be removed.
        if (5 == recState || 6 == recState)
        {
            return false;
        }

        // Identify state change
        if (7 == recState || 9 == recState)
        {
            applyTicketInfo(rec, true);
        }
        else
        {
            if (null == session || Helpers.isEmpty(ticketId))
                applyTicketInfo(rec, false);
            else
            {
                String expectedCheckValue = rec.getSubtitle();
                // Server deletion needs the invite's code, so an invite without one is refused.
                if (Helpers.isEmpty(expectedCheckValue))
                    return false;

                // Remove on the server
                syncer.removeTicketTarget(Helpers.wrapThis(this), (TicketEntry)rec);
            }
        }

        return true;
    }

    /*
     * Indicates whether the ticket was viewed recently.
     */
    public boolean isRecentlyViewed()
    {
        long timeNow = (clock != null) ? clock.getTime() : 0;
        return (timeNow < viewExpire);
    }

    /*
     * Sets the expire time on a ticket that hasn't been sent yet.
     */
    public void setExpireTimeIfNew(long expireTime)
    {
        // Need to have unsent ticket
        if (null != session || !Helpers.isEmpty(ticketId) || !Helpers.isEmpty(shortCode))
            return;

        // Keep unsent ticket
        this.expireTime = expireTime;
    }

    /*
     * Sets ticket visibility key and value pair
     */
    public boolean setVisibility(String visibleValue, String notVisibleValue)
    {
        // Check if edits are disallowed
        if (local || 0 != (blockedStates & state))
        {
            return false;
        }

        // Check for valid parameter values
        if (!Helpers.safeEquals(Briroto.getHiddenValue(), visibleValue) && !Helpers.safeEquals(Briroto.getVisibleValue(), visibleValue))
            return false;

        // Check existing data
        GValue visibility = getVisibility();
        if (null != visibility)
        {
            // Make sure this is a change of value
            String visibleCurr = visibility.getString(Briroto.getVisibilityTypeKey());
            String notVisibleCurr = visibility.getString(Briroto.getVisibilityContextKey());
            // If both the visibility value and the context are unchanged, nothing is stored or
            // sent.
            if (Helpers.safeEquals(visibleCurr, visibleValue))
            {
                if (Helpers.safeEquals(notVisibleCurr, notVisibleValue))
                    return false;
            }
        }

        // Apply locally
        visibility = new DataNode(2);
        visibility.put(Briroto.getVisibilityTypeKey(), visibleValue);
        visibility.put(Briroto.getVisibilityContextKey(), notVisibleValue);
        // Visibility is stored as event 0 under the "visibility" key, which is where getVisibility
        // reads it back.
        recordEvent(0, Helpers.staticString("visibility"), visibility);

        // Check if we're part of a session yet
        if (session == null)
        {
            return true;
        }

        // Notify the listener
        if (ticketListener != null)
            ticketListener.onReset();

        // Push to server if the ticket has an id
        if (getId() != null)
        {
            syncer.setTicketData(Helpers.wrapThis(this), visibility);
        }

        session.getPlaceStore().persist(Helpers.<TicketInternal>wrapThis(this));

        // Notify observers
        dispatchEvent(session, 4, 8, Helpers.wrapThis(this));

        return true;
    }

    /*
     * Sets ticket details
     */
    public boolean modify(int duration, String message, GPlace destination)
    {
        // Check if edits are disallowed
        if (local || 0 != (blockedStates & state))
        {
            return false;
        }

        String messageValue = message;
        GPlace destinationValue = destination;
        if (!on)
        {
            // Only a zero duration is accepted when editing is off.
            if (0 != duration)
            {
                return false;
            }

            // Remove details.
            messageValue = null;
            destinationValue = null;
        }

        // apply new duration
        int flags = 0;
        // A duration of -1 means "leave unchanged". Any other negative duration is rejected, but
        // only after the edit checks above have passed.
        if (-1 != duration)
        {
            // Make sure the supplied duration is valid.
            if (duration < 0)
                return false;

            // Keep value locally
            flags |= 0x10;
            this.duration = duration;
        }

        // Only allow the message to change if one was supplied.
        if (!Helpers.isEmpty(messageValue))
        {
            flags |= 0x20;
            this.message = messageValue;
        }

        // Set destination if specified.
        if (destinationValue != null)
        {
            flags |= 0x40;

            setDestination(destinationValue);
        }

        if (session == null)
            return true;

        TicketInternal ticket = Helpers.wrapThis(this);
        if (-1 != duration)
        {
            if (0 == duration)
            {
                sendTruncated(ticket);
            }

            // Make sure the duration is limited by session configuration.
            this.duration = Math.min(this.duration, session.getConfig().getMaxTicketLength());

            // Update expire time for the new duration.
            applyTimeOffset(session.getTime() + this.duration, false);
        }

        // When destination is set in this session mode, clear ETA and route.
        if (destinationValue != null && session.getFlags() == 2)
        {
            flags |= 0x300;

            setPosition(0, 0);
            setRoute((Route)null);
        }

        // Inform server unless ticket has no id.
        if (!Helpers.isEmpty(ticketId))
        {
            // A zero duration expires the ticket on the server rather than updating its duration.
            // The details update is sent in either case.
            if (0 == duration)
            {
                syncer.expireTicket(ticket);
            }
            else if (-1 != duration)
            {
                syncer.completeTicket(ticket);
            }
            syncer.updateTicketPlace(ticket, messageValue, destinationValue);
        }

        if (0 != flags)
        {
            // Notify observers
            dispatchEvent(session, 4, flags, ticket);

            // Every detail change is also announced at session level with code 1/524288, the same
            // one sendUpdateFlags uses for non-local tickets.
            session.dispatchEvent(session, 1, 524288, ticket);
        }

        return true;
    }

    /*
     * Extends the share duration.
     */
    public boolean extendDuration(int extraSeconds)
    {
        // Check inputs
        if (local || 0 != (blockedStates & state) || 0 >= extraSeconds)
        {
            return false;
        }

        int newDuration;

        // Share not started
        if (0 == startTime)
        {
            newDuration = (this.duration + extraSeconds);
        }

        // No ticket id yet
        else if (null == ticketId)
        {
            if (null == session)
                return false;

            // Just get time left on timer
            newDuration = (int)(expireTime - session.getTime());
            newDuration += extraSeconds;
        }

        // Ticket has an id
        else
        {
            // Check if made any changes
            int check = (int)(expireTime - startTime);

            // No changes made to local duration
            if (this.duration == check)
            {
                if (null == session)
                    return false;

                // Just get time left on timer
                newDuration = (int)(expireTime - session.getTime());
                newDuration += extraSeconds;
            }

            // Local state has changes
            else
            {
                newDuration = this.duration;
                newDuration += extraSeconds;
            }
        }

        // Let modify do the work of making changes
        return modify(newDuration, null, null);
    }

    /*
     * Clears ticket details
     */
    public boolean clearFields(boolean messageField, boolean destinationField)
    {
        // Check if edits are disallowed
        if (local || !on || 64 == state)
        {
            return false;
        }

        // Check what information needs to be cleared
        int flags = 0;
        if (messageField)
        {
            flags |= 0x20;
            message = null;
        }
        if (destinationField)
        {
            flags |= 0x40;
            setDestination(null);
            // Clearing the destination also clears the ETA and route, since both extents are 0.
            initialize(0, 0, 0, 0, null);
        }

        // Check if we're part of a session yet
        if (session == null)
        {
            return true;
        }
        Ticket ticket = Helpers.wrapThis(this);

        // Push updates to server if the ticket has an id
        if (!Helpers.isEmpty(ticketId))
        {
            syncer.updateTicketFlags(ticket, messageField, destinationField);
        }

        // Check if we have updates to report
        if (0 != flags)
        {
            // Notify observers
            dispatchEvent(session, 4, flags, ticket);

            session.dispatchEvent(session, 1, 524288, ticket);
        }

        return true;
    }

    /*
     * Sets a zero duration.
     */
    public boolean clearDetails()
    {
        return modify(0, null, null);
    }

    /*
     * Sets or removes an event value in the events table
     */
    public boolean putField(long eventId, String key, GValue data)
    {
        if (local || !on || state == 64)
            return false;
        if (eventId < 0 || Helpers.isEmpty(key) || null == data)
            return false;
        // A value of type 64 stands for removal, so the key is deleted instead of stored. The same
        // value is still pushed to the server.
        if (64 == data.getType())
            removeEvent(eventId, key);
        else
            recordEvent(eventId, key, data);

        // Push to server if the ticket has an id
        if (session != null && !Helpers.isEmpty(ticketId))
            syncer.updateTicketEvent(Helpers.wrapThis(this), eventId, key, data);

        // Success
        return true;
    }

    /*
     * Event Property value lookup
     */
    public GValue getField(long eventId, String key)
    {
        Long id = eventId;
        GValue obj = entries.get(id);
        if (obj == null)
            return null;
        else
            return obj.getObject(key);
    }

    /*
     * Requests removal of the share.
     */
    public boolean requestRemoval()
    {
        // Check preconditions
        if (local || on || session == null || Helpers.isEmpty(ticketId))
            return false;
        // Removal is requested only when editing is already off and the state is 2 or 16.
        if (0 == (0x12 & state))
            return false;

        // Request ticket removal
        syncer.deleteTicket(Helpers.wrapThis(this));

        return true;
    }

    /*
     * Associates the ticket with a group.
     */
    public void setGroup(String remoteSessionId, GValue remotePropertyMap)
    {
        if (null == remoteSessionId || null == remotePropertyMap)
            return;

        // Record set
        groupKey = remoteSessionId;
        groupData = remotePropertyMap;

        // Nothing to push yet
        if (null == ticketId || null == session)
            return;

        // Push changes to server
        syncer.cancelTicket(Helpers.wrapThis(this));
    }

    /*
     * Requests an update of share information.
     */
    public boolean requestRefresh()
    {
        // Check preconditions
        if (local)
            return false;
        if (session == null)
            return false;

        // Check share state
        if (Helpers.isEmpty(ticketId) || 32 == state)
            return false;

        // Request a status update
        syncer.setTicketActive(Helpers.<TicketInternal>wrapThis(this), false);

        return true;
    }

    /*
     * Creates a non-local copy with duration, message, destination and invites.
     */
    public Ticket copy()
    {
        // Create copy
        Ticket2 copy = new Ticket2(false);

        // Mirror basic fields
        copy.duration = duration;
        copy.message = message;
        if (destination != null)
            copy.destination = destination.clone();

        // Mirror invites
        Invite2 rec;
        int ii, count = invites.size();
        for (ii = 0; ii < count; ++ii)
        {
            rec = invites.elementAt(ii);

            // Add copy
            copy.addInvite(rec.getParent());
        }

        return copy;
    }

    //-----------------------------------------------------------
    // TicketInternal Implementation
    //-----------------------------------------------------------

    /*
     * Sets whether editing is allowed.
     */
    public void setAllowEdits(boolean flag)
    {
        on = flag;
    }

    /*
     * Sets ticket ID.
     */
    public void setAppId(String id)
    {
        ticketId = id;
    }

    /*
     * Sets the short code, which also serves as ticket ID.
     */
    public void setPhoneNumber(String nbr)
    {
        // The short code also becomes the ticket id.
        shortCode = nbr;
        ticketId = nbr;
    }

    /*
     * Sets access code.
     */
    public void setAccessCode(String code)
    {
        extra = code;
    }

    /*
     * Returns access code.
     */
    public String getAccessCode()
    {
        return extra;
    }

    /*
     * Sets if ticket is in stale/active state.
     */
    public void setSharingActive(boolean flag)
    {
        stale = flag;
    }

    /*
     * Indicates if ticket is in stale/active state.
     */
    public boolean isPaused()
    {
        return stale;
    }

    /*
     * Sets ticket name.
     */
    public void setName(String data)
    {
        name = data;
    }

    /*
     * Returns ticket name.
     */
    public String getName()
    {
        return name;
    }

    /*
     * Sets ticket source.
     */
    public void setNote(String data)
    {
        source = data;
    }

    /*
     * Returns ticket source.
     */
    public String getSource()
    {
        return source;
    }

    /*
     * Returns the source formatted for this ticket.
     */
    public String getRawMessage()
    {
        return TicketText.format(Helpers.wrapThis(this), source);
    }

    /*
     * Sets last sync time.
     */
    public void setExpireTime(long time)
    {
        lastSync = time;
    }

    /*
     * Returns last sync time.
     */
    public long getExpireTime2()
    {
        return lastSync;
    }

    /*
     * Returns the stored duration.
     */
    public int getDuration2()
    {
        return duration;
    }

    /*
     * Start time for the share.
     */
    public void setStartTime(long time)
    {
        startTime = time;
        // Once an expire time exists, setting the start time recomputes the duration from the two.
        if (0 != expireTime)
            duration = ((int)(expireTime - startTime));
    }

    /*
     * Sets the share duration.
     */
    public void setDuration(int duration)
    {
        // Not specified
        if (-1 == duration)
            return;

        // Make sure change is valid
        if (duration < 0)
            duration = 0;

        // Update duration
        this.duration = duration;
    }

    /*
     * Sets Ticket message.
     */
    public void setMessage(String message)
    {
        // Save the message
        this.message = message;
    }

    /*
     * Sets ticket destination.
     */
    public void setDestination(GPlace place)
    {
        // Set new place
        destination = place;
    }

    /*
     * Sets the ETA and its timestamp.
     */
    public void setPosition(long time, long eta)
    {
        // Cache values
        this.eta = eta;
        etaTimestamp = time;
    }

    /*
     * Sets ETA time stamp.
     */
    public void setEtaMillis(long etaMillis)
    {
        this.etaTimestamp = etaMillis;
    }

    /*
     * Set Route Data Object
     */
    public void setRoute(Route route)
    {
        this.route = route;
    }

    /*
     * Notifies the listener and observers of an update.
     */
    public void clearRoute()
    {
        if (null != ticketListener)
        {
            ticketListener.onReset();
        }

        // Check if we're part of a session yet
        if (session == null)
            return;

        dispatchEvent(session, 4, 8, Helpers.wrapThis(this));
    }

    /*
     * Sets the travel mode.
     */
    public void addMember(Schedule trMode)
    {
        this.travelMode = trMode;
    }

    /*
     * Updates the travel mode and pushes it to the server.
     */
    public void removeMember(Schedule member)
    {
        // Make sure edits are allowed
        if (local || !on || 0 != (blockedStates & state))
            return;

        // Record mode change
        addMember(member);

        // Check if we're part of a session yet
        if ((null == session) || Helpers.isEmpty(ticketId))
            return;
        TicketInternal ticket = Helpers.wrapThis(this);

        // Push modify ticket object
        syncer.addTicketMember(ticket, member);

        // Notify observers
        sendUpdateFlags(ticket, 1024);
    }

    /*
     * Record an event value
     */
    public void recordEvent(long eventId, String key, GValue data)
    {
        // Get or create object
        Long id = eventId;
        GValue obj = entries.get(id);
        if (obj == null)
        {
            obj = new DataNode(2);
            entries.put(id, obj);
        }

        // Set value
        obj.putValue(key, data);
    }

    /*
     * Remove an event value
     */
    public void removeEvent(long dt, String key)
    {
        // Check if event exists
        GValue obj = entries.get(dt);
        if (obj == null)
            return;

        // Remove value
        obj.remove(key);
    }

    /*
     * Accessor for events set keys
     */
    public Enumeration<Long> getEventIds()
    {
        return entries.keys();
    }

    /*
     * Accessor for event object properties
     */
    public GValue getEventProperties(Long id)
    {
        return entries.get(id);
    }

    /*
     * Marks the ticket as completed.
     */
    public void clearEvents()
    {
        // Check preconditions
        if (completed)
            return;
        completed = true;

        // Not part of a session
        if (null == session)
            return;

        // Check for timer event
        cancelCompletionTimer(session);

        // Notify observers
        sendFlags(67108864);

        save();

        DiagLog.log(1, "[Ticket.setCompleted] Ticket completed: " + Helpers.toLogString(ticketId));
    }

    /*
     * Indicates whether the ticket has been marked completed.
     */
    public boolean hasEvents()
    {
        return completed;
    }

    /*
     * Updates ETA and route data and notifies observers and the server.
     */
    public void initialize(int extent, long time, long eta, int routeExtent, Route route)
    {
        // Check preconditions
        if (local || !on || 64 == state)
            return;

        // Apply or clear ETA and route
        int flags = 0;
        // An extent of 0 clears the ETA. A positive extent applies it only when eta > 0, and a
        // negative extent leaves it alone. The same rule holds for routeExtent and the route.
        if (0 == extent)
        {
            this.eta = 0;
            etaTimestamp = 0;
            flags |= 0x100;
        }
        else if (extent > 0 && eta > 0)
        {
            this.eta = eta;
            etaTimestamp = time;
            // This assignment replaces the flags outright rather than OR-ing into them. That works
            // only because flags is still 0 at this point; a route flag is added after it.
            flags = 256;
        }
        if (0 == routeExtent)
        {
            this.route = null;
            flags |= 0x200;
        }
        else if (routeExtent > 0 && null != route)
        {
            this.route = route;
            flags |= 0x200;
        }

        // Check if we have updates to report
        if (null == session || 0 == flags)
            return;
        Ticket ticket = Helpers.wrapThis(this);

        // Observers are notified even when there is no ticket id yet. Only the server push needs
        // the id.
        sendUpdateFlags(ticket, flags);

        // Check preconditions
        if (Helpers.isEmpty(ticketId))
            return;

        // Send ETA update to server
        syncer.updateTicketRoute(ticket, extent, etaTimestamp, this.eta, routeExtent, this.route);
    }

    /*
     * Merge with another ticket
     */
    public void mergeFrom(TicketInternal ref, AppContext session, boolean includeInvites, boolean includeDetails)
    {
        int flags = 0;
        boolean changed;

        // Merge things
        boolean newEdits = ref.isOn();
        // Edit permission changes reuse flag 0x1000000, the same flag used for owner changes.
        if (newEdits != on)
        {
            setAllowEdits(newEdits);
            flags |= 0x1000000;
        }

        // Set new expire time (if changed)
        long newExpireTime = ref.getExpireTime();
        if (newExpireTime != expireTime)
        {
            // A new expire time from the other ticket replaces both the local and the last known
            // expire time, and re-derives the duration.
            applyTimeOffset(newExpireTime, true);
            flags |= 0x10;
        }

        if (includeInvites)
        {
            // Drop own invites
            resetState();

            // Take over invites of the other ticket.
            GArray<Invite2> invites = ref.getInvites();
            Invite2 invite;
            int ii, len = invites.length();
            for (ii = 0; ii < len; ++ii)
            {
                invite = invites.at(ii);

                setTicketInfo(invite);
            }

            // Assume changes have been made
            flags |= 0x4000;
        }
        if (includeDetails)
        {
            String message = ref.getMessage();
            if (!Helpers.safeEquals(this.message, message))
            {
                this.message = message;

                flags |= 0x20;
            }
            GPlace destination = ref.getDestination();
            if (null == destination)
            {
                if (null != this.destination)
                {
                    this.destination = destination;

                    flags |= 0x40;
                }
            }
            else if (null != this.destination)
            {
                changed = !destination.isEqual(this.destination);
                if (changed)
                {
                    this.destination = destination;

                    flags |= 0x40;
                }
            }
            else
            {
                this.destination = destination;

                flags |= 0x40;
            }
            Identified owner = ref.getIdentity();
            if (null == owner)
            {
                if (null != this.owner)
                {
                    attachDelegate(owner);

                    flags |= 0x1000000;
                }
            }
            else if (null != this.owner)
            {
                changed = !owner.isEqual(this.owner);
                if (changed)
                {
                    attachDelegate(owner);

                    flags |= 0x1000000;
                }
            }
            else
            {
                attachDelegate(owner);

                flags |= 0x1000000;
            }
            Schedule travelMode = ref.getSchedule();
            if (null == travelMode)
            {
                if (null != this.travelMode)
                {
                    addMember(travelMode);

                    flags |= 0x400;
                }
            }
            else if (null != this.travelMode)
            {
                changed = !travelMode.isEqual(this.travelMode);
                if (changed)
                {
                    addMember(travelMode);

                    flags |= 0x400;
                }
            }
            else
            {
                addMember(travelMode);

                flags |= 0x400;
            }

            // Check completion status
            boolean complete = ref.hasEvents();
            // Completion is only ever taken over from the other ticket, never undone by it.
            if (!completed && complete != completed)
                clearEvents();

            // Copy events
            entries = ref.getEvents();
        }

        // Process any state changes
        if (0 != flags)
        {
            Ticket ticket = Helpers.wrapThis(this);

            // Notify observers
            dispatchEvent(session, 4, flags, ticket);

            session.dispatchEvent(session, 1, 524288, ticket);
        }
    }

    /*
     * Sets entries set
     */
    public void setEvents(Hashtable<Long, GValue> entries)
    {
        this.entries = entries;
    }

    /*
     * Gets entries set
     */
    public Hashtable<Long, GValue> getEvents()
    {
        return entries;
    }

    /*
     * Attach to session and listener
     */
    public void bindTo(AppContext session, TicketObserver listener)
    {
        // Cache previous session
        AppContext oldSession = this.session;

        // Save new session and listener
        this.session = session;
        ticketListener = listener;

        // Bind each invite to the session
        Invite2 target;
        int ii, count = invites.size();
        for (ii = 0; ii < count; ++ii)
        {
            target = invites.elementAt(ii);
            ((TicketEntry)target).bindBriroto(this.session);
        }

        if (this.session == null)
        {
            // Stop timers of the previous session
            if (oldSession != null)
            {
                // Timers were posted on the old session's handler, so they are cancelled there.
                cancelExpireTimer(oldSession);
                cancelCompletionTimer(oldSession);
            }

            syncer = null;
        }
        else
        {
            // Unless the state already has bit 2, the expiration state is re-evaluated against the
            // new session's clock, for a received ticket too.
            if (0 == (2 & state))
            {
                isExpiredAt(this.session.getTime());
            }
            if (!local)
            {
                // Get view timeout, clock and syncer from the session
                staleTimeout = (int)this.session.getConfig().getUpdateInterval();
                clock = this.session.getTimeSource();
                syncer = this.session.getTicketManager();
            }

            if (null != owner)
            {
                bindOwner();
            }
        }
    }

    /*
     * Start or stop the ticket
     */
    public void setActive(boolean isActive)
    {
        if (isActive)
        {
            // Activation needs a bound session. The expire timer and completion timer are handled
            // only when the ticket is not local.
            long timeNow = session.getTime();

            // Update state and expire timer
            if (!local)
            {
                boolean expired = isExpiredAt(timeNow);
                manageExpireTimer(isActive, expired);
            }

            // Schedule completion if needed
            scheduleCompletion(false, timeNow);
        }
        else
        {
            if (!local)
            {
                manageExpireTimer(isActive, false);
            }

            cancelCompletionTimer(session);
        }
    }

    /*
     * Sets the ticket state; returns whether it changed
     */
    public boolean hasFlag(int flag)
    {
        // Stores the new state and reports whether it differs from the old one. From 32 the new
        // state must share a bit with 0xc0 (64 or 128), from 64 it must share a bit with 0x80, and
        // from 128 it must share a bit with 0x100. Any other transition out of those states is
        // refused without changing anything.
        boolean bigNews = (flag != state);

        // Only certain transitions are accepted from these states
        switch (state)
        {
            case 32:
            {
                if (0 == (0xc0 & flag))
                    return false;
                break;
            }

            case 64:
            {
                if (0 == (0x80 & flag))
                    return false;
                break;
            }

            case 128:
            {
                if (0 == (0x100 & flag))
                    return false;
                break;
            }

            default:
                break;
        }

        // The state is stored even when it equals the current one. Side effects below run only
        // when the value actually changed and a session is bound.
        state = flag;

        if (session == null || !bigNews)
            return bigNews;

        // Report state update
        DiagLog.log(1, "[Ticket.setState] New state: " + Helpers.toString(state));

        long timeNow = session.getTime();

        if (64 == flag)
        {
            scheduleExpiredNotice();

            // Stop location tracking if it runs while idle
            if (!local)
            {
                TicketListener statusTracker = session.getTicketListener();
                if (statusTracker.isLocationActive() && session.isIdle())
                    statusTracker.setLocationEnabled(false);
            }

            // Notify observers
            sendFlags(2);

            // Schedule completion
            scheduleCompletion(true, timeNow);

            save();

            DiagLog.log(1, "[Ticket.setState] Ticket expired: " + Helpers.toLogString(ticketId));
        }
        else if (32 == flag)
        {
            scheduleExpiredNotice();
        }

        // Start or stop timer as requested
        if (!local)
        {
            // The mask 0x12 covers states 16 and 2. In those states the expire timer is rearmed,
            // and in every other state it is cancelled.
            if (0 != (0x12 & flag))
            {
                scheduleExpireTimer(timeNow);
            }
            else
            {
                cancelExpireTimer(session);
            }
        }

        return bigNews;
    }

    /*
     * Update expiration state
     */
    public boolean isExpiredAt(long current)
    {
        // No expire time set
        if (0 == expireTime)
        {
            return false;
        }

        // Two different expire times known
        else if (lastExpireTime != expireTime)
        {
            // When the local and the last known expire times differ, the span between them gets
            // its own state 32. For example, with expire times 1000 and 1500, a time of 900 gives
            // 16, 1200 gives 32 and 1600 gives 64.
            long min, max;
            if (lastExpireTime < expireTime)
            {
                min = lastExpireTime;
                max = expireTime;
            }
            else
            {
                min = expireTime;
                max = lastExpireTime;
            }

            // Before the earlier expire time
            if (current < min)
            {
                return hasFlag(16);
            }

            // After the later expire time
            else if (current > max)
            {
                return hasFlag(64);
            }

            // Between both expire times
            else
            {
                return hasFlag(32);
            }
        }

        else
        {
            // Reaching exactly the expire time still counts as state 16. State 64 starts only
            // strictly after it.
            if (current <= expireTime)
            {
                return hasFlag(16);
            }
            else
            {
                return hasFlag(64);
            }
        }
    }

    /*
     * Sets the owner
     */
    public void attachDelegate(Identified delegate)
    {
        owner = delegate;

        // Session and owner must be valid to bind
        if (null == session || null == owner)
            return;

        bindOwner();
    }

    /*
     * Updates the last known expire time
     */
    public void applyTimeOffset(long localExpireTime, boolean updateExpire)
    {
        // Update stored time
        boolean changed = (lastExpireTime != localExpireTime);
        lastExpireTime = localExpireTime;
        if (updateExpire)
        {
            this.expireTime = localExpireTime;
            // The duration is re-derived only when a start time is known.
            if (0 != startTime)
                this.duration = ((int)(expireTime - startTime));
        }
        if (session == null)
            return;

        if (ticketListener != null && updateExpire)
            ticketListener.onReset();

        if (!local)
        {
            long timeNow = session.getTime();
            boolean nowExpired = isExpiredAt(timeNow);

            // Reschedule timer if the state didn't change
            if (changed && !nowExpired)
            {
                // The mask 0x32 covers states 2, 16 and 32. The timer is rescheduled only when the
                // last known expire time moved and the ticket did not just expire.
                if (0 != (0x32 & state))
                {
                    scheduleExpireTimer(timeNow);
                }
            }
        }
    }

    /*
     * Returns the session
     */
    public AppContext getBriroto()
    {
        return session;
    }

    /*
     * Returns the listener
     */
    public TicketObserver getListener()
    {
        return ticketListener;
    }

    /*
     * Binds an invite to the session and adds it
     */
    public void setTicketInfo(Invite2 rec)
    {
        ((TicketEntry)rec).bindBriroto(session);

        invites.addElement(rec);
    }

    /*
     * Unbinds and removes an invite
     */
    public void applyTicketInfo(Invite2 rec, boolean fireEvent)
    {
        ((TicketEntry)rec).bindBriroto(null);

        invites.removeElement(rec);

        if (ticketListener != null)
        {
            ticketListener.onTicketRemoved(Helpers.<Ticket>wrapThis(this), rec);
        }

        // Notify observers if the viewed state changed
        if (fireEvent && isValid() && session != null)
        {
            dispatchEvent(session, 4, 16384, Helpers.wrapThis(this));
        }
    }

    /*
     * Removes all invites
     */
    public void resetState()
    {
        Invite2 rec;
        int count;
        while (true)
        {
            count = invites.size();
            if (count <= 0)
                break;

            // Remove last entry
            rec = invites.elementAt(count - 1);
            applyTicketInfo(rec, false);
        }
    }

    /*
     * Recalculates the recently viewed state; returns whether it changed
     */
    public boolean isValid()
    {
        Invite2 rec;
        int ii, count = invites.size();

        // Find most recent view time
        long tsView, tsViewHigh = 0;
        for (ii = 0; ii < count; ++ii)
        {
            rec = invites.elementAt(ii);
            tsView = rec.getLastViewTime();
            if (tsView > tsViewHigh)
                tsViewHigh = tsView;
        }

        // Recalculate view time
        viewExpire = (tsViewHigh + staleTimeout);

        boolean viewedPrev = viewed;
        // The clock is set only by bindTo on a non-local ticket, so this needs such a binding
        // first.
        viewed = (clock.getTime() < viewExpire);

        // Return if state of "viewed" changed
        boolean changed = (viewedPrev != viewed);
        return changed;
    }

    /*
     * Sets the geofence.
     */
    public void setRegion(GGeofence callback)
    {
        this.callback = callback;
    }

    /*
     * Returns the geofence.
     */
    public GGeofence getRegionValue()
    {
        return callback;
    }

    //-----------------------------------------------------------
    //  Routines
    //-----------------------------------------------------------

    /*
     * Notifies observers and the session with the given flags.
     */
    private void sendFlags(int flags)
    {
        sendUpdateFlags(Helpers.wrapThis(this), flags);
    }

    // Send a ticket update event flags
    private void sendUpdateFlags(Ticket ticket, int flags)
    {
        dispatchEvent(session, 4, flags, ticket);

        // Local tickets report a session-level event with code 32768 and no data, while non-local
        // tickets pass themselves along.
        if (local)
        {
            session.dispatchEvent(session, 1, 32768, null);
        }
        else
        {
            session.dispatchEvent(session, 1, 524288, ticket);
        }
    }

    // Save local tickets
    private void save()
    {
        // Only local tickets are persisted through the user manager.
        if (!local)
            return;

        ContactStore store = (ContactStore) session.getGroupSet();
        store.save();
    }

    // Attach the owner's account to the session
    private void bindOwner()
    {
        ((AccountTicket) owner.getIcon()).setLoader(session.getImageCache());
    }

    // Record that the ticket was truncated
    private void sendTruncated(Ticket ticket)
    {
        session.getDiagnostics().logTicketPair(ticket, Helpers.staticString("ticket"), Helpers.staticString("state"), Helpers.staticString("truncated"));
    }

    //-----------------------------------------------------------
    //  Expire timer
    //-----------------------------------------------------------

    // Start or stop the expire timer
    private void manageExpireTimer(boolean isActive, boolean isExpired)
    {
        // In platform mode 2 the expire timer is never started or stopped here.
        if (2 == Platform.getMode())
            return;

        if (isActive)
        {
            if (!isExpired)
            {
                if (0 != (0x32 & state))
                {
                    long timeNow = session.getTime();
                    scheduleExpireTimer(timeNow);
                }
            }
        }
        else
        {
            cancelExpireTimer(session);
        }
    }

    // Get time
    private long getTime()
    {
        return (session != null) ? session.getTime() : Platform.getTime();
    }

    // Setup expire timer
    private void scheduleExpireTimer(long timeNow)
    {
        // Cancel any previous timer
        if (expireTimer != null)
            session.getHandler().cancel(expireTimer);

        // Set new timer
        expireTimer = new ExpireTimerTask(this, Helpers.wrapThis(this));
        // The task object is replaced even when the session is inactive. In that case nothing is
        // posted, but cancelExpireTimer can still find the field non-null.
        if (!session.isActive())
            return;

        // Pick the earliest expire time still ahead
        long diff;
        // This picks the earliest of the two expire times that still lies ahead. If both are
        // already past, the timer fires about 50 ms from now so the state gets re-evaluated.
        if (expireTime < timeNow)
        {
            if (lastExpireTime < timeNow)
                diff = timeNow + 50;
            else
                diff = lastExpireTime;
        }
        else if (lastExpireTime < timeNow)
            diff = expireTime;
        else if (expireTime < lastExpireTime)
            diff = expireTime;
        else
            diff = lastExpireTime;

        // Fire just after that time
        diff = (diff - timeNow);
        // The extra 250 ms makes the timer land after the chosen time, so isExpiredAt sees the
        // time as passed. For example, an expire time 10000 ms ahead gives a delay of 10250.
        diff += 250;

        session.getHandler().postDelayed(expireTimer, diff);

        DiagLog.log(1, "[Ticket.startExpireTimer] Scheduling timer:" + Helpers.toString(diff));
    }

    // Stop timer
    private void cancelExpireTimer(AppContext session)
    {
        if (expireTimer != null)
        {
            DiagLog.log(1, "[Ticket.cancelExpireTimer] Cancelled");
            session.getHandler().cancel(expireTimer);
            expireTimer = null;
        }
    }

    // Timer fired
    protected void completeExpireTimer()
    {
        expireTimer = null;
        if (session == null)
            return;

        long timeNow = session.getTimeSource().getTime();
        // The handler may run the task before the expire time is reached. The state is recomputed
        // anyway, which simply rearms the timer if the time is still ahead.
        if (timeNow < expireTime)
            DiagLog.log(4, "[Ticket.completeExpireTimer] Timer has fired prematurely");
        isExpiredAt(timeNow);
    }

    //-----------------------------------------------------------
    //  Completion timer
    //-----------------------------------------------------------

    // Set completion timer
    private void scheduleCompletion(boolean initiate, long now)
    {
        // Already started
        if (null != completionTimer)
            return;

        // Must have an id, be expired and not completed
        if (null == ticketId)
            return;
        else if (64 != state)
            return;
        else if (completed)
            return;

        // Completion is due 2 minutes after expiration
        long expireTime = this.expireTime + 120000;
        long diff = (expireTime - now);
        if (diff > 0)
        {
            // Completion is announced to the history store only when the ticket has just expired,
            // is not local and still allows edits.
            if (initiate && !local && on)
            {
                PlaceStore store = (PlaceStore) session.getHistoryManager();
                store.completeTicket(Helpers.wrapThis(this));
                DiagLog.log(1, "[Ticket.initiateCompletion] Completion initiated");
            }

            // Schedule completion after delay
            if (session.isActive())
            {
                // The completion timer is armed only while the session is active. Otherwise
                // completion waits for a later call to setActive(true) or hasFlag(64).
                completionTimer = new CompletionTimerTask(this, Helpers.wrapThis(this));
                session.getHandler().postDelayed(completionTimer, diff);
                DiagLog.log(1, "[Ticket.initiateCompletion] Timer scheduled");
            }
        }

        // Else just mark complete
        else
        {
            clearEvents();
        }
    }

    // Stop timer
    private void cancelCompletionTimer(AppContext session)
    {
        if (null != completionTimer)
        {
            DiagLog.log(1, "[Ticket.cancelCompletionTimer] Cancelled");
            session.getHandler().cancel(completionTimer);
            completionTimer = null;
        }
    }

    // Timer fired, mark the ticket completed
    final void fireCompletion()
    {
        if (null == session)
            return;
        // The timer field is cleared only after clearEvents runs. This matters because clearEvents
        // calls cancelCompletionTimer, which removes this same callback and sets the field to
        // null.
        clearEvents();

        completionTimer = null;
    }

    //-----------------------------------------------------------
    //  Miscellaneous
    //-----------------------------------------------------------

    // Post a refresh task
    private void scheduleExpiredNotice()
    {
        session.getHandler().post(new RefreshTask(Helpers.wrapThis(this)));
    }

    // Notify listener if the session is started
    public void refreshIfStarted()
    {
        if ((null == session) || !session.isStarted() || (null == ticketListener))
            return;

        ticketListener.onReset();
    }

    // Compare two tickets
    public boolean isEqual(GCommon o)
    {
        // Do a quick check for valid input
        Ticket2 ticket = (Ticket2)o;
        if (null == ticket)
            return false;

        // Quick pointer comparison
        if (Helpers.wrapThis(this) == o)
            return true;

        // Check for field equivalence
        if (!Helpers.safeEquals(message, ticket.message))
            return false;

        // If we have a destination, the other should too.
        if (null != destination)
        {
            if (!destination.isEqual(ticket.destination))
                return false;
        }

        // But if one has destination and the other does not, fail.
        else if (null != ticket.destination)
        {
            return false;
        }

        // Determine if at least one share destination exists in both
        boolean equivalent = true;
        // Invite lists of different sizes never compare equal. With equal sizes, a single shared
        // invite is enough; two empty lists also compare equal.
        int ii, jj, length = invites.size(), lengthOther = ticket.invites.size();
        if (length != lengthOther)
            return false;
        Invite2 invite, inviteOther;
        for (ii = 0; ii < length; ++ii)
        {
            equivalent = false;

            // Search other destinations
            invite = invites.elementAt(ii);
            for (jj = 0; jj < lengthOther; ++jj)
            {
                inviteOther = ticket.invites.elementAt(jj);
                if (invite.isEqual(inviteOther))
                {
                    equivalent = true;
                    break;
                }
            }

            // One match is enough
            if (equivalent)
                return equivalent;
        }

        return equivalent;
    }

    //-----------------------------------------------------------
    //  Serialization
    //-----------------------------------------------------------

    public void writeTo(GValue value, int mask)
    {
        // Save basic info
        if (!Helpers.isEmpty(ticketId))
        {
            value.put(Helpers.staticString("id"), ticketId);
        }
        if (!Helpers.isEmpty(shortCode))
        {
            value.put(Helpers.staticString("code"), shortCode);
        }
        if (!Helpers.isEmpty(name))
        {
            value.put(Helpers.staticString("name"), name);
        }

        // Save lifecycle info
        value.put(Helpers.staticString("stal"), stale);
        value.put(Helpers.staticString("sts"), startTime);
        value.put(Helpers.staticString("ets"), expireTime);
        value.put(Helpers.staticString("dur"), duration);
        value.put(Helpers.staticString("st"), state);
        value.put(Helpers.staticString("cmpl"), completed);
        value.put(Helpers.staticString("lets"), lastExpireTime);

        // Add message and destination data
        if (!Helpers.isEmpty(message))
        {
            value.put(Helpers.staticString("msg"), message);
        }
        if (null != destination)
        {
            GDataListener listener = (GDataListener)destination;
            DataNode data = new DataNode(2);
            listener.writeTo(data, mask);
            value.putValue(Helpers.staticString("dst"), data);
        }

        // Add target list
        int ii, length = invites.length();
        if (length > 0)
        {
            GValue list = new DataNode(1);
            TicketEntry rec;
            for (ii = 0; ii < length; ++ii)
            {
                rec = ((TicketEntry)invites.elementAt(ii));

                DataNode data = new DataNode(2);
                rec.writeTo(data, mask);
                list.addObject(data);
            }
            value.putValue(Helpers.staticString("recs"), list);
        }

        // ETA information
        value.put(Helpers.staticString("eta"), eta);
        value.put(Helpers.staticString("etaTs"), etaTimestamp);
        if (route != null)
        {
            DataNode data = new DataNode(2);
            ((LocationTicket)route).writeTo(data, mask);
            value.putValue(Helpers.staticString("route"), data);
        }

        if (null != owner)
        {
            DataNode data = new DataNode(2);
            owner.writeTo(data, mask);
            value.putValue(Helpers.staticString("owner"), data);
        }

        if (null != travelMode)
        {
            DataNode data = new DataNode(2);
            travelMode.writeTo(data, mask);
            value.putValue(Helpers.staticString("trMd"), data);
        }
    }

    public void readFrom(GValue value)
    {
        // Load basic info
        this.ticketId = value.getString(Helpers.staticString("id"));
        String code = value.getString(Helpers.staticString("code"));
        if (!Helpers.isEmpty(code))
        {
            // A stored code is normalized and also becomes the ticket id, overriding the "id" read
            // above.
            setPhoneNumber(IdUtil.normalize(code));
        }

        // Load lifecycle info
        this.stale = value.getBoolean(Helpers.staticString("stal"));
        this.completed = value.getBoolean(Helpers.staticString("cmpl"));
        long startTime = value.getLong(Helpers.staticString("sts"));
        long expireTime = value.getLong(Helpers.staticString("ets"));
        long interval = value.getLong(Helpers.staticString("dur"));
        int state = (int) value.getLong(Helpers.staticString("st"));
        // The order matters here. Start time comes before expire time so the duration can be
        // derived, then a stored nonzero duration overrides that derived value.
        this.setStartTime(startTime);
        this.applyTimeOffset(expireTime, true);
        this.setDuration((int) interval);
        // A missing or zero state falls back to 1, the constructor's initial state.
        this.state = (0 != state) ? state : 1;

        // Load presentation info
        this.name = value.getString(Helpers.staticString("name"));

        // Load details
        this.message = value.getString(Helpers.staticString("msg"));
        GValue destinationData = value.getObject(Helpers.staticString("dst"));
        if (destinationData != null)
        {
            GDataListener place = new Place();
            place.readFrom(destinationData);
            setDestination((GPlace) place);
        }

        // Load invites
        GValue inviteList = value.getObject(Helpers.staticString("recs"));
        if (inviteList != null)
        {
            int length = inviteList.size();
            for (int ii = 0; ii < length; ++ii)
            {
                GValue inviteData = inviteList.getObjectAt(ii);

                // Add new entry
                TicketEntry rec = new ShareTarget();
                rec.readFrom(inviteData);
                // Restored invites are bound to whatever session this ticket currently has.
                setTicketInfo(rec);
            }
        }

        // ETA information
        this.eta = value.getLong(Helpers.staticString("eta"));
        this.etaTimestamp = value.getLong(Helpers.staticString("etaTs"));
        GValue routeData = value.getObject(Helpers.staticString("route"));
        if (routeData != null)
        {
            LocationTicket routeValue = new LocationHistory();
            routeValue.readFrom(routeData);
            route = routeValue;
        }

        GValue ownerData = value.getObject(Helpers.staticString("owner"));
        if (null != ownerData)
        {
            owner = new GroupInfo();
            owner.readFrom(ownerData);
        }

        GValue travelModeData = value.getObject(Helpers.staticString("trMd"));
        if (null != travelModeData)
        {
            travelMode = new TravelMode();
            travelMode.readFrom(travelModeData);
        }
    }

    //-----------------------------------------------------------
    //  Listener handling
    //-----------------------------------------------------------

    /*
     * Add a listener to object
     *
     * @param    listener    listener to add
     * @return    true if added
     */
    public boolean addListener(Notifier listener)
    {
        return listeners.addListener(listener);
    }

    /*
     * Remove a listener from object
     *
     * @param    listener    listener to remove
     * @return    true if removed
     */
    public boolean removeListener(Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    /*
     * Retrieve list of listeners associated with object.
     *
     * @return    array with list of listeners
     */
    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    /*
     * Notifies listeners with this ticket as source.
     */
    public void dispatchEvent(Session context, int sc, int scexpiry, Object data)
    {
        listeners.dispatchEvent(Helpers.wrapThis(this), context, sc, scexpiry, data);
    }

    /*
     * Storage for user defined values
     *
     * @param    key        key for user value
     * @return    boolean to indicate if key exists
     */
    public boolean hasValue(long key)
    {
        return listeners.hasValue(key);
    }

    /*
     * Storage for user defined values
     *
     * @param    key        key for user value
     * @param    value    user defined value
     */
    public void setValue(long key, Object value)
    {
        listeners.setValue(key, value);
    }

    /*
     * Retrieve object corresponding to user defined key
     *
     * @param    key        key for user value
     * @return    object user wishes to store
     */
    public Object getValue(long key)
    {
        return listeners.getValue(key);
    }

    /*
     * Remove values from object
     *
     * @param    key        key for user value to remove
     */
    public void removeValue(long key)
    {
        listeners.removeValue(key);
    }

    /*
     * Returns user defined keys
     *
     * @return    enumeration of keys
     */
    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    /*
     * Copies the values of the given listenable into the listener set.
     */
    public void copyValuesFrom(Listenable handler)
    {
        listeners.copyValuesFrom(handler);
    }

    /*
     * Clones the ticket instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
