/*
 * Growable byte buffer that appends arrays in place and copies data out only on request. buffer
 * holds the bytes, count how many are in use and capacity the array length. appendRange grows the
 * array through ensureCapacity, while getBytes, truncate and the string conversions work on the
 * first count bytes. convertToString can reject bytes that do not decode cleanly in the given
 * charset.
 */
package com.briroto.android.hal;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Container which aids in constructing byte arrays while avoiding unnecessary
 * copying of data in order to build up the final buffer.
 */
public class
ByteBuilder
    implements ByteBuffer2
{
    /**
     * Creates an empty ByteBuilder.
     */
    public
    ByteBuilder()
    {
        capacity = DEFAULT_CAPACITY;
        buffer   = new byte[capacity];
        count    = 0;
    }

    /**
     * Creates a ByteBuilder with at least the requested size. The amount
     * can grow beyond when constructing.
     */
    public
    ByteBuilder(
        int size
    )
    {
        // Negative sizes clamp to 0; the first append then grows capacity to at least the appended
        // length, e.g. 0 needing 5 becomes 1, then 5.
        capacity = (size < 0) ? 0 : size;
        buffer   = new byte[capacity];
        count    = 0;
    }

    /**
     * Ensures that the buffer can hold minimumCapacity bytes.
     *
     * @param minimumCapacity A value for minimum capacity of this byte array.
     */
    public void
    ensureCapacity(
        int minimumCapacity
    )
    {
        // If our capacity is enough, don't do any resizing
        if (minimumCapacity > capacity)
        {
            // Increase capacity to 3/2 the current capacity
            capacity = (capacity * 3) / 2 + 1;
            if (capacity < minimumCapacity)
            {
                capacity = minimumCapacity;
            }

            byte[] temp = new byte[capacity];
            System.arraycopy(buffer, 0, temp, 0, count);
            buffer = temp;
        }
    }

    /**
     * Returns the byte at the specified index.
     *
     * @param index position of desired byte
     * @return a byte with the specified index is returned
     */
    public byte
    get(
        int index
    )
    {
        // Are we within range?
        if (   (index > count)
            || (index < 0))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        return buffer[index];
    }

    /**
     * Appends the contents of the byte array to the end of the buffer.
     *
     * @param source The bytes to be appended to the buffer.
     */
    public void
    append(
        byte[] source
    )
    {
        appendRange(source, 0, source.length);
    }

    /**
     * Appends the contents of the byte array to the end of the buffer.
     *
     * @param source The bytes to be appended to the buffer.
     * @param offset Zero-relative index of first byte to be copied.
     * @param length Number of bytes to be copied.
     */
    public void
    appendRange(
        byte[] source,
        int offset,
        int length
    )
    {
        // Skip null sources or zero-length sources
        if (   (null == source)
            || (length <= 0))
        {
            return;
        }

        ensureCapacity(count + length);
        System.arraycopy(source, offset, buffer, count, length);
        // count advances only after the copy has succeeded.
        count += length;
    }

    /**
     * Return the length of the buffer.  This does NOT include any extra
     * unused buffer space that might exist.
     *
     * @return The length of the buffer.
     */
    public int
    size()
    {
        return count;
    }

    /**
     * Clear the buffer to zero size, replacing it with a new buffer of the
     * default capacity.
     */
    public void
    clear()
    {
        // Allocates a new array instead of zeroing the old one; byte arrays returned earlier by
        // getBytes are copies and stay unaffected.
        capacity = DEFAULT_CAPACITY;
        buffer   = new byte[capacity];
        count    = 0;
    }

    private byte[] buffer;
    private int    count;
    private int    capacity;

    private static final int DEFAULT_CAPACITY = 128;

    /**
     * Convert this buffer into a string in the given encoding.
     *
     * @return The bytes as a string.
     */
    public String
    convert(
        String encoding
    )
    {
        // In non-strict mode malformed bytes are replaced during decoding, and only an unknown
        // encoding gives null.
        return convertToString(encoding, false);
    }

    public String
    convertToString(
        String encoding,
        boolean validateStrict
    )
    {
        // Make sure nothing was wrong with the encoded string
        CharBuffer cb = null;
        // A CharsetDecoder reports malformed or unmappable input by default, so any invalid byte
        // in strict mode returns null here.
        if (validateStrict)
        {
            // In strict mode an unknown encoding name throws an unchecked exception from
            // Charset.forName instead of reaching the null return below.
            Charset charset = Charset.forName(encoding);
            CharsetDecoder decoder = charset.newDecoder();

            try
            {
                cb = decoder.decode(ByteBuffer.wrap(buffer, 0, count));
            }
            catch (CharacterCodingException dummy)
            {
                // Invalid bytes for this encoding
                return null;
            }
        }

        try
        {
            // Create the string and return it
            String str = new String(buffer, 0, count, encoding);
             
            // For strict UTF-8 with replacement characters, re-encode and compare
            if (validateStrict
                && Helpers.stringsEqual(encoding, "UTF-8"))
            {
                // Only strings that already contain U+FFFD are checked again. The decoded
                // characters are re-encoded and compared with the original bytes, and any
                // difference returns null.
                if (str.contains("\uFFFD"))
                {
                    CharsetEncoder myen = Charset.forName(encoding).newEncoder();
                    try
                    {
                        ByteBuffer bb = myen.encode(cb);
                        if (bb.compareTo(ByteBuffer.wrap(buffer, 0, count)) != 0)
                        {
                            // The re-encoded bytes differ
                            return null;
                        }
                    }
                    catch (CharacterCodingException ignore)
                    {
                        // Could not re-encode
                        return null;
                    }
                }
            }

            return str;
        }
        catch (UnsupportedEncodingException dummy)
        {
            // Unknown encoding -- nothing to return
        }

        // Reached only when new String reports an unsupported encoding.
        return null;
    }

    /**
     * Convert this buffer to an array of bytes.
     *
     * @return Byte buffer as an array of bytes.
     */
    public byte[]
    getBytes()
    {
        // Returns a copy of exactly count bytes, so later appends or truncates do not change it.
        byte[] bytes = new byte[count];
        System.arraycopy(buffer, 0, bytes, 0, count);
        return bytes;
    }

    /**
     * Drops the first index bytes, keeping the remainder of the buffer.
     *
     * @param index Number of leading bytes to drop.
     */
    public void
    truncate(
        int index
    )
    {
        // Keeps everything after the first index bytes. For example, count 10 with index 4 keeps
        // bytes 4 to 9 and leaves count and capacity both at 6. Because the new array is exactly
        // full, the next append grows it again.
        capacity = count - index;
        byte[] temp = new byte[capacity];
        System.arraycopy(buffer, index, temp, 0, capacity);
        buffer = temp;
        count  = capacity;
    }

    /**
     * Returns the byte at the specified index.
     *
     * @param index position of desired byte
     * @return a byte with the specified index is returned
     */
    public byte
    getByte(
        int index
    )
    {
        // Reads the backing array directly without checking the index against count.
        return buffer[index];
    }
}
