package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

import java.util.Hashtable;

/**
 * Handles Command Registration and Processing
 */
class HandlerRegistry implements Registry
{
    /**
     * Only session setup commands are registered; the rest come from registerVersion once a
     * version is agreed.
     */
    public static Registry createDefault()
    {
        Registry reg = new HandlerRegistry();
        reg.register(new SessionRequestCommand());
        reg.register(new SessionResponseCommand());

        return reg;
    }

    public HandlerRegistry()
    {
        m_handlers = new Hashtable<String, Handler2>();
    }

    @Override
    public void register(Handler2 cmd) {
        // Names are unique keys; registering the same name again replaces the earlier handler.
        m_handlers.put(cmd.getName(), cmd);
    }

    @Override
    public boolean registerVersion(double version)
    {
        // Exact double comparison works only for values parsed to the same literal, so callers
        // must pass these constants exactly.
        if (1.0 == version) {
            register(new SessionInitCommand());                 // 1.0
            register(new FavoritesCommand());                   // 1.0
            register(new FavoritesListCommand());               // 1.0
            register(new SocialTokensCommand());                // 1.0
            register(new SocialTokensListCommand());            // 1.0
            register(new CalendarEventsCommand2());             // 1.0
            register(new CalendarEventsCommand());              // 1.0
            register(new CallLogCommand2());                    // 1.0
            register(new CallLogCommand());                     // 1.0
            register(new InviteAvatarCommand2());               // 1.0
            register(new InviteAvatarCommand());                // 1.0
            register(new PendingNotificationsCommand());        // 1.0
            register(new DismissNotificationCommand());         // 1.0
            register(new SystemHealthCommand());                // 1.0
            register(new SystemHealthCommand2());               // 1.0
            register(new SetBatteryForceCommand());             // 1.0
            register(new RecentTicketsCommand());               // 1.0
            register(new RecentTicketsListCommand());           // 1.0
            register(new RecentTicketCommand());                // 1.0
            register(new RecentTicketCommand2());               // 1.0
            register(new SharingStateCommand());                // 1.0
            register(new SharingStateCommand2());               // 1.0
            register(new SendTicketCommand());                  // 1.0
            register(new ModifyTicketCommand());                // 1.0
            register(new ExpireTicketCommand());                // 1.0
            register(new SendRequestCommand());                 // 1.0
            register(new RequestInviteCommand());               // 1.0
            register(new RequestInviteResponseCommand());       // 1.0
            register(new UsersListCommand());                   // 1.0
            register(new UsersListCommand2());                  // 1.0
            register(new UserAvatarCommand());                  // 1.0
            register(new UserAvatarCommand2());                 // 1.0
            register(new UserSnapshotCommand());                // 1.0
            register(new UserSnapshotCommand2());               // 1.0
            register(new TicketInviteCommand());                // 1.0
            register(new TicketInviteResponseCommand());        // 1.0
            return true;
        }

        if (1.1 == version) {
            // Register everything for 1.0
            registerVersion(1.0);

            // Add / override 1.1 commands...
            register(new ErrorResponseCommand());               // 1.1
            register(new DestinationsCommand2());               // 1.1
            register(new DestinationsCommand());                // 1.1
            return true;
        }

        if (1.2 == version) {
            // Register everything for 1.1
            registerVersion(1.1);

            // Add / override 1.2 commands...
            register(new PhoneFavoritesCommand());              // 1.2
            register(new PhoneFavoritesCommand2());             // 1.2
            register(new StopWatchingUserCommand());            // 1.2
            return true;
        }

        if (1.3 == version) {
            // Register everything for 1.2
            registerVersion(1.2);

            // Add / override 1.3 commands...
            register(new LocationUpdatesCommand());             // 1.3
            register(new LocationUpdateCommand());              // 1.3
            register(new SelfUserCommand());                    // 1.3
            register(new SelfUserCommand2());                   // 1.3
            return true;
        }

        // Unknown versions register nothing and return false.
        return false;
    }

    @Override
    public boolean dispatch(SessionCallback callback, Session context, String type, GArray<Object> params)
    {
        // First, locate the requested type in the registry
        Handler2 cmd = m_handlers.get(type);
        // Unknown types are reported as unhandled, not as an error.
        if (null == cmd)
            return false;

        // Pass the parameters on to the command
        cmd.handle(callback, context, params);
        return true;
    }

    @Override
    public boolean dispatchWithParams(SessionCallback callback, Session context, String message, GArray<Object> parameters)
    {
        // Deserialize the message...
        if (Helpers.isEmpty(message)) {
            // Empty messages, invalid JSON, a missing method or an unknown method all return false
            // without calling any handler.
            return false;
        }

        // Parse the JSON message
        GValue results = JsonUtils.fromJsonString(message);
        if (null == results) {
            return false;
        }

        // Look up the requested method
        String type = results.getString(Helpers.plain("method"));
        if (Helpers.isEmpty(type)) {
            return false;
        }

        Handler2 cmd = m_handlers.get(type);
        if (null == cmd) {
            return false;
        }

        // Pass the message on to the command
        cmd.handleWithParams(callback, context, results, parameters);
        return true;
    }

    private Hashtable<String, Handler2> m_handlers;
}
