// Stand-in for the SDK's API server, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps accounts, passwords and tokens (with the device that signed in) in memory and answers the v2 API as the SDK reads it
// (reply envelope {"result":...,"response":{...,"time":...}}; POST batch answers its parts in order
// through the same handlers). The SDK builds http(s)://api.<host>/v2/ URLs: useAsProxy() points the
// JVM's http and https proxies here, so it answers for any host name (an http URL that no module
// serves gets 404, as a missing service would); https requests arrive as a
// CONNECT tunnel and are served with the certificate in stub-keystore.p12 (*.example.com, *.mapshare.example, *.example), which
// useAsProxy() makes the JVM trust. Used by the tests and the README's example.
package com.briroto.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiStubServer
{
    /** A part of the API: answers the paths it knows, null for the others. */
    public interface Module
    {
        JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException;
    }

    /** Bytes of another type than JSON (an image), as a Binary module answers them. */
    public static final class Media
    {
        public final String type;
        public final byte[] bytes;
        public Media(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    /** A part of the API that answers its paths with Media instead of JSON, null for the others. */
    public interface Binary extends Module
    {
        Media media(String method, String path, Map<String, String> query, String account) throws Exception;

        @Override
        default JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException { return null; }
    }

    /** One request as the stub saw it: method, path below /v2/ with its query, and the account. */
    public static final class Call
    {
        public final String method, path, account;
        Call(String method, String path, String account) { this.method = method; this.path = path; this.account = account; }
        @Override public String toString() { return method + " " + path; }
    }

    private final ServerSocket socket;
    private final SSLContext tls;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokenAccounts = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, String> tokenDevices = new HashMap<>();
    private static final ThreadLocal<String> callDevice = new ThreadLocal<>();
    private final List<String> refused = new ArrayList<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final JSONObject config = new JSONObject();
    private final List<Module> modules = new ArrayList<>();
    private long tokenLifetime = 3600000L;
    private volatile boolean running = true;

    public ApiStubServer() throws Exception
    {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/stub-keystore.p12"))
        {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        config.put("max_ticket_duration", 14400000L).put("post_rate_period", 60000L)
              .put("max_name_length", 64).put("logging_url", "http://upload.example.com/")
              .put("invite_urls", new JSONArray().put("share.example.com"));
        Thread accept = new Thread(this::acceptLoop, "api-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() { return socket.getLocalPort(); }

    /** The device (the login's device=) whose token made the call being handled, for the modules; null for none. */
    public static String device() { return callDevice.get(); }

    /** Adds a part of the API; its handlers run under the server's lock, one request at a time. */
    public synchronized <T extends Module> T add(T module)
    {
        modules.add(module);
        // the tickets part names an invite's inviter from the users part
        UsersApi users = null;
        for (Module m : modules) if (m instanceof UsersApi) users = (UsersApi) m;
        for (Module m : modules) if (m instanceof TicketsApi) ((TicketsApi) m).users = users;
        return module;
    }

    /** Routes the JVM's http and https traffic through this server, and trusts its certificate. */
    public void useAsProxy()
    {
        for (String scheme : new String[] { "http", "https" })
        {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", Integer.toString(getPort()));
        }
        System.setProperty("http.nonProxyHosts", "");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() throws IOException { running = false; socket.close(); }

    /** The server config that config/ answers; its label changes with its content. */
    public synchronized JSONObject getConfig() { return config; }

    public synchronized void setTokenLifetime(long millis) { tokenLifetime = millis; }

    /** Refuses the account's password from now on, as a server whose password was changed. */
    public synchronized void refusePassword(String account) { refused.add(account); }

    /** Makes every token that was handed out expire now. */
    public synchronized void expireTokens()
    {
        for (String token : tokenExpiry.keySet()) tokenExpiry.put(token, 0L);
    }

    public synchronized int getAccountCount() { return passwords.size(); }

    public synchronized boolean hasAccount(String id, String password) { return password.equals(passwords.get(id)); }

    /** Calls seen so far, batch parts each on their own. */
    public List<Call> getCalls() { synchronized (calls) { return new ArrayList<>(calls); } }

    public int count(String pathPrefix)
    {
        int n = 0;
        for (Call c : getCalls()) if (c.path.startsWith(pathPrefix)) n++;
        return n;
    }

    private void acceptLoop()
    {
        while (running)
        {
            try
            {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "api-stub-conn");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void serve(Socket s)
    {
        try
        {
            Socket conn = s;
            Map<String, String> head = new HashMap<>();
            String line = readHead(conn.getInputStream(), head);
            if (line != null && line.startsWith("CONNECT "))
            {
                String hostPort = line.split(" ")[1];
                conn.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(conn, hostPort.split(":")[0], conn.getPort(), true);
                ssl.setUseClientMode(false);
                conn = ssl;
                head.clear();
                line = readHead(conn.getInputStream(), head);
            }
            if (line != null)
            {
                answer(conn, line, head);
            }
            conn.close();
        }
        catch (Exception e)
        {
            try { s.close(); } catch (IOException ignore) { }
        }
    }

    private static String readHead(InputStream in, Map<String, String> head) throws IOException
    {
        String first = readLine(in);
        for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in))
        {
            int colon = l.indexOf(':');
            if (colon > 0) head.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
        }
        return first;
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
        {
            if (c != '\r') b.write(c);
        }
        return (c < 0 && b.size() == 0) ? null : b.toString("ISO-8859-1");
    }

    private void answer(Socket conn, String requestLine, Map<String, String> head) throws Exception
    {
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts[1];
        int length = head.containsKey("content-length") ? Integer.parseInt(head.get("content-length")) : 0;
        byte[] body = new byte[length];
        InputStream in = conn.getInputStream();
        for (int read = 0; read < length; )
        {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String auth = head.get("authorization");
        String token = (auth != null && auth.startsWith("Bearer ")) ? auth.substring(7).trim() : null;
        int v2 = target.indexOf("/v2/");
        String path = (v2 < 0) ? target : target.substring(v2 + 4);
        Media media = media(method, path, token);
        JSONObject reply;
        if (media != null)
        {
            reply = null;
        }
        else if ("batch".equals(path))
        {
            reply = batch(new JSONArray(new String(body, StandardCharsets.UTF_8)), token);
        }
        else
        {
            // an image (an uploaded avatar) keeps its bytes, one char each
            reply = handle(method, path, new String(body, head.getOrDefault("content-type", "").startsWith("image/")
                                                     ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8), token);
        }
        if (media == null && reply == null)
        {
            conn.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        // Android's org.json writes "/" as "\/"; the server writes it plain, as the SDK reads URLs in place
        byte[] out = (media != null) ? media.bytes : reply.toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8);
        OutputStream os = conn.getOutputStream();
        os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + ((media != null) ? media.type : "application/json") + "\r\nContent-Length: " + out.length
                  + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        os.write(out);
        os.flush();
    }

    private JSONObject batch(JSONArray requests, String token) throws JSONException
    {
        String account = accountOf(token);
        if (account == null)
        {
            return envelope("failure", new JSONObject().put("error", "oauth_token"));
        }
        JSONArray answers = new JSONArray();
        for (int i = 0; i < requests.length(); i++)
        {
            JSONObject part = requests.getJSONObject(i);
            Object partBody = part.opt("body");
            answers.put(new JSONObject().put("response", handle(part.optString("method", "GET"), part.getString("url"),
                        (partBody == null) ? "" : partBody.toString(), token)));
        }
        return envelope("ok", new JSONObject().put("responses", answers));
    }

    private synchronized JSONObject handle(String method, String pathAndQuery, String body, String token) throws JSONException
    {
        int q = pathAndQuery.indexOf('?');
        String path = (q < 0) ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> query = parseQuery((q < 0) ? "" : pathAndQuery.substring(q + 1));
        String account = accountOf(token);
        callDevice.set(tokenDevices.get(token));
        calls.add(new Call(method, pathAndQuery, account));
        switch (path)
        {
        case "ping":
            return envelope("ok", new JSONObject().put("status", "ok"));
        case "account/create":
        {
            String id = Integer.toString(100000 + passwords.size() + 1);
            String password = UUID.randomUUID().toString();
            passwords.put(id, password);
            return envelope("ok", new JSONObject().put("id", id).put("password", password));
        }
        case "account/login":
        {
            String id = query.get("id");
            if (id == null || refused.contains(id) || !query.getOrDefault("password", "").equals(passwords.get(id)))
            {
                return envelope("failure", new JSONObject().put("error", "access_denied"));
            }
            String newToken = UUID.randomUUID().toString();
            tokenAccounts.put(newToken, id);
            tokenDevices.put(newToken, query.get("device"));
            tokenExpiry.put(newToken, System.currentTimeMillis() + tokenLifetime);
            return envelope("ok", new JSONObject().put("access_token", newToken).put("expires_in", tokenLifetime / 1000)
                            .put("config", configLabel()));
        }
        case "config/":
        case "config":
            return envelope("ok", new JSONObject(config.toString()));
        default:
            // Other services reached through the proxy (a whole http URL, or the path of an https tunnel): the modules answer them
            for (Module module : (path.startsWith("http:") || path.startsWith("/") ? modules : new ArrayList<Module>()))
            {
                JSONObject reply = module.handle(method, path, query, body, null);
                if (reply != null) return reply;
            }
            // An http URL that no module serves has no service here: null, which answer() sends as 404
            if (path.startsWith("http:")) return null;
            if (account == null)
            {
                return envelope("failure", new JSONObject().put("error", "oauth_token"));
            }
            for (Module module : modules)
            {
                JSONObject reply = module.handle(method, path, query, body, account);
                if (reply != null) return reply;
            }
            if (path.startsWith("invites/"))
            {
                // no module holds the invite code
                return envelope("failure", new JSONObject().put("error", "invite_code").put("error_detail", path.split("/")[1]));
            }
            return envelope("failure", new JSONObject().put("error", "invalid_argument").put("error_detail", "unknown method " + path));
        }
    }

    /** What a Binary module answers for the path, for a signed-in account or another service's whole http URL; null when none serves it. */
    private synchronized Media media(String method, String pathAndQuery, String token) throws Exception
    {
        int q = pathAndQuery.indexOf('?');
        String path = (q < 0) ? pathAndQuery : pathAndQuery.substring(0, q);
        String account = accountOf(token);
        for (Module module : modules)
        {
            Media media = (module instanceof Binary && (account != null || path.startsWith("http:")))
                ? ((Binary) module).media(method, path, parseQuery((q < 0) ? "" : pathAndQuery.substring(q + 1)), account) : null;
            if (media != null)
            {
                calls.add(new Call(method, pathAndQuery, account));
                return media;
            }
        }
        return null;
    }

    private String configLabel()
    {
        return Integer.toHexString(config.toString().hashCode());
    }

    private synchronized String accountOf(String token)
    {
        if (token == null) return null;
        Long expiry = tokenExpiry.get(token);
        return (expiry == null || expiry < System.currentTimeMillis()) ? null : tokenAccounts.get(token);
    }

    /** The reply envelope: {"result":..., "response":{..., "time":now}}. */
    public static JSONObject envelope(String result, JSONObject response) throws JSONException
    {
        response.put("time", System.currentTimeMillis());
        return new JSONObject().put("result", result).put("response", response);
    }

    private static Map<String, String> parseQuery(String query)
    {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&"))
        {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try
            {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            catch (IOException e)
            {
                map.put(pair, "");
            }
        }
        return map;
    }
}
