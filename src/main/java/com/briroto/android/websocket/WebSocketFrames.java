package com.briroto.android.websocket;

import com.briroto.android.hal.ByteBuilder;
import com.briroto.android.hal.ByteBuffer2;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

/**
 * Encoding and decoding helpers for the WebSocket frame format and the opening handshake.
 */
public class WebSocketFrames
{
    // First byte bit masks
    private static final int BYTE_MASK = 255;
    private static final int FIN_BIT =   128;
    private static final int OPCODE_MASK = 0x0f;
    private static final int RESERVED_ONE = 0x01;
    private static final int RESERVED_TWO = 0x02;
    
    // Second byte bit masks
    private static final int MASK_BIT = 0x80;
    private static final int LENGTH_MASK = 0x7f;
    
    // Message types
    public static final int OPCODE_CONTINUATION = 0;
    public static final int OPCODE_TEXT = 1;
    public static final int OPCODE_BINARY = 2;
    public static final int OPCODE_CLOSE = 8;
    public static final int OPCODE_PING = 9;
    public static final int OPCODE_PONG = 10;

    // Determine whether the frame header has no reserved bits and no mask bit.
    public static boolean isValidFrameHeader(byte[] bytes) {
        // Mask 0x70 covers the three reserved bits of the first byte.
        int reservedBits = (bytes[0] & 0x70);
        if (0 != reservedBits) {
            return false;
        }

        int reserved = bytes[1] & MASK_BIT;
        if (reserved == MASK_BIT) {
            // Mask bit must be 0
            return false;
        }

        return true;
    }

    // Determine whether the frame contains reserved bits.
    public static boolean hasReservedBits(byte firstByte) {
        int reservedBits = (firstByte & 0x70);
        return (reservedBits != 0);
    }

    // Gets the final bit
    public static boolean isFinal(byte firstByte) {
        return ((firstByte & FIN_BIT) == FIN_BIT);
    }

    // Gets the opcode
    public static int getOpcode(byte firstByte) {
        return (firstByte & OPCODE_MASK);
    }

    // Gets the length indicator
    public static int getPayloadLength(byte secondByte) {
        return (secondByte & LENGTH_MASK);
    }

    // Encodes a close code.
    public static byte[] encodeCloseCode(int code) {
        // Codes above 16 bits give null; lower codes go big-endian, e.g. 1000 becomes 0x03 0xE8.
        if (code > 0xffff) {
            return null;
        }
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(code >> 8);
        bytes[1] = (byte)code;
        return bytes;
    }

    // Returns the close code
    public static int decodeCloseCode(ByteBuffer2 buffer) {
        // A close frame without a code counts as a normal close (1000).
        if (buffer.size() < 2) {
            return 1000;
        }
        long result = readUnsigned(buffer.getBytes(), 2, 0);
        return (int)result;
    }

    // Returns a reader for the close reason
    public static String getCloseReason(ByteBuffer2 buffer, boolean swap) {
        int length = buffer.size();
        // With two bytes or fewer there is no reason text, so the result is empty rather than
        // null.
        if (length <= 2) {
            return Helpers.staticString("");
        }

        // Create a string for the close reason:
        ByteBuilder ret = new ByteBuilder(length - 2);
        ret.appendRange(buffer.getBytes(), 2, length - 2);

        // Read it as UTF8:
        return ret.convertToString(Helpers.staticString("UTF-8"), swap);
    }

    // Reads a big-endian value of the given byte count:
    private static long readUnsigned(byte[] bytes, int numberOfBytes, int rangeStart) {
        long returnValue = 0;

        // Big-endian: for 2 bytes the first byte shifts by 8, e.g. 0x03 0xE8 gives 1000.
        int shiftBy = ((numberOfBytes - 1) * 8);
        for (int ss = 0; ss < numberOfBytes; ++ss) {
            // Every byte is read unsigned
            returnValue |= (((long)(bytes[rangeStart + ss] & 0xFF)) << (shiftBy - (ss * 8)));
        }
        //unsigned 2byte value
        if (numberOfBytes == 2) {
            returnValue &= 0xFFFF;
        }

        return returnValue;
    }

