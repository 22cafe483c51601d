package com.briroto.android.api;

import static org.junit.Assert.*;

import com.briroto.android.StubServerTest;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.net.AppContext;
import com.briroto.stub.PlacesApi;
import com.briroto.stub.TicketsApi;
import com.briroto.stub.UsersApi;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends StubServerTest
{
    private PlacesApi places;
    private TicketsApi tickets;

    @Before
    public void addModules()
    {
        server.add(new UsersApi());
        tickets = server.add(new TicketsApi());
        places = server.add(new PlacesApi());
    }

    @Test
    public void placeSearchFindsNearbyPlacesByNameNearestFirst() throws Exception
    {
        places.add("Pike Place Market", "85 Pike St, Seattle", 47.6097, -122.3422)
              .add("Pike Brewing", "1415 1st Ave, Seattle", 47.6079, -122.3405)
              .add("Space Needle", "400 Broad St, Seattle", 47.6205, -122.3493)
              .add("Pike Street Cafe", "Spokane", 47.6588, -117.4260);
        Session session = signIn();
        PlaceFactory search = session.getPlaceFactory();
        List<Object> results = new ArrayList<>();
        search.addListener((sender, event, id, extra) -> { if (event == 16) results.add(id == 1 ? extra : id); });

        assertNotNull(search.search("pike", GFactory.createLocationAt(47.6205, -122.3493), "x"));
        assertTrue(waitUntil(() -> results.size() == 1));
        GArray<Place> found = ((PlaceResult) results.get(0)).getPlaces();
        assertEquals(2, found.length());
        assertEquals("Pike Place Market", found.at(0).getName());
        assertEquals("85 Pike St, Seattle", found.at(0).getAddress());
        assertEquals(47.6079, found.at(1).getLocation().getLatitude(), 1e-6);
        assertEquals("pike", ((PlaceResult) results.get(0)).getParams().getQuery());

        // an empty query is refused before anything is sent
        assertNull(search.search("  ", GFactory.createLocationAt(47.6205, -122.3493), null));
        assertEquals(1, server.count("/places/search"));
        session.stop();
    }

    @Test
    public void activeTicketWithADestinationGetsRouteAndEta() throws Exception
    {
        Session session = signIn();
        session.setFlags(2);
        Visibility directions = session.getDirectionsController();
        directions.setMode(3);
        Ticket ticket = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6097, -122.3422, "Market"));
        assertTrue(session.addTicket(ticket));
        ((GLocationListener) session.getLocationManager()).onLocationChanged(
            GFactory.createLocation(System.currentTimeMillis(), 47.6205, -122.3493, 10f, Float.NaN, Float.NaN, 0f, Float.NaN));

        assertTrue(server.getCalls().toString(), waitUntil(() -> ticket.getActiveRoute() != null && ticket.getEtaMillis() > 0));
        double metres = PlacesApi.distance(47.6205, -122.3493, 47.6097, -122.3422);
        long expected = Math.round(Math.round(metres) / PlacesApi.speed("walking")) * 1000;
        assertEquals(expected, ticket.getEtaMillis(), 5000);
        assertEquals(11, ticket.getActiveRoute().length());
        assertEquals(47.6097, ticket.getActiveRoute().getPoints().getLast().getLatitude(), 1e-5);
        assertTrue(server.count(PlacesApi.DIRECTIONS + "?sensor=true&origin=47.6205,-122.3493&destination=47.6097,-122.3422&mode=walking") > 0);
        // eta and route are recorded on the ticket at the server
        assertTrue(waitUntil(() -> tickets.getTicket(ticket.getId()) != null
                             && tickets.getTicket(ticket.getId()).properties.toString().contains("\"n\":\"route\"")
                             && tickets.getTicket(ticket.getId()).properties.toString().contains("\"n\":\"eta\"")));
        session.stop();
    }

    /** Hands a ticket with a message, a destination and one invite to the session, as a host app sends one. */
    private Ticket send(Session session, String message, String place, double lat, double lng, Invite2 invite)
    {
        Ticket ticket = BrirotoFactory.createTicket(3600000, message, BrirotoFactory.createPlace(lat, lng, place));
        assertTrue(ticket.addInvite(invite));
        assertTrue(session.addTicket(ticket));
        assertTrue(waitUntil(() -> ticket.getId() != null && ticket.isActive()));
        return ticket;
    }

    @Test
    public void recentsFavoritesAndHistoryAreKeptInOrderOverARestart() throws Exception
    {
        Session session = signIn();
        Ticket home = send(session, "On my way", "Home", 47.60, -122.30, BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        Ticket work = send(session, "Running late", "Work", 47.62, -122.35, BrirotoFactory.createInvite(2, "Ann", "ann@example.com"));
        Ticket again = send(session, "On my way", "Home", 47.60, -122.30, BrirotoFactory.createInvite(2, "Bob", "bob@example.com"));
        AppContext context = (AppContext) session;
        context.getTicketStore().addFavorite(work);
        context.getTicketStore().addFavorite(home);
        session.stop();

        Session next = start();
        assertTrue(waitFor(STARTED));
        AppContext restarted = (AppContext) next;
        GArray<String> messages = restarted.getRecentMessages().getRecentMessages();
        assertEquals(2, messages.length());
        assertEquals("On my way", messages.at(0));
        assertEquals("Running late", messages.at(1));
        GArray<GPlace> places = restarted.getPlaceCollection().getPlaces();
        assertEquals(2, places.length());
        assertEquals("Home", places.at(0).getName());
        assertEquals("Work", places.at(1).getName());
        GArray<Invite2> recipients = restarted.getRecipientStore().getRecipients();
        assertEquals(2, recipients.length());
        assertEquals("bob@example.com", recipients.at(0).getAddress());
        GArray<Ticket> favorites = restarted.getTicketStore().getFavorites();
        assertEquals(2, favorites.length());
        assertEquals("On my way", favorites.at(0).getMessage());
        assertEquals("Running late", favorites.at(1).getMessage());
        TicketManager history = next.getHistoryManager();
        assertTrue(waitUntil(history::isSynced));
        GArray<Ticket> kept = history.getTickets();
        assertEquals(3, kept.length());
        // newest end first
        assertEquals(again.getId(), kept.at(0).getId());
        assertEquals(work.getId(), kept.at(1).getId());
        assertEquals(home.getId(), kept.at(2).getId());
        next.stop();
    }
}
