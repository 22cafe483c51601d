/*
 * Stores named files in one directory and implements FileStore over it. The directory lies either
 * under the app's internal files directory or under the app's folder on external storage. The
 * static openers build the cache and return it only if the directory exists afterwards, so callers
 * get null rather than an unusable store. Every operation resolves its name relative to cacheDir,
 * catches all throwables, and reports failure as null or false instead of throwing. Text reads and
 * writes go through the byte methods using UTF-8.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.os.Environment;

import com.briroto.android.net.DiagLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class FileCache implements FileStore
{
    /**
     * Opens the specified file cache. Returns null if its directory does not exist.
     */
    public static FileStore openCache(Context context, String target, boolean fallback, boolean create)
    {
        // Any throwable while building, including one from the constructor, yields null just as a
        // missing directory does.
        try
        {
            FileCache cache = new FileCache(context, target, fallback, create);
            return (cache.exists()) ? cache : null;
        }
        catch (Throwable t)
        {
        }

        return null;
    }

    /**
     * Opens the specified file cache. Returns null if its directory does not exist.
     */
    public static FileStore openCacheFallback(Context context, String target, boolean fallback, boolean create)
    {
        // Builds the cache exactly as openCache does; the fallback flag passed in, not the choice
        // of method, picks the storage location.
        try
        {
            FileCache cache = new FileCache(context, target, fallback, create);
            return (cache.exists()) ? cache : null;
        }
        catch (Throwable t)
        {
        }

        return null;
    }

    /**
     * Root for every file operation below; it is assigned only in the constructor.
     */
    private File cacheDir = null;

    /**
     * dir - subdirectory to use
     * fallback - use the internal files directory instead of external storage
     * create - creates the directory if it doesn't exist
     */
    public FileCache(Context context, String dir, boolean fallback, boolean create)
    {
        String path;

        // With fallback, the path is the base path plus an optional subdirectory, e.g. dir "img"
        // gives <files dir>/briroto/img; with an empty dir the base path itself is used.
        if (fallback)
        {
            path = getBasePath(context);
            if (!Helpers.isEmpty(dir)) path += "/" + dir;

            cacheDir = new File(path);
        }
        else
        {
            // Otherwise the directory sits under the external storage root at
            // /Android/data/<package>/cache/briroto, plus the optional subdirectory.
            File root = Environment.getExternalStorageDirectory();
            path = "/Android/data/" + context.getPackageName() + "/cache/briroto";
            if (!Helpers.isEmpty(dir)) path += "/" + dir;

            cacheDir = new File(root, path);
        }

        if (create)
        {
            try
            {
                // A failed mkdirs returns false rather than throwing, so a directory that could
                // not be made is caught later by the exists() check in the openers.
                cacheDir.mkdirs();
            }
            catch (Throwable t)
            {
                DiagLog.logThrowable(t, false);
            }
        }
    }

    /**
     * Performs simple existence check on the root directory.
     */
    private boolean exists()
    {
        return ((null != cacheDir) && (cacheDir.exists()));
    }

    /**
     * Returns whether or not the specified file exists in the cache.
     */
    public boolean isFile2(String name)
    {
        try
        {
            File file = new File(cacheDir, name);
            // isFile is false for both directories and missing entries, so a subdirectory with
            // this name reports false.
            return file.isFile();
        }
        catch (Throwable t)
        {
        }

        return false;
    }

    /**
     * Deletes a file in the cache.
     */
    public boolean deleteFile(String name)
    {
        try
        {
            File file = new File(cacheDir, name);
            // False means the entry was absent or could not be removed; File.delete also removes
            // an empty directory of that name.
            return file.delete();
        }
        catch (Throwable t)
        {
        }

        return false;
    }

    /**
     * Reads the specified file and returns the contents as a String. This operation assumes the file is 
     * made up of text data stored in UTF-8.
     */
    public String readString(String name)
    {
        try
        {
            byte[] bytes = readBytes(name);
            // A missing file gives null from readBytes, and that null is passed on rather than
            // becoming an empty string.
            if (null == bytes) return null;
            return new String(bytes, "UTF-8");
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }

        return null;
    }

    /**
     * Writes the specified String to the specified file. The string will be written out to the file in UTF-8.
     * This operation will create the file if necessary.
     */
    public boolean writeString(String name, String value)
    {
        try
        {
            // A null value throws here and is caught, so the method returns false.
            byte[] bytes = value.getBytes("UTF-8");
            return writeBytes(name, bytes, bytes.length);
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }

        return false;
    }

    /**
     * Reads the specified file and returns the contents as bytes.
     */
    public byte[] readBytes(String name)
    {
        FileInputStream fis = null;

        try
        {
            File file = new File(cacheDir, name);
            // Directories and missing files give null before any stream is opened.
            if (!file.isFile()) return null;

            // The buffer is sized to the file's length at this moment, so bytes appended
            // afterwards are not read.
            byte[] buf = new byte[(int)file.length()];
            fis = new FileInputStream(file);

            int read = 0;
            // A single read may return fewer bytes than requested, so the loop continues until the
            // buffer is full; e.g. for a 10-byte file, reads of 6 and then 4 fill it. On an early
            // end of stream the loop stops, and the rest of buf stays zero.
            while (read < buf.length)
            {
                int count = fis.read(buf, read, buf.length - read);
                if (count < 0) break;
                read += count;
            }

            return buf;
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        finally
        {
            // The finally block runs on every path, including the return of buf inside try, so the
            // stream is always closed.
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (Throwable t2)
                {
                    DiagLog.logThrowable(t2, false);
                }
            }
        }

        return null;
    }

    /**
     * Writes the specified bytes to the designated file. This operation will create the file
     * if necessary.
     */
    public boolean writeBytes(String name, byte[] value, int length)
    {
        FileOutputStream fos = null;

        try
        {
            File file = new File(cacheDir, name);
            if (!file.exists())
            {
                // File does not exist, so attempt to create it.
                if (!file.createNewFile())
                {
                    DiagLog.log(5, "Failed to create file " + file.getAbsolutePath());
                    return false;
                }
            }

            // Opening without append truncates existing content, so afterwards the file holds
            // exactly the first length bytes of value.
            fos = new FileOutputStream(file);
            fos.write(value, 0, length);

            return true;
        }
        catch (Throwable t)
        {
            DiagLog.logThrowable(t, false);
        }
        finally
        {
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (Throwable t2)
                {
                    DiagLog.logThrowable(t2, false);
                }
            }
        }

        return false;
    }

    /**
     * Returns list of all file names inside of the cache.
     */
    public GVector<String> listFileNames()
    {
        GVector<String> result = new GVector<String>();

        try
        {
            // listFiles returns null when cacheDir is missing or unreadable, which gives an empty
            // result; subdirectory names are listed alongside file names.
            File[] files = cacheDir.listFiles();
            if (null != files)
            {
                for (File file : files)
                {
                    String name = file.getName();
                    if (!Helpers.isEmpty(name))
                    {
                        result.add(name);
                    }
                }
            }
        }
        catch (Throwable t)
        {
        }

        return result;
    }
    
    /**
     * Internal base directory, e.g. <files dir>/briroto; the constructor also uses it as the
     * fallback root.
     */
    public static String getBasePath(Context context)
    {
        return context.getFilesDir().getPath() + "/briroto";
    }    
}