    // Returns the size of the header, according to the size of the message.
    public static int getHeaderLength(long payloadLength) {
        // Header is 2 bytes, plus 2 for 16-bit lengths or 8 for 64-bit lengths.
        if (payloadLength <= 125) {
            return 2;
        }
        else if (payloadLength <= 0xffff) {
            return 4;
        }
        else {
            return 10;
        }
    }

    // Reads a big-endian value of the given byte count at the offset
    public static long readLong(ByteBuffer2 buffer, int count, int offset) {
        return readUnsigned(buffer.getBytes(), count, offset);
    }

    // Returns the frame size
    public static int getFrameSize(int payloadLength) {
        int headerLength = getHeaderLength(payloadLength);
        // The 4 extra bytes hold the masking key that every client frame carries.
        return payloadLength + headerLength + 4;
    }

    // Builds a web socket handshake
    public static byte[] buildHandshake(String resource, String host, String origin, String key) {
        // Build the handshake
        StringBuilder handshake = new StringBuilder(256);
        handshake.append("GET " + resource + " HTTP/1.1\r\n");                  // Resource of page being viewed:
        handshake.append("Upgrade: websocket\r\n");                             // We're upgrading to web socket
        handshake.append("Connection: Upgrade\r\n");                            // Actually upgrading
        handshake.append("Host: " + host + "\r\n");                             // Host being viewed
        handshake.append("Origin: " + origin + "\r\n");                         // Origin of page
        handshake.append("Sec-WebSocket-Key: " + key + "\r\n");                 // Key
        handshake.append("Sec-WebSocket-Version: 13\r\n");                      // Version of the protocol
        handshake.append("\r\n");

        // Convert to bytes
        String handshakeText = handshake.toString();
        return Helpers.stringToBytes(handshakeText);
    }

    // Generates a secret
    public static byte[] generateSecret() {
        byte[] secret = new byte[16];
        for (int ii = 0; ii < secret.length; ++ii) {
            secret[ii] = (byte)(DeviceInfo.random() * 256);
        }
        return secret;
    }

    // Reads a header block
    public static String readHeaderBlock(ByteBuffer2 buffer) {
        // Look for the ending of the header:
        int size = buffer.size();
        int offset = 0;
        byte[] contentBytes = new byte[size];
        boolean found = false;
        // CR LF CR LF, the blank line that ends the HTTP headers.
        byte[] endOfHeader = { 13, 10, 13, 10 };
        int match = 0;
        while (!found && offset < size) {
            byte byteAt = buffer.get(offset);
            contentBytes[offset] = byteAt;
            // The match count restarts at zero on a mismatch without rechecking the current byte
            // against the first pattern byte.
            if (byteAt != endOfHeader[match]) {
                // No match, must be from beginning
                match = 0;
            }
            else {
                // Match!
                ++match;
                if (match == endOfHeader.length) {
                    // Matched all elements:
                    found = true;
                }
            }
            ++offset;
        }

        // If not found, not ready yet.
        if (!found) {
            return null;
        }

        // Create a string from the bytes:
        ByteBuilder builder = new ByteBuilder(offset);
        builder.appendRange(contentBytes, 0, offset);
        return builder.convert(Helpers.staticString("UTF-8"));
    }

