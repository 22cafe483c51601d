/*
 * Widens the public Ticket with the mutators and state a ticket needs inside the package. These
 * cover naming, timing, route, destination, members, a per-id event table, binding to a session
 * and TicketObserver, activity, invite info and a geofence region. It also receives data updates
 * as a GDataListener.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.Identified;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Route;
import com.briroto.android.api.Schedule;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GDataListener;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GValue;

import java.util.Enumeration;
import java.util.Hashtable;

public interface TicketInternal extends Ticket, GDataListener
{
    //  Ticket update interface
    public void attachDelegate(Identified obj);
    public void setAllowEdits(boolean allow_edits);
    public void setAppId(String string);
    public void setPhoneNumber(String string);
    public void setAccessCode(String string);
    public String getAccessCode();
    public void setSharingActive(boolean value);
    public boolean isPaused();
    public boolean hasFlag(int flag);
    public boolean isExpiredAt(long time);
 
    public String getSessionId();

    public GValue getPropertyMap();
    public void setName(String name);
    public String getName();
    public void setNote(String note);
    public String getSource();
    public String getRawMessage();
    public void setExpireTime(long expire_time);
    public long getExpireTime2();
    public int getDuration2();
    public void setStartTime(long start_time);
    public void applyTimeOffset(long offset, boolean reset_start_time);
    public void setDuration(int duration);
    public void setMessage(String message);
    public void setDestination(GPlace destination);
    public void setPosition(long id, long time);
    public void setEtaMillis(long eta_millis);
    public void setRoute(Route route);
    public void clearRoute();
    public void addMember(Schedule member);
    public void removeMember(Schedule member);
    /**
     * Events are handled one id at a time here and as a whole through setEvents and getEvents,
     * whose Hashtable cannot hold null keys or values.
     */
    public void recordEvent(long id, String type, GValue props);
    public void removeEvent(long id, String type);
    public Enumeration<Long> getEventIds();
    public GValue getEventProperties(Long id);
    public void clearEvents();
    public boolean hasEvents();
    /**
     * Takes duration, start and expire times, flags and route in one call; setDuration,
     * setStartTime, setExpireTime and setRoute take the same kinds of values one at a time.
     */
    public void initialize(int duration, long start_time, long expire_time, int flags, Route route);

    public void mergeFrom(TicketInternal other, AppContext briroto, boolean strict, boolean take_route);

    public void setEvents(Hashtable<Long, GValue> events);
    public Hashtable<Long, GValue> getEvents();

    public long getCreatedTime();
    public long getUpdatedTime();

    /**
     * Binds the ticket to a session and a listener; getBriroto and getListener return what was
     * bound here.
     */
    public void bindTo(AppContext briroto, TicketObserver info_listener);
    public AppContext getBriroto();
    public TicketObserver getListener();

    public void setActive(boolean active);
    public void setTicketInfo(Invite2 ticket_info);
    public void applyTicketInfo(Invite2 ticket_info, boolean allow_expire_time);
    public void resetState();

    public boolean isValid();

    //  Geo-fence support
    public void setRegion(GGeofence g);
    public GGeofence getRegionValue();
}
