package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * FileStore is an interface for file storage.
 */
public interface FileStore extends GCommon
{
    /**
     *  Returns a boolean indicating whether a file exists in this cache
     * @param name Name of the file to query.
     */
    public boolean isFile2(String name);

    /**
     *  Tries to delete the specified file in the cache
     * @param name Name of the file to delete.
     */
    public boolean deleteFile(String name);

    /**
     *  Reads the specified file and returns the contents as a String. This operation assumes the file is
     * made up of text data stored in UTF-8.
     * @param name Name of the file to read.
     */
    public String readString(String name);

    /**
     * Writes the specified String to the specified file. The string will be written out to the file in UTF-8.
     * This operation will create the file if necessary.
     *
     * @param name Name of the file to write.
     * @param value String value to put into the file.
     */
    public boolean writeString(String name, String value);

    /**
     *  Reads the specified file and returns the contents as bytes.
     * @param name Name of the file to read.
     */
    public byte[] readBytes(String name);

    /**
     *  Writes the specified bytes to the designated file. This operation will create the file, if necessary.
     *
     * @param name Name of the file to write.
     * @param bytes Buffer to read from.
     * @param len Length of bytes to put into file.
     */
    public boolean writeBytes(String name, byte[] bytes, int len);

    /**
     *  Returns a vector of strings containing the file names in the current cache
     */
    public GVector<String> listFileNames();
}
