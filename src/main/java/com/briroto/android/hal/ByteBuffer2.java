/*
 * Declares a growable byte buffer over an internal array. Callers reserve room with
 * ensureCapacity, add bytes with append or appendRange, read single bytes by index, shrink the
 * contents with truncate or clear, and render them as text joined by a delimiter. By its contract,
 * getBytes exposes the internal array itself rather than a separate copy.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Interface for a ByteBuffer2, which gives access to an internal byte array.
 */
public interface ByteBuffer2 extends GCommon
{
    /**
     *  Ensures that the ByteBuffer2 can hold enough bytes.
     *
     * @param size Number of bytes to ensure the allocation for.
     */
    public void ensureCapacity(int size);

    /**
     *  Gets the byte at the specified index.
     *
     * @param index Index of byte.
     * @return Byte value at the index.
     */
    public byte get(int index);

    /**
     *  Appends the bytes of another byte array onto the ByteBuffer2
     *
     * @param data Data to append.
     */
    public void append(byte[] data);

    /**
     *  Appends a range of bytes from another byte array onto the ByteBuffer2
     *
     * @param data Data to append.
     * @param offset Start offset of data to append.
     * @param length Length of data to append.
     */
    public void appendRange(byte[] data, int offset, int length);

    /**
     *  Returns the number of bytes in the byte buffer.
     *
     * @return Number of bytes in the byte buffer.
     */
    public int size();

    /**
     *  Clears the byte buffer.
     */
    public void clear();

    /**
     *  Truncates the buffer.
     *
     * @param length New size of the buffer.
     */
    public void truncate(int length);

    /**
     *  Converts the contents of the ByteBuffer into a string, using the specified delimiter.
     *
     * @param delimiter Delimiter string.
     * @return Returns a string representation of the byte buffer contents.
     */
    public String convert(String delimiter);

    /**
     * Variant of convert that takes an extra boolean flag; what the flag changes is left to
     * implementations.
     */
    public String convertToString(String delimiter, boolean receipt);

    /**
     *  Obtain the internal buffer of the ByteBuffer2.
     *
     * @return The raw byte[] data of the internal byte buffer.
     */
    public byte[] getBytes();

    /**
     * Gets the byte present within the buffer.
     * @param i Index of byte.
     * @return Byte value of byte
     */
    public byte getByte(int i);
}
