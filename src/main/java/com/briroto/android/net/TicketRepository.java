/*
 * Keeps the list of share targets for a started AppContext and builds intents from them for an
 * IntentMatcher to check. start() builds the target list and the matcher and announces each target
 * as event 14 code 1; stop() drops them. m_session stays null until a successful start, which
 * makes the guarded queries return false. prepareInvite() looks up a target by the invite's title,
 * builds an intent according to the target's type, and fills placeholder tokens from the ticket
 * and invite. It announces a handled invite as event 14 code 8. Listener and key-value calls are
 * all forwarded to one CommonSink.
 */
package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Tagged;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.IntentMatcher;
import com.briroto.android.hal.IntentWrapper;

import java.util.Enumeration;

import static com.briroto.android.hal.HalFactory.createIntent;
import static com.briroto.android.hal.HalFactory.createIntentLauncher;
import static com.briroto.android.hal.Helpers.encode;
import static com.briroto.android.hal.Helpers.isEmpty;
import static com.briroto.android.hal.Helpers.parseDouble;
import static com.briroto.android.hal.Helpers.parseLong;
import static com.briroto.android.hal.Helpers.staticString;
import static com.briroto.android.hal.Helpers.toSafeString;
import static com.briroto.android.hal.Helpers.wrapThis;

class TicketRepository implements HandoffProvider
{
    /**
     * The sink is made here rather than in start(), so listeners and values can be added before
     * start() and are not cleared by stop().
     */
    public TicketRepository()
    {
        m_listeners = new CommonSink(staticString("Ticket"));
    }

    /**
     * Returns the live vector built by start(), not a copy; it is null before start() and after
     * stop().
     */
    public GArray<Tagged> getTagged()
    {
        return m_tickets;
    }

    @Override
    public boolean addTagged(Tagged ticket)
    {
        // Needs both a started session and a ticket; the ticket must be a ShareTargetInfo, or the
        // cast throws ClassCastException.
        if (null != m_session && null != ticket)
        {
            ShareTargetInfo shareTarget = (ShareTargetInfo)ticket;
            IntentWrapper request = createIntent();
            request.setPackage(shareTarget.getPackageName());
            request.setData(shareTarget.getUriPrefix());
            // Uses the query package and query URI. hasTagged() uses the secondary URI with a
            // different matcher call.
            return m_transport.matchesAction(request);
        }

        return false;
    }

    @Override
    public boolean removeTagged(Tagged ticket)
    {
        if (null != m_session && null != ticket)
        {
            ShareTargetInfo shareTarget = (ShareTargetInfo)ticket;
            // True when the target names either a package or a store URL. For example, an empty
            // package name with a non-empty store URL still gives true. The matcher is not
            // consulted.
            return !isEmpty(shareTarget.getPackageName()) || !isEmpty(shareTarget.getStoreUrl());
        }

        return false;
    }

    @Override
    public boolean hasTagged(Tagged ticket)
    {
        if (null != m_session && null != ticket)
        {
            ShareTargetInfo shareTarget = (ShareTargetInfo)ticket;
            IntentWrapper request = createIntent();
            request.setPackage(shareTarget.getPackageName());
            request.setData(shareTarget.getStoreUrl());
            // Unlike addTagged(), this intent carries the store URL and is checked with
            // matchesCategory, so the two answers can differ for one target.
            return m_transport.matchesCategory(request);
        }

        return false;
    }

    @Override
    public boolean addInvite(com.briroto.android.api.Invite2 invite)
    {
        if (null != m_session && null != invite)
        {
            // The invite's title is used as the target id; an empty title or an unknown id gives
            // false before any intent is built.
            Tagged ticket = findTicket(invite.getTitle());
            if (null == ticket)
            {
                return false;
            }

            return addTagged(ticket);
        }

        return false;
    }

    public void start(AppContext session)
    {
        // An unstarted session is ignored without being stored, so m_session stays null and every
        // guarded method keeps returning false.
        if (!session.isStarted())
        {
            return;
        }

        m_session = session;

        com.briroto.android.hal.PlatformContext context = m_session.getContext();
        m_transport = createIntentLauncher(context.getContext());

        m_tickets = ShareTargetFactory.createShareTargets(m_session);

        // Listeners get one event 14 with code 1 per target, in list order, with the target as the
        // extra value.
        int length = m_tickets.size();
        for (int ii=0; ii<length; ii++)
        {
            Tagged ticket = m_tickets.elementAt(ii);
            dispatchEvent(m_session, 14, 1, ticket);
        }
    }

    @Override
    public void stop()
    {
        m_tickets = null;
        m_transport = null;
        // With m_session cleared, the guarded methods return false until start() succeeds again.
        m_session = null;
    }

