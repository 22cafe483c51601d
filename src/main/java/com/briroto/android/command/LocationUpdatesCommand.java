package com.briroto.android.command;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.ContactStore;

import java.util.Hashtable;

class LocationUpdatesCommand implements Handler2 {

    /**
    * Listeners added in registerListener() and removed in unregisterListener().
    * The Hashtable is indexed by ticket invite codes and/or member IDs.
    */
    private static Hashtable<String, Notifier> listeners;

    public String getName()
    {
        return Helpers.literal("get_location_updates");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        GValue command = (GValue)args.at(0);
        GValue code = (GValue)args.at(1);
        GValue id = (GValue)args.at(2);
        GValue request = ArgBuilder.buildMethodRequest(getName());
        GValue params = GFactory.createIntValue(2);
        params.putValue(Helpers.literal("command"), command);
        // Empty code or id strings are left out so the receiver's null checks pick the right
        // target.
        if (null != code && !Helpers.isEmpty(code.getString())) {
            params.putValue(Helpers.literal("code"), code);
        }
        if (null != id && !Helpers.isEmpty(id.getString())) {
            params.putValue(Helpers.literal("id"), id);
        }
        request.putValue(Helpers.literal("arguments"), params);
        callback.onSessionData(session, request);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        ContactStore contactStore = briroto.getContactStore();

        GValue params = request.getObject(Helpers.literal("arguments"));
        if (null == params) {
            return;
        }

        String code = params.getString(Helpers.literal("code"));
        String id = params.getString(Helpers.literal("id"));
        String command = params.getString(Helpers.literal("command"));
        // An unknown or missing command is ignored without a reply.
        if (null != command) {
            if (Helpers.safeEquals(command, Helpers.literal("register"))) {
                if (null == listeners) {
                    listeners = new Hashtable<String, Notifier>();
                }
                if (registerListener(briroto, contactStore, id, code, new EventBatcher(callback, session, briroto, id, code))) {
                    // Tracking is switched on only when a listener was actually added, and off
                    // only when one was removed.
                    briroto.setActive(true);
                }
            }
            else if (Helpers.safeEquals(command, Helpers.literal("unregister"))) {
                if (null != listeners && unregisterListener(briroto, contactStore, id, code)) {
                    briroto.setActive(false);
                }
            }
        }
    }

    private static boolean registerListener(AppContext session, GroupSet groupSet, String id, String code, Notifier callback)
    {
        // Register a member or ticket? Invite codes take precedence over member IDs!
        if (null != code) {
            // A second register for the same code returns false without adding another listener.
            if (null != listeners.get(code)) {
                return false;
            }
            // If the ticket is not found nothing is stored and false is returned; the id is not
            // tried as a fallback.
            Ticket ticket = groupSet.getTicket(code);
            if (null != ticket) {
                ticket.addListener(callback);
                listeners.put(code, callback);
                groupSet.startTracking(ticket.getMember());
                return true;
            }
        }
        else if (null != id) {
            if (null != listeners.get(id)) {
                return false;
            }
            Member member = groupSet.getMemberById(id);
            // The user's own member is followed through the session and its location source rather
            // than through a ticket.
            if (null != member && member.isActive()) {
                session.addListener(callback);
                listeners.put(id, callback);
                session.getLocationManager().enableLocation(true);
                return true;
            }
            // Other members need a ticket to attach to; a member without one cannot be registered.
            if (null != member) {
                Ticket ticket = member.getLatestTicket();
                if (null != ticket) {
                    ticket.addListener(callback);
                    listeners.put(id, callback);
                    groupSet.startTracking(member);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean unregisterListener(AppContext session, GroupSet groupSet, String id, String code)
    {
        Member member;
        Ticket ticket;
        Notifier callback;
        // Unregister a member or ticket? Invite codes take precedence over member IDs!
        if (null != id && null == code) {
            member = groupSet.getMemberById(id);
            callback = listeners.get(id);
            // An unknown member leaves the listener in place and returns false.
            if (null != member && member.isActive() && null != callback) {
                session.removeListener(callback);
                listeners.remove(id);
                // Stops the location source started for the self member in registerListener.
                session.getLocationManager().enableLocation(false);
                return true;
            }
            if (null != member && null != callback) {
                member.getLatestTicket().removeListener(callback);
                listeners.remove(id);
                groupSet.stopTracking(member);
                return true;
            }
        }
        else if (null != code) {
            // An unknown ticket leaves the listener in place and returns false.
            ticket = groupSet.getTicket(code);
            callback = listeners.get(code);
            if (null != ticket && null != callback) {
                member = ticket.getMember();
                ticket.removeListener(callback);
                listeners.remove(code);
                groupSet.stopTracking(member);
                return true;
            }
        }
        return false;
    }
}
