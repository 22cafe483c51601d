package com.briroto.android.hal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File side of the diagnostic log: log files live in the internal briroto directory (the root
 * FileStore), lines also go to the system log, and finished files are uploaded by HTTP POST.
 */
public class LogFiles
{
    private static final String TAG = "Briroto";

    private static String openPath = null;
    private static FileOutputStream openStream = null;

    /**
     * Writes text to the file at path, appending or replacing it. The file stays open for more
     * appends until another file is written or flush() is called.
     */
    public static synchronized void appendText(Context context, String path, String text, boolean append)
    {
        if ((null == path) || (null == text)) return;
        try
        {
            if (!append || !path.equals(openPath))
            {
                close();
                File file = new File(path);
                File dir = file.getParentFile();
                if ((null != dir) && !dir.exists()) dir.mkdirs();
                openStream = new FileOutputStream(file, append);
                openPath = path;
            }
            openStream.write(text.getBytes("UTF-8"));
        }
        catch (Throwable t)
        {
            close();
            Log.w(TAG, "log write failed: " + t);
        }
    }

    /**
     * Writes the open log file through to storage and closes it.
     */
    public static synchronized void flush()
    {
        try
        {
            if (null != openStream)
            {
                openStream.flush();
                openStream.getFD().sync();
            }
        }
        catch (Throwable ignore)
        {
        }
        close();
    }

    private static void close()
    {
        try
        {
            if (null != openStream) openStream.close();
        }
        catch (Throwable ignore)
        {
        }
        openStream = null;
        openPath = null;
    }

    /**
     * Prints a log line to the system log; forced lines go out as warnings.
     */
    public static void print(boolean force, String line)
    {
        Log.println(force ? Log.WARN : Log.INFO, TAG, line);
    }

    public static void appendHeader(StringBuilder sb)
    {
        Thread thread = Thread.currentThread();
        sb.append("\nThread:            ");
        sb.append(thread.getName());
        sb.append(" (");
        sb.append(thread.getId());
        sb.append(")\nTime:              ");
        sb.append(DeviceInfo.formatTimestamp(Clock.getTime()));
    }

    /**
     * Ends a report with the stack of the calling thread.
     */
    public static void appendFooter(StringBuilder sb)
    {
        sb.append("\nStack trace:");
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Skip the frames of getStackTrace and of this method
        for (int i = 2; i < stack.length; ++i)
        {
            sb.append("\n    at ");
            sb.append(stack[i].toString());
        }
        sb.append('\n');
    }

    public static void appendThrowable(Throwable ex, StringBuilder sb)
    {
        if (null == ex)
        {
            sb.append("\nException type:    (none)");
            appendHeader(sb);
            appendFooter(sb);
            return;
        }
        ExceptionFormatter.appendStackTrace(ex, sb);
        appendHeader(sb);
    }

    public static void appendLogDirectory(Context context, StringBuilder sb)
    {
        sb.append(FileCache.getBasePath(context));
    }

    /**
     * Whether there is anything to save.
     */
    public static boolean isLoggable(String contents)
    {
        return !Helpers.isEmpty(contents);
    }

    public static void runAsync(Runnable task)
    {
        HalFactory.createWorkerThread(task).start();
    }

    /**
     * POSTs the log file with the given name to url; returns the HTTP status, -1 on failure.
     */
    public static int uploadFile(Context context, String url, String filename)
    {
        HttpURLConnection connection = null;
        InputStream in = null;
        try
        {
            File file = new File(FileCache.getBasePath(context), filename);
            if (!file.isFile()) return -1;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setFixedLengthStreamingMode((int) file.length());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            out.close();
            return connection.getResponseCode();
        }
        catch (Throwable t)
        {
            return -1;
        }
        finally
        {
            try { if (null != in) in.close(); } catch (Throwable ignore) { }
            if (null != connection) connection.disconnect();
        }
    }

    public static long fileSize(Context context, String filename)
    {
        return new File(FileCache.getBasePath(context), filename).length();
    }

    public static boolean isOnWifi(Context context)
    {
        return NetworkMonitor.isOnWifi(context);
    }
}