    @Override
    public boolean prepareInvite(com.briroto.android.api.Ticket ticket, com.briroto.android.api.Invite2 invite)
    {
        if (null == m_session)
        {
            return false;
        }

        // The invite's title selects the target. For the request builders below, the invite must
        // also be a TicketEntry, or the casts throw ClassCastException.
        ShareTargetInfo info = (ShareTargetInfo)findTicket(invite.getTitle());
        if (null == info)
        {
            return false;
        }

        // Invoke the configured request via Android Intent system.
        boolean handled = false;
        // Type names are compared case-sensitively and only activity, broadcast and uri are
        // handled. Any other value, such as "Activity", leaves handled false and sends no event.
        String type = info.getType();
        if (type.equals("activity"))
        {
            // Standard share request.
            IntentWrapper request = createRequest(info, ticket, (TicketEntry)invite);
            if (null == request)
            {
                return false;
            }
            handled = m_transport.matchesData(request);
        }
        else if (type.equals("broadcast"))
        {
            // Broadcast request.
            IntentWrapper request = createRequest(info, ticket, (TicketEntry)invite);
            if (null == request)
            {
                return false;
            }
            // Broadcasts are the one type checked with matchesType; activity and uri intents both
            // go through matchesData.
            handled = m_transport.matchesType(request);
        }
        else if (type.equals("uri"))
        {
            // Direct launch of a configured URI.
            IntentWrapper request = createUriRequest(info, ticket, (TicketEntry)invite);
            if (null == request)
            {
                return false;
            }
            handled = m_transport.matchesData(request);
        }

        // We managed to invoke the request, so dispatch a ticket event
        // to indicate the selected invite data.
        if (handled)
        {
            // The event carries the target info, not the invite, as its extra value.
            dispatchEvent(m_session, 14, 8, info);
        }

        return handled;
    }

    @Override
    public Person resolve(TicketEntry entry)
    {
        // First try to acquire a raw reference if one was set.
        Person ticket = entry.getPerson();
        // A person already attached to the entry wins, even when the title names no known target.
        if (null != ticket)
        {
            return ticket;
        }

        // Next try to find some registered information about the service.
        Tagged info = findTicket(entry.getTitle());
        if (null == info)
        {
            return null;
        }

        // Each call builds a new PersonCopy from the target's name and icon, so two calls return
        // two distinct objects.
        return new PersonCopy(info.getName(), info.getIcon());
    }

    private IntentWrapper createRequest(ShareTargetInfo info, com.briroto.android.api.Ticket ticket, TicketEntry entry)
    {
        // Populate the base intent.
        IntentWrapper request = createIntent();
        // Action, package, class, MIME type and flags come straight from the target info. Unlike
        // createUriRequest(), no data URI is set.
        request.setAction(info.getIntentAction());
        request.setPackage(info.getTargetPackage());
        request.setClassName(info.getActivityClass());
        request.setType(info.getMimeType());
        request.setFlags(info.getFlags());
        GArray<PropertyItem> array = info.getExtras();
        int length = array.length();
        for (int ii=0; ii<length; ii++)
        {
            // Extract the name and value pair as strings.
            PropertyItem item = array.at(ii);
            // Entries with an empty name or value are skipped, as are unknown type codes.
            int type = item.getType();
            String name = item.getName();
            String value = item.getValue();

            // Add by type and handle any token replacement.
            if (!isEmpty(name) && !isEmpty(value))
            {
                switch (type)
                {
                    case 2:
                        // The value is parsed as a long and then narrowed, so out-of-range values
                        // wrap; for example, 4294967297 becomes 1.
                        request.putInt(name, (int)parseLong(value));
                        break;

                    case 3:
                        request.putLong(name, parseLong(value));
                        break;

                    case 1:
                        // String extras get token substitution without encoding.
                        value = substituteTokens(value, ticket, entry, false);
                        request.putString(name, value);
                        break;

                    case 5:
                        request.putDouble(name, parseDouble(value));
                        break;

                    case 4:
                        // Parsed as a double and then narrowed to float, so any precision beyond a
                        // float is lost.
                        request.putFloat(name, (float)parseDouble(value));
                        break;

                    case 6:
                        // Only a case-insensitive "true" gives true, so "TRUE" is true while "1"
                        // or "yes" is false.
                        request.putBoolean(name, value.equalsIgnoreCase("true"));
                        break;

                    default:
                        break;
                }
            }
        }

        return request;
    }

    private IntentWrapper createUriRequest(ShareTargetInfo info, com.briroto.android.api.Ticket ticket, TicketEntry entry)
    {
        // Get the route URI which is either based on the recipient or a generic
        // fallback.  If neither is available, bail out early.
        String route = null;
        // Route choice: an entry with a person and a non-empty template gives the template with
        // %PERSON_ID% replaced. No person, an empty template, or a template that becomes empty
        // falls through to the fallback. An empty fallback returns null, so prepareInvite()
        // reports false.
        Person target = entry.getPerson();
        if (null != target)
        {
            route = info.getUriTemplate();
            if (!isEmpty(route))
            {
                route = substitutePersonId(route, target);
            }
        }
        if (isEmpty(route))
        {
            // The fallback never has %PERSON_ID% replaced; it only goes through the token
            // substitution below.
            route = info.getFallbackTemplate();
            if (isEmpty(route))
            {
                return null;
            }
        }

        // Allow completion of the route URI via token substitution.
        route = substituteTokens(route, ticket, entry, true);

        // Populate the base intent.
        IntentWrapper request = createIntent();
        request.setAction(info.getIntentAction());
        request.setPackage(info.getTargetPackage());
        request.setClassName(info.getActivityClass());
        request.setType(info.getMimeType());
        request.setFlags(info.getFlags());
        // The data URI is the route after token substitution with encoding turned on, so the
        // values inserted by replaceToken() pass through encode().
        request.setData(route);
        return request;
    }

