/*
 * Runs a WebSocket client over a HAL Connection: connect() opens the transport, onOpen writes an
 * HTTP upgrade request, and onData first waits for the reply headers, checks them against the
 * SHA-1 accept key, then parses frames with a resumable state machine (header, length, extended
 * length, payload). Parsed results leave as Runnable tasks: open, close and closed events go to
 * eventHandler, complete text and binary messages to messageHandler. A shared lock guards connect,
 * the send paths and the handshake check. Sends are dropped until the transport reports open and
 * after a close frame has been written.
 */
package com.briroto.android.websocket;

import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.Blockable;
import com.briroto.android.hal.ByteBuilder;
import com.briroto.android.hal.ByteBuffer2;
import com.briroto.android.hal.Connection;
import com.briroto.android.hal.ConnectionListener;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.serial.Hex;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ParsedUri;

class WebSocketClient implements WebSocketConnection, ConnectionListener {
    /**
     * Set in onOpen when the transport opens, before the upgrade reply is checked; cleared by
     * onClose and after a close frame is written. While false, sends return early and onData
     * ignores input.
     */
    private boolean connected = false;
    private Connection socket;
    private WebSocketListener listener;
    private String url;
    /**
     * Hex text of 16 random bytes made in sendHandshake; computeAcceptKey hashes it to check the
     * server reply.
     */
    private String handshakeKey;
    private ParsedUri uri;
    /**
     * Only passed as the boolean argument of the UTF-8 conversions; buildFrame masks every
     * outgoing frame whatever this holds.
     */
    private boolean maskOutgoing = false;
    /**
     * Raw received bytes not yet consumed; created on the first onData call and indexed by
     * inputOffset.
     */
    private ByteBuffer2 inputBuffer;
    /**
     * Collects data-frame payloads, across fragments, until a frame with FIN set completes the
     * message.
     */
    private ByteBuffer2 textBuffer;
    /**
     * Holds one control-frame payload at a time; cleared after each is handled.
     */
    private ByteBuffer2 controlBuffer;
    private GScheduler messageHandler;
    private GScheduler eventHandler;
    /**
     * True from a text or binary frame until the final frame of that message; a continuation frame
     * is only accepted while true.
     */
    private boolean fragmenting;
    /**
     * Type of the message being assembled; continuation frames keep it and control frames leave it
     * alone.
     */
    private boolean fragmentIsText = false;
    /**
     * Taken, with opcode, from the current frame's first byte in STATE_HEADER and read again in
     * STATE_PAYLOAD.
     */
    private boolean fin;
    private int opcode;
    /**
     * STATE_IDLE while waiting for the upgrade reply; the other states parse one frame and wrap
     * back to STATE_HEADER.
     */
    private int parseState;
    /**
     * In STATE_LENGTH this holds the 7-bit indicator, where 126 and 127 mean an extended length
     * follows; from STATE_PAYLOAD on it is the real byte count.
     */
    private int payloadLength;
    /**
     * Index in inputBuffer of the next unread byte of the current frame; reset to 0 when a frame
     * is consumed.
     */
    private int inputOffset;
    private Blockable lock;

    private static final int STATE_IDLE = 0;
    private static final int STATE_HEADER = 1;
    private static final int STATE_LENGTH = 2;
    private static final int STATE_EXTENDED_LENGTH = 3;
    private static final int STATE_PAYLOAD = 4;

    public static final int CLOSE_NORMAL = 1000;
    public static final int CLOSE_PROTOCOL_ERROR = 1002;
		public static final int CLOSE_INVALID_DATA = 1007;
    public static final int CLOSE_MESSAGE_TOO_BIG = 1009;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, below Integer.MAX_VALUE, so the int cast of a length
     * that passes the check keeps its value.
     */
    private static final int MAX_PAYLOAD_SIZE = 100 * 1024 * 1024;
    /**
     * Starting capacity of textBuffer when the first data frame it receives is not final.
     */
    private static final int DEFAULT_BUFFER_SIZE = 128 * 1024;

    /**
     * Returned by WebSocketFactory.getVersion.
     */
    public static final int PROTOCOL_VERSION = 2;

    public WebSocketClient() {
        lock = HalFactory.createLock();
        // Initialize handlers here, so ones set before connect() are kept
        messageHandler = HalFactory.createScheduler();
        eventHandler = HalFactory.createScheduler();
    }

