package com.briroto.android.command;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.ObjectCache;
import com.briroto.android.net.TicketEntry;
import com.briroto.android.net.TicketInternal;

public class RequestSender
{
    public static void dismissNotification(Provider provider, com.briroto.android.api.Session session, int id, String body)
    {
        // Goes to every session; the id is boxed as a long value.
        provider.broadcast(Helpers.plain("dismiss_notification"), ArgBuilder.triple(
            session, GFactory.createLongValue(id), body
        ));
    }

    public static void getFavorites(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_favorites"), null);
    }

    public static void requestFavorites(Provider provider, com.briroto.android.api.Session briroto, Session context)
    {
        // Targets one session context rather than broadcasting.
        provider.send(context, Helpers.plain("favorites_list"), ArgBuilder.single(briroto));
    }

    public static void getDestinations(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_destinations"), null);
    }

    public static void sendRequest(Provider provider, Ticket ticket)
    {
        sendToProvider(provider, Helpers.plain("send_request"), ArgBuilder.single(ticket));
    }

    public static void sendTicket(Provider provider, Ticket ticket)
    {
        sendToProvider(provider, Helpers.plain("send_ticket"), ArgBuilder.single(ticket));
    }

    public static void expireTicket(Provider provider, Ticket ticket)
    {
        // A null ticket still sends the message, with null arguments.
        GArray<Object> obj = null;
        if (null != ticket)
        {
            obj = ArgBuilder.single(ticket.getId());
        }
        sendToProvider(provider, Helpers.plain("expire_ticket"), obj);
    }

    public static void modifyTicket(Provider provider, Ticket ticket, long to)
    {
        sendToProvider(provider, Helpers.plain("modify_ticket"), ArgBuilder.pair(
            ticket, GFactory.createLongValue(to)
        ));
    }

    public static void sendTicketInvite(Provider provider, Session context, com.briroto.android.api.Session session, Invite invite)
    {
        provider.send(context, Helpers.plain("ticket_invite"), ArgBuilder.pair(session, invite));
    }

    public static void sendTicketInviteResponse(Provider provider, Invite invite, boolean responsed)
    {
        // A null invite throws here; no null check is made.
        sendToProvider(provider, Helpers.plain("ticket_invite_response"), ArgBuilder.pair(
            invite.getTicket().getSubtitle(), GFactory.createBooleanValue(responsed)
        ));
    }

    public static void sendRequestInviteResponse(Provider provider, Invite invite, boolean responsed)
    {
        // The cast assumes the invite's internal object is a TicketInternal; any other type throws
        // ClassCastException.
        sendToProvider(provider, Helpers.plain("request_invite_response"), ArgBuilder.pair(
            ((TicketInternal)invite.getTicket()).getAccessCode(), GFactory.createBooleanValue(responsed)
        ));
    }

    public static void sendRequestInvite(Provider provider, Session context, com.briroto.android.api.Session session, Invite invite)
    {
        provider.send(context, Helpers.plain("request_invite"), ArgBuilder.pair(session, invite));
    }

    public static void getRecentTickets(Provider provider, boolean expired, boolean stats)
    {
        sendToProvider(provider, Helpers.plain("get_recent_tickets"), ArgBuilder.pair(
            GFactory.createBooleanValue(expired), GFactory.createBooleanValue(stats)
        ));
    }

    public static void getCalendarEvents(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_calendar_events"), null);
    }

    public static void getCallLog(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_call_log"), null);
    }

    public static void getPhoneFavorites(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_phone_favorites"), null);
    }

    public static void getSocialTokens(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_social_tokens"), null);
    }

    public static void requestSocialTokens(Provider provider, Session context, GArray<Object> parameters)
    {
        provider.send(context, Helpers.plain("social_tokens_list"), parameters);
    }

    public static void getSelfUser(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_self_user"), null);
    }

    public static void getSharingState(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_sharing_state"), null);
    }

    public static void getSystemHealth(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_system_health"), null);
    }

    public static void setBatteryForce(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("set_battery_force"), null);
    }

    public static void getPendingNotifications(Provider provider)
    {
        sendToProvider(provider, Helpers.plain("get_pending_notifications"), null);
    }

    public static void getLocationUpdates(Provider provider, String command, String code, String id)
    {
        sendToProvider(provider, Helpers.plain("get_location_updates"), ArgBuilder.triple(
            GFactory.createStringValue(command), GFactory.createStringValue(code), GFactory.createStringValue(id)
        ));
    }

    public static void getUsers(Provider provider)
    {
        // Always requests with the fixed "standalone" string and false.
        sendToProvider(provider, Helpers.plain("get_users"), ArgBuilder.pair(
            GFactory.createStringValue(Helpers.plain("standalone")), GFactory.createBooleanValue(false)
        ));
    }

    public static void getUserAvatar(Provider provider, Member member)
    {
        sendToProvider(provider, Helpers.plain("get_user_avatar"), ArgBuilder.single(member.getId()));
    }

    public static void getUserSnapshot(Provider provider, Member member, int width, int height, String follow)
    {
        // Width and height are widened to longs; follow is sent as a string.
        sendToProvider(provider, Helpers.plain("get_user_snapshot"), ArgBuilder.quad(
            member.getId(), GFactory.createLongValue(width), GFactory.createLongValue(height), GFactory.createStringValue(follow)
        ));
    }

    public static void stopWatchingUser(Provider provider, Member member)
    {
        sendToProvider(provider, Helpers.plain("stop_watching_user"), ArgBuilder.single(member.getId()));
    }

    public static void getInviteAvatar(Provider provider, Invite2 invite)
    {
        // If no provider, bail.
        if (null == provider)
            return;

        // First check the cache.
        ObjectCache cache = provider.getCache(null);
        ImageSource image = (ImageSource)cache.getObject(InviteAvatarCommand.inviteUri(invite));
        if (null != image)
        {
            ((TicketEntry)invite).setImage(image);
            provider.dispatchEvent(null, 2, 32, invite);
            return;
        }

        // Avatar not in cache, fetch from backing store...
        sendToProvider(provider, Helpers.plain("get_invite_avatar"), ArgBuilder.single(invite));
    }

    public static void requestInviteAvatar(Provider provider, com.briroto.android.api.Session briroto, Session ticketCtx, Invite2 invite)
    {
        provider.send(ticketCtx, Helpers.plain("invite_avatar"), ArgBuilder.pair(briroto, invite));
    }

    public static void sendErrorResponse(Provider provider, Session context, GArray<Object> parameters)
    {
        provider.send(context, Helpers.plain("error_response"), parameters);
    }

    /**
     * A null provider makes every sender above a no-op.
     */
    public static void sendToProvider(Provider provider, String event, GArray<Object> parameters)
    {
        if (null == provider)
            return;
        provider.broadcast(event, parameters);
    }
}
