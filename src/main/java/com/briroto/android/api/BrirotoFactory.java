package com.briroto.android.api;

import android.content.Context;

import com.briroto.android.net.TicketInternal;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.LinkedAccountsManager;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.BrirotoService;

/**
 * The main entry interface to acquire objects from the Briroto library.
 *
 */
public abstract class BrirotoFactory
{
    /**
     * Synchronized like the session factories, so creation is serialized with them on the class
     * lock.
     */
    public static synchronized Filter2 createCredential(String appId)
    {
        return ObjectFactory.createCredential(appId);
    }

    /**
     * Initializes Briroto session.
     *
     * @param context The context of your application.
     * @param brirotoUrl Api url.
     * @param serverId Name of server to use.
     *
     * @return the Session object.
     */
    public static synchronized Session createSession(Context context, String brirotoUrl, String serverId)
    {
        // Passes a null prefs name, leaving the preferences storage choice to the four-argument
        // overload.
        return BrirotoFactory.createSession(context, brirotoUrl, serverId, null);
    }

    /**
     * Initializes Briroto session.
     *
     * @param context The context of your application.
     * @param brirotoUrl Api url.
     * @param serverId Name of server to use.
     * @param prefsName Name for application preferences storage.
     *
     * @return the Session object.
     */
    public static synchronized Session createSession(Context context, String brirotoUrl, String serverId, String prefsName)
    {
        // We may have our service running in this environment, if so return our relevant session object.
        if (null != BrirotoService.session) {
            // Return what's there, regardless of requested brirotoUrl/serverId.
            return BrirotoService.session;
        }
        // Only reached when no service session exists; a running service session always wins, even
        // if url or server id differ.
        return ObjectFactory.createSessionFromContext(context, brirotoUrl, serverId, prefsName);
    }

    /**
     * Creates an Invite object.
     *
     * @param type the type of Invite to be created.
     * @param id the id.
     * @param contact the contact information.
     *
     * @return An Invite object
     */
    public static Invite2 createInvite(int type, String id, String contact)
    {
        return ObjectFactory.createApiObject(type, id, contact);
    }

    /**
     * Creates an Invite object with an extra field.
     *
     * @param type the type of Invite to be created.
     * @param id the id.
     * @param contact the contact information.
     * @param extra Extra field for additional information.
     *
     * @return An Invite object
     */
    public static Invite2 createInvite(int type, String id, String contact, String extra)
    {
        return ObjectFactory.createApiObjectWithExtra(type, id, contact, extra);
    }

    /**
     * Used to create an invite to be added to a ticket
     *
     * @param contact the contact information
     *
     * @return An Invite object
     */
    public static Invite2 createInvite(String contact)
    {
        // Uses the fixed type 7 with no id, so only the contact is set by the caller.
        return ObjectFactory.createApiObject(7, null, contact);
    }

    /**
     * Factory method used to create a ticket object.
     *
     * @param duration Duration for which Briroto should broadcast.
     * @param message  Caller's custom message
     * @param destination Destination for the ticket.
     * @return the created ticket
     */
    public static Ticket createTicket(int duration, String message, GPlace destination)
    {
        // Built with the flag false, then duration, message and destination are set one by one;
        // the ticket is returned without further checks.
        TicketInternal ticket = ObjectFactory.createFlag(false);
        ticket.setDuration(duration);
        ticket.setMessage(message);
        ticket.setDestination(destination);
        return ticket;
    }

    /**
     * Create a place object that can be used to set the ticket destination
     *
     * @param latitude the latitude of the place
     * @param longitude the longitude of the place
     * @param name the name of the place
     * @return the GPlace
     */
    public static GPlace createPlace(double latitude, double longitude, String name)
    {
        return ObjectFactory.createPlace(latitude, longitude, name);
    }

	/**
     * Creates an image source for the given drawable.
     *
     * @param drawable
     * @return the Source of the image
     */
    public static ImageSource createImage(GDrawable drawable)
    {
        return ObjectFactory.createIcon(drawable);

    }

    /**
     * Creates params for linking an account with a token
     *
     * @param token token
     *
     * @return a set of values used to authorize a Token
     */
    public static GValue createTokenParams(final String token)
    {
        return LinkedAccountsManager.createTokenParams(token);
    }

    /**
     * Creates params for linking an account using oauth
     *
     * @param consumerKey consumer key
     * @param consumerSecret consumer secret
     * @param token token
     * @param tokenSecret token secret
     *
     * @return a set of values used to authorize an Oauth Token pair
     */
    public static GValue createOAuthParams(
        final String consumerKey, final String consumerSecret, final String token, final String tokenSecret)
    {
        return LinkedAccountsManager.createOAuthParams(consumerKey, consumerSecret, token, tokenSecret);
    }

    /**
     * Creates params for linking an Evernote account
     *
     * @param authenticationResult result of authentication
     *
     * @return a set of values used to authorize an Evernote account
     */
    public static GValue createEvernoteParams(final String authenticationResult)
    {
        return LinkedAccountsManager.createEvernoteParams(authenticationResult);
    }

    /**
     * Creates params for linking a Facebook account
     *
     * @param token token
     *
     * @return a set of values used to authorize a Facebook account
     */
    public static GValue createFacebookTokenParams(final String token)
    {
        return LinkedAccountsManager.createFacebookTokenParams(token);
    }

    /**
     * Creates params for linking a Facebook account using a Facebook code
     *
     * @param code code
     *
     * @return a set of values used to authorize a Facebook account
     */
    public static GValue createFacebookCodeParams(final String code)
    {
        return LinkedAccountsManager.createFacebookCodeParams(code);
    }

    /**
     * Creates a route builder.
     */
    public static RouteBuilder createRouteBuilder()
    {
        return ObjectFactory.createMessage();
    }

    /**
     * Creates a transition object.
     *
     * @param desc the description of the location event
     * @param enter is this an enter event
     * @param ticket the ticket containing the information
     * @param location the current location
     * @param timestamp the timestamp
     * @param id the id
     */
    public static Transition createLocationEntry(String desc, boolean enter, Ticket ticket, GLatLng location, double timestamp, int id)
    {
        // The timestamp is a double here, unlike the long times used on tickets.
        return ObjectFactory.createLocationEntry(desc, enter, ticket, location, timestamp, id);
    }

}