    /**
     * Replaces listener and URL, resets parser state, closes any previous socket and opens a new
     * one; the handshake itself is written later, from onOpen.
     */
    public void connect(String url, WebSocketListener listener) {
        lock.block();
        try {
            this.listener = listener;
            this.url = url;
            fragmenting = false;

            // Parse URI
            uri = ObjectFactory.createHandler(this.url);
            String scheme = uri.getScheme();
            boolean ssl = null != scheme && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("wss"));
            String port = uri.getPort();
            if (null == port) {
                port = ssl ? Helpers.staticString("443") : Helpers.staticString("80");
            }

            // Reset the parse state
            parseState = STATE_IDLE;
            inputOffset = 0;
            if (null != inputBuffer) {
                inputBuffer.clear();
            }
            if (null != controlBuffer) {
                controlBuffer.clear();
            }
            if (null != textBuffer) {
                textBuffer.clear();
            }

            // Start the new socket connection
            if (socket != null) {
                socket.close();
                socket = null;
            }
            socket = HalFactory.createConnection();
            // This client is registered as the ConnectionListener, so its onOpen and onData drive
            // the handshake.
            socket.open(uri.getHost(), port, ssl, Helpers.wrapThis(this));
        }
        catch (Exception ex) {
        }
        // The empty catch swallows every Exception, so this unlock runs after the try block on
        // every such path.
        lock.unblock();
    }

    public void close() {
        // Send the closure:
        byte[] closeFrame = WebSocketFrames.encodeCloseCode(CLOSE_NORMAL);
        sendFrame(closeFrame);
    }

    /**
     * Despite its name this always sends a close frame: the given bytes become the close payload,
     * then parsing returns to IDLE; the server closes the socket (RFC 6455 7.1.1), or a later call
     * does.
     */
    private void sendFrame(byte[] frame) {
        lock.block();
        try {
            // Without a live transport nothing is written; the socket, if any, is closed and the
            // lock released here because this return skips the final unblock.
            if (!connected) {
                // Close socket if it's already open:
                if (socket != null) {
                    socket.close();
                }
                lock.unblock();
                return;
            }

            // The argument becomes the payload of an OPCODE_CLOSE frame, masked by buildFrame.
            byte[] data = WebSocketFrames.buildFrame(frame, WebSocketFrames.OPCODE_CLOSE);
            socket.write(data);
            parseState = STATE_IDLE;
            // After this, later sends return early and onData returns at once; a further sendFrame
            // call takes the branch above and closes the socket.
            connected = false;
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    public void sendText(String text) {
        lock.block();
        try {
            // Text sent before onOpen or after a close is dropped without notice; the early
            // unblock is needed because this return skips the one at the end.
            if (!connected) {
                lock.unblock();
                return;
            }
            byte[] data = Helpers.stringToBytes(text);
            byte[] frame = WebSocketFrames.buildFrame(data, WebSocketFrames.OPCODE_TEXT);
            socket.write(frame);
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    public void sendBinary(byte[] bytes) {
        lock.block();
        try {
            // Same drop rule as sendText; the payload goes out as one final, masked binary frame.
            if (!connected) {
                lock.unblock();
                return;
            }
            byte[] frame = WebSocketFrames.buildFrame(bytes, WebSocketFrames.OPCODE_BINARY);
            socket.write(frame);
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    public void setEventHandler(GScheduler scheduler) {
        // Not taken under the lock; later posts of open, close and closed tasks use the new
        // scheduler.
        eventHandler = scheduler;
    }

    public void setMessageHandler(GScheduler scheduler) {
        // Later text and binary message tasks are posted here.
        messageHandler = scheduler;
    }

    public void setMaskOutgoing(boolean mask) {
        maskOutgoing = mask;
    }

    // ConnectionListener Implementation
    public void onOpen(Connection connection) {
        lock.block();
        try {
            // connected reflects the transport, not the upgrade: the listener's onOpen is posted
            // only later, from onData, once the reply checks out.
            connected = true;
            sendHandshake();
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    public void onClose(Connection connection) {
        lock.block();
        try {
            connected = false;
            // listener.onClosed runs on eventHandler, not inside this transport callback.
            ClosedTask closedTask = new ClosedTask(Helpers.wrapThis(this), listener);
            eventHandler.post(closedTask);
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    public void onError(Connection connection) {
        // Transport errors reach the listener through onClose with code 0; this path runs without
        // the lock.
        CloseTask closeTask = new CloseTask(Helpers.wrapThis(this), listener, 0);
        eventHandler.post(closeTask);
    }

    /**
     * Appends each chunk and parses as far as the buffered bytes allow; a case that lacks bytes
     * returns, and the saved state resumes on the next call.
     */
    public void onData(Connection connection, byte[] bytes, int offset) {
        if (!connected) {
            return;
        }

        // Create and accumulate incoming data:
        if (null == inputBuffer) {
            // The third argument is used as the count of valid bytes in bytes, copied from index
            // 0; the first chunk's size is also the starting capacity.
            inputBuffer = new ByteBuilder(offset);
        }
        inputBuffer.appendRange(bytes, 0, offset);

        if (STATE_IDLE == parseState) {
            // Look for the ending of the HTTP header.
            String header = readHandshakeHeaders();
            if (null == header) {
                return;
            }

            // Compute the accept key:
            String key = computeAcceptKey();
            lock.block();
            if (null == key) {
                // Clean up, and abort!
                onError(socket);
                close();
            }

            // See if it is valid:
            boolean valid = WebSocketFrames.isValidHandshake(header, key);
            // An invalid reply reports an error and closes the connection.
            if (valid) {
                // Ready to go!  Parse the rest of it.
                parseState = STATE_HEADER;
                OpenTask openTask = new OpenTask(Helpers.wrapThis(this), listener);
                eventHandler.post(openTask);
            }
            lock.unblock();
            // A missing key was already reported and closed above.
            if (!valid && null != key) {
                onError(socket);
                close();
                return;
            }
        }

        // Each case either advances parseState and breaks to loop again, or returns to wait for
        // more bytes or after sending a close frame.
        while (STATE_IDLE != parseState) {
            switch (parseState) {
                case STATE_HEADER:
                    if (availableBytes() < 1) {
                        return;
                    }

                    // Check what we've received:
                    opcode = WebSocketFrames.getOpcode(inputBuffer.getByte(inputOffset));
                    fin = WebSocketFrames.isFinal(inputBuffer.getByte(inputOffset));

                    // Perform some validation checks:
                    if (WebSocketFrames.hasReservedBits(inputBuffer.getByte(inputOffset))) {
                        // Reserved bits cannot be set:
                        byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                        sendFrame(frame);
                        return;
                    }

                    if ((opcode >= 0x03 && opcode <= 0x07) ||
                        (opcode >= 0x0B && opcode <= 0x0F)) {
                        // These are reserved.
                        byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                        sendFrame(frame);
                        return;
                    }

                    // Opcode 0, 1 or 2: a continuation keeps the earlier type, text sets true,
                    // binary sets false.
                    if (opcode <= WebSocketFrames.OPCODE_BINARY) {
                        // Update the fragment type:
                        fragmentIsText = (opcode == WebSocketFrames.OPCODE_CONTINUATION) ? fragmentIsText : (opcode == WebSocketFrames.OPCODE_TEXT);
                    }

                    if ((opcode == WebSocketFrames.OPCODE_CONTINUATION) && !fragmenting) {
                        // Not a valid condition:
                        byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                        sendFrame(frame);
                        return;
                    }

                    // fragmenting is reset after every final data frame, so this only rejects a
                    // new message started before the previous one finished.
                    if (((opcode == WebSocketFrames.OPCODE_TEXT) || (opcode == WebSocketFrames.OPCODE_BINARY)) && fragmenting) {
                        // New opcode, don't allow:
                        byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                        sendFrame(frame);
                        return;
                    }

                    if ((opcode == WebSocketFrames.OPCODE_TEXT) || (opcode == WebSocketFrames.OPCODE_BINARY)) {
                        fragmenting = true;
                    }

                    // Almost ready:
                    ++inputOffset;
                    parseState = STATE_LENGTH;
                    break;

                case STATE_LENGTH:
                    // Check for the length field:
                    if (availableBytes() < 1) {
                        return;
                    }

                    // Low 7 bits of the second byte, with the mask bit dropped. Example: 0x05
                    // gives 5 and goes straight to STATE_PAYLOAD; 0x7E gives 126 and 0x7F gives
                    // 127.
                    payloadLength = WebSocketFrames.getPayloadLength(inputBuffer.getByte(inputOffset));
                    ++inputOffset;
                    parseState = (payloadLength < 126) ? STATE_PAYLOAD : STATE_EXTENDED_LENGTH;
                    break;

                case STATE_EXTENDED_LENGTH:
                    // Check payload length, see if it is a large payload:
                    int lengthBytes = (payloadLength == 126) ? 2 : 8;
                    
                    // See if there's that many bytes available:
                    if (availableBytes() < lengthBytes) {
                        return;
                    }
                    
                    // Read the length:
                    long extendedLength = WebSocketFrames.readLong(inputBuffer, lengthBytes, inputOffset);
                    if (extendedLength < 0 || extendedLength > MAX_PAYLOAD_SIZE) {
                        // Too big, close.
                        byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_MESSAGE_TOO_BIG);
                        sendFrame(frame);
                        return;
                    }
                    
                    // Just cast to int:
                    payloadLength = (int)extendedLength;
                    inputOffset += lengthBytes;
                    parseState = STATE_PAYLOAD;
                    break;

                case STATE_PAYLOAD:
                    // If payload is > available, then we need to wait for more
                    if (availableBytes() < payloadLength) {
                        return;
                    }

                    if (opcode == WebSocketFrames.OPCODE_CLOSE || opcode == WebSocketFrames.OPCODE_PING || opcode == WebSocketFrames.OPCODE_PONG) {
                        // RFC 6455 limits control frames to 125 payload bytes and forbids
                        // fragmenting them, hence these two checks.
                        if (payloadLength > 125) {
                            // Too big, close.
                            byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                            sendFrame(frame);
                            return;
                        }

                        if (!fin) {
                            // FIN bit must be set:
                            byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                            sendFrame(frame);
                            return;
                        }

                        // For close or ping/pong messages, we buffer into a separate buffer:
                        if (null == controlBuffer) {
                            controlBuffer = new ByteBuilder(payloadLength);
                        }
                        // Copies this frame's payload, which starts at inputOffset after the
                        // header and any extended length.
                        controlBuffer.appendRange(inputBuffer.getBytes(), inputOffset, payloadLength);
                            
                        // Handle it:
                        if (opcode == WebSocketFrames.OPCODE_CLOSE) {
                            // The reason is the UTF-8 decoding of the bytes after the 2-byte code:
                            // an empty string when the payload is 2 bytes or fewer, null when it
                            // does not decode.
                            String reason = WebSocketFrames.getCloseReason(controlBuffer, maskOutgoing);
                            if (null == reason) {
                                // Bad utf8 decode:
                                byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_INVALID_DATA);
                                sendFrame(frame);
                            }

                            // Validate the close code:
                            int closeCode = WebSocketFrames.decodeCloseCode(controlBuffer);
                            if (closeCode < 1000 ||
                                (closeCode > 1011 && closeCode < 3000) ||
                                (closeCode > 1003 && closeCode < 1007) ||
                                closeCode > 4999) {
                                byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_PROTOCOL_ERROR);
                                sendFrame(frame);
                            }

                            // The listener gets the peer's code through onClose on eventHandler.
                            eventHandler.post(new CloseTask(Helpers.wrapThis(this), listener, closeCode));

                            // Respond with an echo:
                            byte[] data = controlBuffer.getBytes();
                            // The peer's code and reason are sent back unchanged; if an earlier
                            // sendFrame in this branch already cleared connected, this call closes
                            // the socket instead.
                            sendFrame(data);
                        }
                        else if (opcode == WebSocketFrames.OPCODE_PING) {
                            // The pong carries the ping's payload back; received pong frames are
                            // only buffered and discarded.
                            sendPong(controlBuffer);
                        }

                        controlBuffer.clear();
                    } 
                    else {
                        // For text/binary, add it to the text buffer:
                        if (null == textBuffer) {
                            // Sized exactly for a single-frame message; a fragmented one starts at
                            // 128 KiB. Only the first data frame ever received chooses this, later
                            // messages reuse the buffer.
                            int bufferSize = (fin) ? payloadLength : DEFAULT_BUFFER_SIZE;
                            textBuffer = new ByteBuilder(bufferSize);
                        }
                        
                        // Add it into the output data, then send a notification:
                        textBuffer.appendRange(inputBuffer.getBytes(), inputOffset, payloadLength);

                        // Only on final message:
                        if (fin) {
                            if (fragmentIsText) {
                                // Convert it:
                                String message = textBuffer.convertToString(Helpers.staticString("UTF-8"), maskOutgoing);
                                if (null == message) {
                                    // Bad utf8 decode:
                                    byte[] frame = WebSocketFrames.encodeCloseCode(CLOSE_INVALID_DATA);
                                    sendFrame(frame);
                                    return;
                                }

                                // Send it along:
                                TextMessageTask textMessageTask = new TextMessageTask(Helpers.wrapThis(this), listener, message);
                                messageHandler.post(textMessageTask);
                            }
                            else {
                                BinaryMessageTask binaryMessageTask = new BinaryMessageTask(Helpers.wrapThis(this), listener, textBuffer.getBytes());
                                messageHandler.post(binaryMessageTask);
                            }

                            // Clean up the buffer:
                            textBuffer.clear();
                            // Resetting fragmentIsText and fragmenting lets the next data frame
                            // start a new message.
                            fragmentIsText = false;
                            fragmenting = false;
                        }
                    }

                    // Unused data in the input buffer:
                    int remaining = inputOffset + payloadLength;
                    if (remaining < inputBuffer.size()) {
                        inputBuffer.truncate(remaining);
                    }
                    else {
                        inputBuffer.clear();
                    }

                    // Move back to looking for a new header:
                    inputOffset = 0;
                    payloadLength = 0;
                    parseState = STATE_HEADER;
                    break;
            }
        }
    }

    // Reads a handshake header
    private String readHandshakeHeaders() {
        // Returns the text up to and including CR LF CR LF, or null if it has not all arrived.
        String headerString = WebSocketFrames.readHeaderBlock(inputBuffer);

        // Drop the header:
        if (null != headerString) {
            // The header's length is dropped from inputBuffer so frame parsing starts right after
            // it.
            inputBuffer.truncate(headerString.length());
        }
        return headerString;
    }

    // Returns the number of available bytes
    private int availableBytes() {
        // Bytes after inputOffset; each frame-parsing case compares this with what it needs before
        // reading.
        return (inputBuffer.size() - inputOffset);
    }

    // Sends a web socket handshake
    private void sendHandshake() {
        // Generate a new secret:
        handshakeKey = Hex.encode(WebSocketFrames.generateSecret());
        
        String resource = Helpers.isEmpty(uri.getPath()) ? Helpers.staticString("/") : uri.getPath();
        if (!Helpers.isEmpty(uri.getQuery())) {
            resource += Helpers.staticString("?") + uri.getQuery();
        }

        // Only a port written in the URL goes into Host; the default 80 or 443 chosen in connect
        // is left out.
        String portString = (uri.getPort() == null) ? Helpers.staticString("") : (Helpers.staticString(":") + uri.getPort());
        String host = uri.getHost() + portString;
        // Origin uses the http scheme whatever the URL's scheme is.
        String origin = "http://" + host;
        
        // Build the handshake
        byte[] handshake = WebSocketFrames.buildHandshake(resource, host, origin, handshakeKey);
        socket.write(handshake);
    }

    // Sends a pong
    private void sendPong(ByteBuffer2 buffer) {
        // Called from onData outside the lock, so it takes the lock itself and, like the other
        // senders, drops the pong when not connected.
        lock.block();
        try {
            if (!connected) {
                lock.unblock();
                return;
            }
            byte[] frame = WebSocketFrames.buildFrame(buffer.getBytes(), WebSocketFrames.OPCODE_PONG);
            socket.write(frame);
        }
        catch (Exception ex) {
        }
        lock.unblock();
    }

    // Generates the SHA1 key for comparison to the handshake response
    private String computeAcceptKey() {
        // Appends the fixed GUID from RFC 6455; the SHA-1 string is compared with the trimmed
        // Sec-WebSocket-Accept value from the reply.
        String str = handshakeKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        return DeviceInfo.sha1String(str);
    }
}