    // Checks a handshake response for status 101 and a matching accept key.
    public static boolean isValidHandshake(String headerText, String acceptKey) {
        // Find the HTTP response code:
        int offset = 0;
        // The 101 status must appear on the first line of the reply.
        int httpCodeIndex = headerText.indexOf("101", offset);
        int crLfIndex = headerText.indexOf("\r\n", offset);
        if (httpCodeIndex < 0 || crLfIndex < 0 || httpCodeIndex > crLfIndex) {
            return false;
        }

        // Find the ACCEPT_KEY line:
        String acceptKeyStr = Helpers.staticString("Sec-WebSocket-Accept");
        int keyIndex = -1;
        for (int ii = 0; keyIndex < 0 && ii + acceptKeyStr.length() <= headerText.length(); ++ii) {
            if (headerText.regionMatches(true, ii, acceptKeyStr, 0, acceptKeyStr.length())) {
                keyIndex = ii;
            }
        }
        if (keyIndex < 0) {
            return false;
        }

        // Read the key, which should match our own secret + GUID:
        crLfIndex = headerText.indexOf("\r\n", keyIndex);
        // The +1 skips the colon; surrounding spaces are removed by trim below.
        int keyStartIndex = keyIndex + acceptKeyStr.length() + 1;
        if (crLfIndex < 0 || crLfIndex < keyStartIndex) {
            return false;
        }

        // Get the key from a line in the text:
        String keyStr = Helpers.substring(headerText, keyStartIndex, crLfIndex);
        if (null == keyStr) {
            return false;
        }

        // See if it matches:
        if (!Helpers.stringsEqual(keyStr.trim(), acceptKey)) {
            return false;
        }

        // Ready to go!  WebSocket connection succeeded!
        return true;
    }

    // Builds a frame
    public static byte[] buildFrame(byte[] payload, int messageType) {
        int payloadLength = payload.length;
        byte[] frame = new byte[WebSocketFrames.getFrameSize(payloadLength)];
        int headerLength = WebSocketFrames.getHeaderLength(payloadLength);
        int payloadOffset = headerLength + 4;
        // Every outgoing frame is final; messages are never split into fragments.
        frame[0] = (byte)(FIN_BIT | messageType);

        // Store the length:
        if (payloadLength <= 125) {
            frame[1] = (byte)(MASK_BIT | payloadLength);
        }
        else if (payloadLength <= 0xffff) {
            // Extended 16 bit
            frame[1] = (byte)(MASK_BIT | 0x7e);
            // 16-bit length, big-endian: 300 gives 0x01 0x2C.
            frame[2] = (byte)(Math.floor(payloadLength / 256));
            frame[3] = (byte)(payloadLength & 0xff);
        }
        else {
            // Extended 64 bit
            frame[1] = (byte)(MASK_BIT | 0x7f);
            frame[2] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 56))) & 0xff);
            frame[3] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 48))) & 0xff);
            frame[4] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 40))) & 0xff);
            frame[5] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 32))) & 0xff);
            frame[6] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 24))) & 0xff);
            frame[7] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 16))) & 0xff);
            frame[8] = (byte)(((int)Math.floor(payloadLength / Math.pow(2, 8))) & 0xff);
            frame[9] = (byte)(payloadLength & 0xff);
        }
        
        // Copy the payload:
        Helpers.arrayCopy(payload, 0, frame, payloadOffset, payloadLength);

        // Create a new mask for this message:
        byte[] mask = generateMask();
        // The mask sits right after the length field and before the payload.
        Helpers.arrayCopy(mask, 0, frame, headerLength, mask.length);

        // Finally apply the mask:
        applyMask(frame, mask, payloadOffset);
        return frame;
    }

    // Generates the masking bits
    private static byte[] generateMask() {
        byte[] mask = new byte[4];
        for (int ii = 0; ii < 4; ++ii) {
            mask[ii] = (byte)(Math.floor(DeviceInfo.random() * 256));
        }
        return mask;
    }

    // Applies the mask to the outgoing data:
    private static byte[] applyMask(byte[] data, byte[] mask, int offset) {
        // Each payload byte is XORed with mask byte index modulo 4; the header stays unmasked.
        for (int ii = 0; ii < data.length - offset; ++ii) {
            data[offset + ii] = (byte)(data[offset + ii] ^ mask[ii % 4]);
        }
        return data;
    }
}
