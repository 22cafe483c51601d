// Stand-in for the remote inspector (a Chrome DevTools front end reached over a WebSocket), which
// can't be had here: a WebSocket server on this machine's loopback address, built on
// Java-WebSocket, that keeps what the device sends (texts, binaries, pongs, the close codes it saw)
// and sends what a test asks of it (requests, fragmented messages, pings, a close, a dropped
// connection). One device connection at a time; a new one replaces the last. Used by the tests.
package com.briroto.stub;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.enums.Opcode;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public final class InspectorStub extends WebSocketServer
{
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> texts = new ArrayList<>();
    private final List<byte[]> binaries = new ArrayList<>();
    private final List<String> pongs = new ArrayList<>();
    private final List<Integer> closes = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private volatile WebSocket device;
    private int nextId = 1;

    public InspectorStub() throws InterruptedException
    {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        setConnectionLostTimeout(0);
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("inspector stub did not start");
    }

    /** The URL a device is handed to reach this inspector. */
    public String url()
    {
        return "ws://" + getAddress().getAddress().getHostAddress() + ":" + getPort() + "/devtools/page";
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
        synchronized (this) { keys.add(handshake.getFieldValue("Sec-WebSocket-Key")); }
        device = conn;
    }

    @Override public synchronized void onMessage(WebSocket conn, String message) { texts.add(message); }

    @Override public synchronized void onMessage(WebSocket conn, ByteBuffer message)
    {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        binaries.add(bytes);
    }

    @Override public synchronized void onWebsocketPong(WebSocket conn, Framedata f)
    {
        pongs.add(new String(f.getPayloadData().array(), f.getPayloadData().position(), f.getPayloadData().remaining()));
    }

    @Override public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) { closes.add(code); }

    @Override public void onError(WebSocket conn, Exception ex) { }

    /** Sends a request {"id":N,"method":..,"params":..} to the device; returns its id. */
    public synchronized int request(String method, JSONObject params) throws JSONException
    {
        int id = nextId++;
        JSONObject request = new JSONObject().put("id", id).put("method", method);
        if (null != params) request.put("params", params);
        device.send(request.toString());
        return id;
    }

    /** Sends a console command, as the inspector's console does (Runtime.evaluate in the console group). */
    public int evaluate(String expression) throws JSONException
    {
        return request("Runtime.evaluate", new JSONObject().put("objectGroup", "console").put("expression", expression));
    }

    public void send(byte[] data) { device.send(data); }

    /** Sends the text as one message in the given number of frames. */
    public void sendFragmented(String text, int parts)
    {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int step = (bytes.length + parts - 1) / parts;
        for (int i = 0; i < bytes.length; i += step)
        {
            device.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap(bytes, i, Math.min(step, bytes.length - i)), i + step >= bytes.length);
        }
    }

    public void ping(String payload)
    {
        PingFrame ping = new PingFrame();
        ping.setPayload(ByteBuffer.wrap(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        device.sendFrame(ping);
    }

    /**
     * Sends a close frame with the code and leaves the closing to the device: a device that echoes
     * it is recorded with that code, one that only drops the connection with 1006.
     */
    public void close(int code)
    {
        CloseFrame frame = new CloseFrame();
        frame.setCode(code);
        device.sendFrame(frame);
    }

    /** Drops the device's TCP connection without a close frame. */
    public void drop() { device.closeConnection(1006, "dropped"); }

    public synchronized List<String> texts() { return new ArrayList<>(texts); }

    public synchronized List<byte[]> binaries() { return new ArrayList<>(binaries); }

    public synchronized List<String> pongs() { return new ArrayList<>(pongs); }

    public synchronized List<Integer> closes() { return new ArrayList<>(closes); }

    /** The Sec-WebSocket-Key of each handshake, in order. */
    public synchronized List<String> keys() { return new ArrayList<>(keys); }

    /** The first received text containing the fragment, as JSON, or null. */
    public synchronized JSONObject find(String fragment) throws JSONException
    {
        for (String text : texts) if (text.contains(fragment)) return new JSONObject(text);
        return null;
    }

    public void shutdown() throws InterruptedException { stop(1000); }
}
