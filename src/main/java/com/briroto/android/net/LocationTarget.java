/*
 * Holds a geofenced target: a display name, a notification switch, an optional ticket, a circular
 * region and a transition code. It writes itself to and reads itself from a GValue map. The full
 * constructor creates a random UUID that serves as both the target id and the geofence id, while
 * the empty constructor sets defaults for readFrom to fill in. writeTo and readFrom share the
 * short keys type, asnd, id, name, tmc, tckt, rgn and trns.
 */
package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Permission;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Transition;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

class LocationTarget implements Transition
{
    /**
     * Both constructors set this to 1; only readFrom can change it.
     */
    private int     m_targetType;
    private String  m_ticketId;
    private String  m_displayName;
    private GGeofence m_region;
    private Permission m_tmcInfo;
    private Ticket m_ticket;
    private boolean m_sendNotification;
    private int m_transition;

    /**
     * Defaults for use before readFrom: type 1, notifications on and transition 2, with no id,
     * name, ticket or region.
     */
    public LocationTarget()
    {
        m_targetType = 1;
        m_sendNotification = true;
        m_transition = 2;
    }

    public LocationTarget(String displayName, boolean notification,
                          Ticket ticket, GLatLng coordinates, double radius, int transition)
    {
        // The same id is passed below as the geofence's identifier.
        m_ticketId = DeviceInfo.randomUuid();
        m_displayName = displayName;

        m_targetType = 1;
        m_sendNotification = notification;
        m_ticket = ticket;
        // coordinates must be non-null here, and radius is used as given.
        m_region = GFactory.createGeofence(coordinates.getLatitude(), coordinates.getLongitude(), radius, m_ticketId);
        m_transition = transition;
    }

    public String getId()
    {
        return m_ticketId;
    }

    public String getName()
    {
        return m_displayName;
    }

    public int getType()
    {
        return m_targetType;
    }

    public Permission getPermission()
    {
        return m_tmcInfo;
    }

    /**
     * Reports the notification flag passed at construction or read from asnd.
     */
    public boolean isPublic()
    {
        return m_sendNotification;
    }

    public Ticket getTicket()
    {
        return m_ticket;
    }

    public GGeofence getGeofence()
    {
        return m_region;
    }

    public int getTransition()
    {
        return m_transition;
    }

    @Override
    public void writeTo(GValue map, int format)
    {
        // type, asnd and trns are always written. id and name are written only when non-empty, and
        // tmc, tckt and rgn only when set, each as a nested value.
        map.put(Helpers.staticString("type"), m_targetType);
        map.put(Helpers.staticString("asnd"), m_sendNotification);
        if (!Helpers.isEmpty(m_ticketId))
        {
            map.put(Helpers.staticString("id"), m_ticketId);
        }
        if (!Helpers.isEmpty(m_displayName))
        {
            map.put(Helpers.staticString("name"), m_displayName);
        }
        if (null != m_tmcInfo)
        {
            GValue tmc = GFactory.createIntValue(2);
            m_tmcInfo.writeTo(tmc, format);
            map.putValue(Helpers.staticString("tmc"), tmc);
        }
        if (null != m_ticket)
        {
            // The stored ticket must implement TicketInternal or this cast throws.
            TicketInternal ticket = (TicketInternal) m_ticket;
            GValue tckt = GFactory.createIntValue(2);
            ticket.writeTo(tckt, format);
            map.putValue(Helpers.staticString("tckt"), tckt);
        }
        if (null != m_region)
        {
            GValue rgn = GFactory.createIntValue(2);
            m_region.writeTo(rgn, format);
            map.putValue(Helpers.staticString("rgn"), rgn);
        }
        map.put(Helpers.staticString("trns"), m_transition);
    }

    @Override
    public void readFrom(GValue map)
    {
        // Numbers are read as long and narrowed to int.
        m_targetType = (int) map.getLong(Helpers.staticString("type"));
        m_sendNotification = map.getBoolean(Helpers.staticString("asnd"));
        m_ticketId = map.getString(Helpers.staticString("id"));
        m_displayName = map.getString(Helpers.staticString("name"));

        GValue tmc = map.getObject(Helpers.staticString("tmc"));
        if (null != tmc)
        {

        }
        GValue tckt = map.getObject(Helpers.staticString("tckt"));
        if (null != tckt)
        {
            // A blank ticket is created and then filled from the nested tckt map, replacing any
            // ticket set earlier.
            TicketInternal ticket = (TicketInternal) BrirotoFactory.createTicket(0, null, null);
            ticket.readFrom(tckt);
            m_ticket = ticket;
        }
        GValue rgn = map.getObject(Helpers.staticString("rgn"));
        if (null != rgn)
        {
            // The geofence starts with NaN coordinates and radius and a null id, and readFrom then
            // fills it from the rgn map.
            m_region = GFactory.createGeofence(Double.NaN, Double.NaN, Double.NaN, null);
            m_region.readFrom(rgn);
        }
        m_transition = (int) map.getLong(Helpers.staticString("trns"));
    }
}
