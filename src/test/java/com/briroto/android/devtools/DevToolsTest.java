package com.briroto.android.devtools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.net.AppContext;
import com.briroto.android.websocket.WebSocketConnection;
import com.briroto.android.websocket.WebSocketFactory;
import com.briroto.android.websocket.WebSocketListener;
import com.briroto.stub.InspectorStub;
import com.briroto.stub.TicketsApi;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevToolsTest extends StubServerTest
{
    private InspectorStub inspector;
    private final List<String> heard = new ArrayList<>();
    private final DevToolsListener recorder = new DevToolsListener() {
        public void onConnected() { heard.add("connected"); }
        public void onDisconnected() { heard.add("disconnected"); }
        public void onClosing() { heard.add("closing"); }
    };

    @Before
    public void startInspector() throws Exception
    {
        inspector = new InspectorStub();
    }

    @After
    public void stopInspector() throws Exception
    {
        inspector.shutdown();
    }

    /** Connects a client from the factory to the inspector and waits for its registration. */
    private DevToolsClient connect(Session session)
    {
        DevToolsClient client = DevToolsClientFactory.createClient();
        client.setListener(recorder);
        client.start(session, inspector.url(), null);
        assertTrue(heard + " " + inspector.texts(), waitUntil(() -> heard.contains("connected") && inspector.texts().size() > 0));
        return client;
    }

    /** Sends a request and waits for the device's answer with the same id. */
    private JSONObject ask(String method, JSONObject params) throws Exception
    {
        int id = inspector.request(method, params);
        assertTrue(method + " " + inspector.texts(), waitUntil(() -> null != answer(id)));
        return answer(id);
    }

    private JSONObject answer(int id)
    {
        try
        {
            for (String text : inspector.texts()) if (new JSONObject(text).optInt("id", -1) == id) return new JSONObject(text);
            return null;
        }
        catch (Exception e) { throw new AssertionError(e); }
    }

    private boolean received(String fragment)
    {
        try { return null != inspector.find(fragment); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The attributes of a DOM node, a flat name/value array, as name=value strings. */
    private static List<String> attributes(JSONObject node) throws Exception
    {
        List<String> list = new ArrayList<>();
        JSONArray a = node.getJSONArray("attributes");
        for (int i = 0; i + 1 < a.length(); i += 2) list.add(a.getString(i) + "=" + a.getString(i + 1));
        return list;
    }

    @Test
    public void connectRegistersTheDeviceReconnectsAfterADropAndStopClosesNormally() throws Exception
    {
        Session session = signIn();
        DevToolsClient client = connect(session);
        JSONObject register = new JSONObject(inspector.texts().get(0));
        assertEquals("Gateway.registerDevice", register.getString("method"));
        assertFalse(register.has("id"));
        JSONObject params = register.getJSONObject("params");
        assertEquals(com.briroto.android.hal.DeviceInfo.sha1String("test-key"), params.getString("api_key"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), params.getString("app_id"));
        assertTrue(params.toString(), params.has("device_id") && params.has("device_model") && params.has("user_nickname"));
        assertTrue(client.isConnected());

        inspector.drop();
        assertTrue(heard.toString(), waitUntil(() -> heard.contains("disconnected")));
        assertTrue(waitUntil(() -> inspector.keys().size() == 2 && inspector.texts().size() == 2));
        assertTrue(inspector.texts().get(1).contains("Gateway.registerDevice"));
        assertTrue(heard.toString(), waitUntil(() -> heard.equals(Arrays.asList("connected", "disconnected", "connected"))));

        client.stop();
        assertTrue(inspector.closes().toString(), waitUntil(() -> inspector.closes().equals(Arrays.asList(1006, 1000))));
        assertFalse(client.isConnected());
        assertEquals(Arrays.asList("connected", "disconnected", "connected", "closing", "disconnected"), heard);
        session.stop();
    }

    @Test
    public void consoleCommandsSetTheLevelAndEventsAndHelpAnswers() throws Exception
    {
        Session session = signIn();
        DevToolsClient client = connect(session);
        client.logMessage(6, "before any level", false);

        inspector.evaluate("help");
        assertTrue(inspector.texts().toString(), waitUntil(() -> received("Commands:")));
        JSONObject help = inspector.find("Commands:").getJSONObject("params").getJSONObject("message");
        assertEquals("Console.messageAdded", inspector.find("Commands:").getString("method"));
        assertEquals("log", help.getString("level"));

        inspector.evaluate("logging=4");
        inspector.evaluate("events=yes");
        ask("Console.enable", null);
        client.logMessage(3, "a debug line", false);
        client.logMessage(4, "a warning line", false);
        assertTrue(waitUntil(() -> received("a warning line")));
        assertEquals("warning", inspector.find("a warning line").getJSONObject("params").getJSONObject("message").getString("level"));
        assertFalse(received("a debug line") || received("before any level"));

        inspector.evaluate("refreshdom");
        assertTrue(waitUntil(() -> received("DOM.documentUpdated")));

        session.stop();
        assertTrue(inspector.texts().toString(), waitUntil(() -> received("PLATFORM_STOPPED")));
        assertEquals("debug", inspector.find("PLATFORM_STOPPED").getJSONObject("params").getJSONObject("message").getString("level"));
        client.stop();
    }


    /** The text of the first console message that is a JSON object with the key. */
    private JSONObject consoleText(String key)
    {
        try
        {
            for (String text : inspector.texts())
            {
                JSONObject params = new JSONObject(text).optJSONObject("params");
                String logged = (params == null || !params.has("message")) ? "" : params.getJSONObject("message").optString("text");
                if (logged.startsWith("{") && new JSONObject(logged).has(key)) return new JSONObject(logged);
            }
            return null;
        }
        catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void invitesOfATicketAndRequestsReachTheConsoleAsTheyArrive() throws Exception
    {
        server.add(new TicketsApi());
        Session session = signIn();
        DevToolsClient client = connect(session);
        JSONObject created = call(null, "account/create?api_key=test-key", "");
        String bob = created.getString("id");
        String token = call(null, "account/login?api_key=test-key&id=" + bob + "&password=" + created.getString("password")
                            + "&device=other", "").getString("access_token");
        String ticket = call(token, "users/self/create_ticket?duration=600000", "").getString("id");
        String shared = call(token, "tickets/" + ticket + "/create_invite?type=link&send=client", "{}").getString("id");
        String asked = call(token, "users/self/create_request?type=link&send=client", "{\"duration\":600000,\"message\":\"Where are you?\"}").getString("id");

        // Each invite arrives as a push, which the host app's service hands to the session, and
        // reaches the console as it arrives: who sent it and how it came.
        ((AppContext) session).handleRemoteNotification("{\"type\":\"n_invite\",\"code\":\"" + shared + "\"}");
        assertTrue(inspector.texts().toString(), waitUntil(() -> null != consoleText("ticket")));
        assertEquals(bob, consoleText("ticket").getJSONObject("from").getString("id"));
        assertEquals("link", consoleText("ticket").getJSONObject("ticket").getString("type"));
        assertEquals(shared, consoleText("ticket").getJSONObject("invite").getString("code"));
        ((AppContext) session).handleRemoteNotification("{\"type\":\"n_invite\",\"code\":\"" + asked + "\"}");
        assertTrue(inspector.texts().toString(), waitUntil(() -> null != consoleText("request")));
        assertEquals(bob, consoleText("request").getJSONObject("from").getString("id"));
        assertEquals(asked, consoleText("request").getJSONObject("invite").getString("code"));

        // Invites that the host opens by their codes came by no invite: they show too, with their codes
        String opened = call(token, "tickets/" + ticket + "/create_invite?type=link&send=client", "{}").getString("id");
        String askedAgain = call(token, "users/self/create_request?type=link&send=client", "{\"duration\":600000}").getString("id");
        session.decodeInvite(opened, 1);
        session.decodeInvite(askedAgain, 0);
        assertTrue(inspector.texts().toString(), waitUntil(() -> received("\\\"code\\\":\\\"" + opened) && received("\\\"code\\\":\\\"" + askedAgain)));
        client.stop();
        session.stop();
    }

    @Test
    public void domDocumentDescribesTheLiveSession() throws Exception
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137154);
        fix.setLongitude(11.576124);
        fix.setAltitude(519);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        server.add(new TicketsApi());
        Session session = signIn();
        Ticket ticket = BrirotoFactory.createTicket(600000, "On my way", BrirotoFactory.createPlace(47.6, -122.3, "Home"));
        Invite2 email = BrirotoFactory.createInvite(2, "Bob", "bob@example.com");
        assertTrue(ticket.addInvite(email));
        assertTrue(session.addTicket(ticket));
        assertTrue(waitUntil(() -> email.getUrl() != null));
        DevToolsClient client = connect(session);

        JSONObject root = ask("DOM.getDocument", null).getJSONObject("result").getJSONObject("root");
        assertEquals("#document", root.getString("nodeName"));
        assertEquals(0, root.getInt("nodeId"));
        JSONArray children = root.getJSONArray("children");
        assertEquals(3, children.length());
        JSONObject platform = children.getJSONObject(0);
        assertEquals("platform_properties", platform.getString("nodeName"));
        assertTrue(attributes(platform).toString(), attributes(platform).containsAll(Arrays.asList("apiKey=test-key", "isAccountSharingEnabled=0")));
        JSONObject location = platform.getJSONArray("children").getJSONObject(0);
        assertEquals("lastKnownLocation", location.getString("nodeName"));
        assertTrue(attributes(location).toString(), attributes(location).containsAll(Arrays.asList("lat=48.137154", "altitude=519.0000", "h_accuracy=12.0000")));
        JSONObject user = children.getJSONObject(1).getJSONArray("children").getJSONObject(0);
        assertEquals("users_list", children.getJSONObject(1).getString("nodeName"));
        assertEquals("user", user.getString("nodeName"));
        assertEquals("recent_tickets", children.getJSONObject(2).getString("nodeName"));
        JSONObject sent = children.getJSONObject(2).getJSONArray("children").getJSONObject(0);
        assertTrue(attributes(sent).toString(), attributes(sent).containsAll(Arrays.asList("duration=600000", "message=On my way", "state=active", "id=" + ticket.getId())));
        JSONObject destination = sent.getJSONArray("children").getJSONObject(0);
        assertEquals("destination", destination.getString("nodeName"));
        assertTrue(attributes(destination).contains("name=Home"));
        JSONObject recipients = sent.getJSONArray("children").getJSONObject(1);
        assertEquals("recipients_list", recipients.getString("nodeName"));
        JSONObject invite = recipients.getJSONArray("children").getJSONObject(0);
        assertTrue(attributes(invite).toString(), attributes(invite).containsAll(Arrays.asList("type=email", "address=bob@example.com", "code=" + email.getSubtitle())));
        client.stop();
        session.stop();
    }

    @Test
    public void pageListsAndReadsTheStoredFilesAndOtherMethodsGetTheirId() throws Exception
    {
        Session session = signIn();
        DevToolsClient client = connect(session);

        JSONObject tree = ask("Page.getResourceTree", null).getJSONObject("result").getJSONObject("frameTree");
        assertEquals("com.example.clientapi.rdbg", tree.getJSONObject("frame").getString("securityOrigin"));
        JSONArray resources = tree.getJSONArray("resources");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < resources.length(); i++) urls.add(resources.getJSONObject(i).getString("url"));
        assertTrue(urls.toString(), urls.contains("config_v2.dat"));

        String stored = HalFactory.createFileStore(RuntimeEnvironment.getApplication(), null, true).readString("config_v2.dat");
        JSONObject content = ask("Page.getResourceContent", new JSONObject().put("url", "config_v2.dat")).getJSONObject("result");
        assertTrue(content.getString("content"), content.getString("content").startsWith("{\n    \""));
        assertEquals(new JSONObject(stored).toString(), new JSONObject(content.getString("content")).toString());
        assertFalse(content.getBoolean("base64Encoded"));

        JSONObject other = ask("Network.enable", null);
        assertTrue(other.isNull("error"));
        client.stop();
        session.stop();
    }

    @Test
    public void webSocketClientExchangesMessagesAndEchoesTheClose() throws Exception
    {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        WebSocketConnection socket = WebSocketFactory.create();
        socket.setEventHandler(new Tagging("event", calls));
        socket.setMessageHandler(new Tagging("message", calls));
        WebSocketListener listener = new WebSocketListener() {
            public void onOpen(WebSocketConnection c) { calls.add("onOpen"); }
            public void onClosed(WebSocketConnection c) { calls.add("onClosed"); }
            public void onClose(WebSocketConnection c, int code) { calls.add("onClose " + code); }
            public void onText(WebSocketConnection c, String text) { calls.add("onText " + text); }
            public void onBinary(WebSocketConnection c, byte[] data) { calls.add("onBinary " + Arrays.toString(data)); }
        };
        socket.connect(inspector.url(), listener);
        assertTrue(calls.toString(), waitUntil(() -> calls.contains("event onOpen")));
        assertEquals(24, inspector.keys().get(0).length());

        socket.sendText("from the device");
        socket.sendBinary(new byte[] {1, 2, 3});
        inspector.sendFragmented("a message in three frames", 3);
        inspector.send(new byte[] {4, 5});
        inspector.ping("are you there");
        assertTrue(calls.toString(), waitUntil(() -> calls.contains("message onText a message in three frames") && calls.contains("message onBinary [4, 5]")));
        assertTrue(waitUntil(() -> inspector.pongs().contains("are you there") && inspector.texts().contains("from the device")));
        assertArrayEquals(new byte[] {1, 2, 3}, inspector.binaries().get(0));

        inspector.close(4000);
        assertTrue(calls.toString(), waitUntil(() -> calls.contains("event onClosed")));
        assertTrue(calls.toString(), calls.indexOf("event onClose 4000") >= 0 && calls.indexOf("event onClose 4000") < calls.indexOf("event onClosed"));
        assertTrue(inspector.closes().toString(), waitUntil(() -> inspector.closes().equals(Arrays.asList(4000))));

        // A server that answers without the upgrade gets the connection closed
        calls.clear();
        WebSocketConnection refused = WebSocketFactory.create();
        refused.setEventHandler(new Tagging("event", calls));
        refused.connect("ws://127.0.0.1:" + server.getPort() + "/devtools/page", listener);
        assertTrue(calls.toString(), waitUntil(() -> calls.contains("event onClose 0")));
        assertFalse(calls.toString(), calls.contains("event onOpen"));
    }

    /** Runs each task at once, tagging what the listener records meanwhile with its name. */
    private static final class Tagging implements GScheduler
    {
        private final String name;
        private final List<String> calls;
        Tagging(String name, List<String> calls) { this.name = name; this.calls = calls; }
        public synchronized void post(Runnable task)
        {
            synchronized (calls)
            {
                int at = calls.size();
                task.run();
                for (int i = at; i < calls.size(); i++) calls.set(i, name + " " + calls.get(i));
            }
        }
        public void postDelayed(Runnable task, long delay) { post(task); }
        public void cancel(Runnable task) { }
        public boolean isRunning() { return true; }
    }
}