    private Tagged findTicket(String ticketId)
    {
        // Try to find a matching ticket.
        if (isEmpty(ticketId))
        {
            return null;
        }

        // Linear search in list order. The first target whose id equals ticketId wins, and targets
        // with a null id never match. Relies on m_tickets, which only a successful start() sets.
        int length = m_tickets.size();
        for (int ii=0; ii<length; ii++)
        {
            Tagged ticket = m_tickets.elementAt(ii);
            if (ticketId.equals(ticket.getId()))
            {
                return ticket;
            }
        }

        return null;
    }

    private String substitutePersonId(String format, Person ticket)
    {
        // String.replace swaps every occurrence, so a template that names %PERSON_ID% twice gets
        // the id in both places.
        return format.replace(staticString("%PERSON_ID%"), Helpers.toString(ticket.getId()));
    }

    private String substituteTokens(String format, com.briroto.android.api.Ticket ticket, com.briroto.android.api.Invite2 invite, boolean encode)
    {
        // Replace each of the tokens if needed.  For a URI, all values except the
        // briroto arguments and the type are encoded before insertion.
        if (null != ticket)
        {
            // %MESSAGE% and %GLY_ARGS% are filled only when a ticket is given; with a null ticket
            // those tokens stay in the text.
            format = replaceToken(format, staticString("%MESSAGE%"), ticket.getMessage(), encode);
            if (-1 != format.indexOf("%GLY_ARGS%", 0))
            {
                // The briroto parameters are joined with '&' and inserted without going through
                // replaceToken(), so they are not encoded here.
                String extras = InviteUrlBuilder.buildBrirotoParams(m_session, false, '&', ticket, null, null);
                format = format.replace(staticString("%GLY_ARGS%"), extras);
            }
        }
        // The type name is inserted raw. The values below go through replaceToken(), which encodes
        // them for a URI.
        format = format.replace(staticString("%TYPE%"), ShareTarget.getTypeName(invite.getType()));
        // Replacements run one after another on the growing string. When encode is false, a value
        // that itself contains a later token also gets replaced; for example, a name holding
        // %TEXT% has that part swapped for the invite text.
        format = replaceToken(format, staticString("%SUBTYPE%"), invite.getTitle(), encode);
        format = replaceToken(format, staticString("%NAME%"), invite.getName(), encode);
        format = replaceToken(format, staticString("%ADDRESS%"), invite.getAddress(), encode);
        format = replaceToken(format, staticString("%CODE%"), invite.getSubtitle(), encode);
        format = replaceToken(format, staticString("%URL%"), invite.getUrl(), encode);
        format = replaceToken(format, staticString("%TEXT%"), invite.getText(), encode);
        return format;
    }

    private static String replaceToken(String format, String key, String value, boolean encode)
    {
        // toSafeString runs before encode, so encoding always sees its result, and every
        // occurrence of the key is replaced.
        value = encode ? encode(toSafeString(value)) : toSafeString(value);
        return format.replace(key, value);
    }

// Callbacks //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean addListener(Notifier listener)
    {
        return m_listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(Notifier listener)
    {
        return m_listeners.removeListener(listener);
    }

    @Override
    public GArray<Notifier> getListeners()
    {
        return m_listeners.getListeners();
    }

    @Override
    public void dispatchEvent(Session session, int event, int code, Object extra)
    {
        // The sink receives this repository, through wrapThis(), as the event source, together
        // with the session, event, code and extra.
        m_listeners.dispatchEvent(wrapThis(this), session, event, code, extra);
    }

    @Override
    public boolean hasValue(long key)
    {
        // The key-value methods from here on also go to the sink, so stored values share its
        // lifetime.
        return m_listeners.hasValue(key);
    }

    @Override
    public void setValue(long key, Object value)
    {
        m_listeners.setValue(key, value);
    }

    @Override
    public Object getValue(long key)
    {
        return m_listeners.getValue(key);
    }

    @Override
    public void removeValue(long key)
    {
        m_listeners.removeValue(key);
    }

    @Override
    public Enumeration<Long> getKeys()
    {
        return m_listeners.getKeys();
    }

    @Override
    public void copyValuesFrom(Listenable listenable)
    {
        // Copies the values from the other listenable into this one's sink.
        m_listeners.copyValuesFrom(listenable);
    }

    /**
     * Null until start() succeeds and again after stop(); the guarded methods use it as their
     * started check.
     */
    private AppContext m_session;
    /**
     * Targets from ShareTargetFactory, searched by id in findTicket() and announced by start().
     */
    private GVector<Tagged> m_tickets;
    private CommonSink m_listeners;
    /**
     * Checks the built intents; created in start() from the platform context and cleared by
     * stop().
     */
    private IntentMatcher m_transport;
};
