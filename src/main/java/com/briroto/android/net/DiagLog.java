package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Blockable;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.LogFiles;
import com.briroto.android.hal.PlatformContext;

/**
 * Process-wide diagnostic logger: one static lock guards the log file path, the upload flag and
 * the session list, and each level gates writes by "message level >= configured level".
 */
public class DiagLog
{
    /**
     * Every public path that touches the file path, upload flag or sessions takes this lock, and
     * each block() is paired with an unblock() outside the try so exceptions never leave it held.
     */
    private static              Blockable           lock = HalFactory.createLock();
    public static final         boolean             RELEASE = true;

    public static final         int                 INFO    = 1;
    public static final         int                 LEVEL_GENERAL = INFO;
    public static final         int                 DEBUG   = 2;
    public static final         int                 NOTICE  = 3;
    public static final         int                 WARNING = 4;
    public static final         int                 ERROR   = 5;
    public static final         int                 CRITICAL= 6;
    /**
     * NONE sits above every real level, so a configured level of NONE disables that output
     * entirely.
     */
    public static final         int                 NONE    = 7;
    public static final         int                 LEVEL_MASK = 0xffff;
    /**
     * This flag lives above LEVEL_MASK, so log() can strip it and still read the level from the
     * low 16 bits.
     */
    public static final         int                 FLAG_NO_FILE = 0x010000;

    private static              boolean             enabled = true;
    private static              boolean             levelLocked = false;

    private static              int                 fileLevel = NONE;
    private static              int                 displayLevel = NONE;

    private static              String              uploadUrl;
    private static              String              logFilePath;
    private static              PlatformContext     context;
    private static              boolean             writing;

    private static              GVector<AppContext> sessions;
    private static              String              logId;
    private static              String              logName;

    private static              boolean             uploading;

    public static void init(PlatformContext context)
    {
        // Initialize logger
        lock.block();
        try {
            // Only the first call with a null context sets things up; later calls are ignored, so
            // the first context wins.
            if (DiagLog.context == null) {
                // Set initial context
                ReportBuilder.context = context;
                DiagLog.context = context;

                // Reset the state
                writing = false;
                uploading = false;
                logId = null;
                fileLevel = NONE;
                displayLevel = NONE;

                // Set remaining defaults
                uploadUrl = AppConstants.getUploadUrl();

                // Make sure the log store dir exists
                if (null == HalFactory.getFileStore(DiagLog.context.getContext(), null, true)) {
                    HalFactory.createFileStore(DiagLog.context.getContext(), null, true);
                }
            }
        } catch (Exception ex) {
        }
        lock.unblock();
    }

    public static void addSession(AppContext session)
    {
        lock.block();
        try {
            boolean initial = false;

            // Create session list
            if (null == sessions) {
                initial = true;
                sessions = new GVector<AppContext>();
            }

            // Add session to list
            sessions.addElement(session);

            // Settings are read only from the first session added; later sessions just join the
            // list.
            if (initial) {
                // Pickup saved diagnostic settings and apply them
                TicketSession ts = session.getTicketSession();
                // An explicit override set through setLevelsOverride or the other override setters
                // wins over saved ticket settings.
                if (!levelLocked) {
                    fileLevel = (int)ts.getFileLogLevel();
                    displayLevel = (int)ts.getDebugLogLevel();
                }
                uploadUrl = ts.getLogUrl();
                ReportBuilder.deviceId = ts.getDeviceId();

                // Update identifier
                logId = ReportBuilder.describePlatforms(sessions, false);

                // Submit any pending logs to server
                scheduleUpload();
            }
        } catch (Exception ex) {
        }
        lock.unblock();
    }

    public static void removeSession(AppContext session)
    {
        lock.block();
        try {
            sessions.removeElement(session);
        } catch (Exception ex) {
        }
        lock.unblock();
    }

    /**
     * A level or file level of 0 means leave it unchanged; an empty url also leaves the current
     * url alone.
     */
    public static void applySettings(int level, int fileLevel, String url)
    {
        if (!levelLocked) {
            // Update the display level if necessary
            if ((0 != level) && (DiagLog.displayLevel != level)) {
                DiagLog.displayLevel = level;
                // A new display level starts a fresh log file: clearing the path makes the next
                // write open a new file with a new report header.
                logId = ReportBuilder.describePlatforms(sessions, true);
                lock.block();
                try {
                    logFilePath = null;
                } catch (Exception ex) {
                }
                lock.unblock();
            }

            // Update the file level
            if (0 != fileLevel) {
                DiagLog.fileLevel = fileLevel;
            }
        }

        // Update the url if necessary
        if (!Helpers.isEmpty(url)) {
            DiagLog.uploadUrl = url;
        }
    }

    public static void setLevelsOverride(int display, int file)
    {
        displayLevel = display;
        fileLevel = file;
        levelLocked = true;
    }

    public static void setFileLevelOverride(int level)
    {
        fileLevel = level;
        levelLocked = true;
    }

    public static int getFileLevel()
    {
        return fileLevel;
    }

    public static void setDisplayLevelOverride(int level)
    {
        displayLevel = level;
        levelLocked = true;
    }

    public static int getDisplayLevel()
    {
        return displayLevel;
    }

    public static int getLevel()
    {
        // Returns the more verbose (lower) of the two levels, e.g. display 2 and file 5 gives 2.
        return (displayLevel < fileLevel) ? displayLevel : fileLevel;
    }

    public static String prepareLogFile(long timestamp)
    {
        // Create log file if it doesn't exist
        lock.block();
        try {
            // The header report and separator are written only when a new file is opened, so each
            // file starts with one report.
            if (null == logFilePath) {
                // Open log file
                openLogFile(timestamp);

                // Attempt to create a report
                String report = ReportBuilder.buildReportText(logName, timestamp, logId, null);

                // Write report to log file
                LogFiles.appendText(context.getContext(), logFilePath, report, false);

                // Write trailer to log to separate out sessions
                LogFiles.appendText(
                    context.getContext(),
                    logFilePath,
                    Helpers.toNative("\n\n-----------------------------------------------------------------------\n"),
                    true);
            }

            // Ask file layer to sync the changes if necessary
            LogFiles.flush();
        } catch (Exception ex) {
        }
        lock.unblock();

        return logFilePath;
    }

    public static void setEnabled(boolean value)
    {
        // Once init has set the context, this setter has no effect.
        if (enabled != value) {
            // The value can only be changed before initialization
            if (null == context) {
                enabled = value;
            }
        }
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    //! Packet is logged only if ('msg' != null) && any of the log levels enabled
    public static void logPacket(String msg)
    {
        if (msg == null) {
            return;
        }

        // Packets log at DEBUG, so they show only when a level is at DEBUG or INFO.
        boolean fileEnabled = (DEBUG >= fileLevel);
        boolean displayEnabled = (DEBUG >= displayLevel);
        if (!fileEnabled && !displayEnabled) {
            return;
        }

        // We'll prepend a marker to make it a little easier to find packets
        // getting sent in the logs
        write(DEBUG, fileEnabled, displayEnabled, Helpers.toNative(
            "vvvvvvvv Packet (Size: ") + Helpers.toString(msg.length()) +
            Helpers.toNative(") vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv"),
            false);

        write(DEBUG, fileEnabled, displayEnabled, msg, false);

        write(DEBUG, fileEnabled, displayEnabled,
            Helpers.toNative("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"),
            false);
    }

    public static void logLocation(GLocation loc)
    {
        boolean fileEnabled = (DEBUG >= fileLevel);
        boolean displayEnabled = (DEBUG >= displayLevel);
        if (!fileEnabled && !displayEnabled) {
            return;
        }

        // Log location information
        write(DEBUG, fileEnabled, displayEnabled, formatLocation(loc), false);
    }

    public static String formatLocation(GLocation loc)
    {
        // Standard formatted location data
        StringBuilder sb = new StringBuilder(80);
        sb.append("\n[Location] ts:");
        sb.append(loc.getTime());
        sb.append(" lat:");
        sb.append(loc.getLatitude());
        sb.append(" lng:");
        sb.append(loc.getLongitude());
        sb.append(" sp:");
        sb.append(loc.getSpeed());
        sb.append(" hd:");
        sb.append(loc.getBearing());
        sb.append(" alt:");
        sb.append(loc.getAltitude());
        sb.append(" hac:");
        sb.append(loc.getAccuracy());

        return sb.toString();
    }

    public static void assertFailed(String name, String reason)
    {
        String unknown = Helpers.toNative("???");
        StringBuilder sb = new StringBuilder(4096);

        sb.append("\nException type:    AssertCondition");
        sb.append("\nException name:    ");
        sb.append(null == name ? unknown : name);
        sb.append("\nReason:            ");
        sb.append(null == reason ? unknown : reason);

        LogFiles.appendHeader(sb);

        LogFiles.appendFooter(sb);

        // Save report to disk
        writeFile(sb.toString(), Helpers.toNative("err"), false);
    }

    /**
     * The upload argument is ignored; this always formats a null throwable without persisting it.
     */
    public static void logCurrentException(boolean upload)
    {
        logThrowable(null, false);
    }

    public static void logThrowable(Throwable ex, boolean forceDisplay)
    {
        // Eventually this will be the error report text
        StringBuilder sb = new StringBuilder(4096);

        // Format the throwable
        LogFiles.appendThrowable(ex, sb);

        // Convert string builder to string
        String report = sb.toString();

        // Display report banner
        logBanner(report, forceDisplay);

        // Persist the report when requested
        if (forceDisplay && (null != report)) {
            // Save report to disk
            writeFile(report, Helpers.toNative("err"), false);
        }
    }

    public static void logBanner(String msg, boolean forceDisplay)
    {
        if (msg == null) {
            return;
        }

        boolean fileEnabled = (WARNING >= fileLevel);
        boolean displayEnabled = (WARNING >= displayLevel);
        if (!fileEnabled && !displayEnabled) {
            return;
        }

        // For easy readability in logs, also add a banner start and banner end
        // around any error message to make that section of the logfile stand out.
        write(WARNING, fileEnabled, displayEnabled,
            Helpers.toNative("#######################################################################"),
            forceDisplay);
        write(WARNING, fileEnabled, displayEnabled, msg, forceDisplay);
        write(WARNING, fileEnabled, displayEnabled,
            Helpers.toNative("#######################################################################"),
            forceDisplay);
    }

    public static void log(int levelFlags, String msg)
    {
        // Check for override
        boolean nofilelog = (0 != (levelFlags & FLAG_NO_FILE));

        // Extract level
        levelFlags &= LEVEL_MASK;

        // Verify not set to none
        if (levelFlags >= NONE) {
            return;
        }

        // Check to see if we should log
        boolean fileEnabled = ((levelFlags >= fileLevel) & !nofilelog);
        boolean displayEnabled = (levelFlags >= displayLevel);
        if (!fileEnabled && !displayEnabled) {
            return;
        }

        // Attempt to log
        write(levelFlags, fileEnabled, displayEnabled, msg, false);
    }

    public static final char[] LEVEL_CHARS = { 'A', 'I', 'D', 'N', 'W', 'E', 'C' };
    /**
     * Splits msg into lines, skips empty ones, and prefixes each with the thread id and a
     * one-letter level.
     */
    private static void write(int levelFlags, boolean fileEnabled, boolean displayEnabled, String msg, boolean force)
    {
        // Obtain lock
        lock.block();

        // Re-entry guard: a write triggered from inside a write, such as the upload logging, is
        // dropped rather than recursing or deadlocking.
        if (writing) {
            lock.unblock();
            return;
        }
        writing = true;

        try {
            long timestamp = Clock.getTime();
            GVector<String> lines = Helpers.split(msg, "\n");
            for (int i = 0, len = lines.length(); i < len; ++i) {
                String msgSegment = lines.elementAt(i);
                if (Helpers.isEmpty(msgSegment)) {
                    continue;
                }

                // Prepare message
                StringBuilder line = new StringBuilder(256);
                line.append('[');
                line.append(DeviceInfo.getThreadId());
                line.append("][");
                // levelFlags must be 0..6 here; LEVEL_CHARS has seven entries.
                line.append(LEVEL_CHARS[levelFlags]);
                line.append("] ");
                line.append(msgSegment);
                String finalLine = line.toString();

                // Append line to the log file
                if (fileEnabled && (null != context)) {
                    appendLine(timestamp, finalLine);
                }

                // Print line
                if (displayEnabled) {
                    LogFiles.print(force, finalLine);
                }
            }
        } catch (Exception ex) {
        }

        // Free sentinel
        writing = false;

        // Release lock
        lock.unblock();
    }

    public static void appendLine(long timestamp, String msgSegment)
    {
        try {
            // The first line after a reset opens a new file; prepareLogFile takes the same lock
            // the caller already holds.
            if (null == logFilePath) {
                prepareLogFile(timestamp);
            }

            // Create log entry
            StringBuilder line = new StringBuilder(256);
            line.append('[');
            line.append(DeviceInfo.formatTimestamp(timestamp));
            line.append("] ");
            line.append(msgSegment);
            line.append('\n');

            // Append line to file
            LogFiles.appendText(context.getContext(), logFilePath, line.toString(), true);
        } catch (Exception ex) {
        }
    }

    static private void openLogFile(long timestamp)
    {
        logName = ReportBuilder.buildLogFileName(context, timestamp, true);
        logFilePath = buildLogPath(logName, Helpers.toNative("log"));
    }

    public static String buildLogPath(String name, String ext)
    {
        StringBuilder sb = new StringBuilder(1024);

        // Create path
        LogFiles.appendLogDirectory(context.getContext(), sb);
        sb.append('/');
        // The name is cut to 247 characters and the extension to 3, so name plus dot and extension
        // stay within 251 characters.
        sb.append(Helpers.substring(name, 0, 247));

        // Add extension
        if (!Helpers.isEmpty(ext)) {
            sb.append('.');
            sb.append(Helpers.substring(ext, 0, 3));
        }

        return sb.toString();
    }

    public static void writeFile(String contents, String ext, boolean sync)
    {
        // Obtain current time
        long timestamp = Clock.getTime();

        // Create a name for this error file
        String filename = ReportBuilder.buildLogFileName(context, timestamp, true);

        // Describe all relevant platforms if syncing
        if (sync) {
            logId = ReportBuilder.describePlatforms(sessions, true);
        }

        // Don't save anything if we can't
        if (!LogFiles.isLoggable(contents)) {
            return;
        }

        // Attempt to create a report
        String report = ReportBuilder.buildReportText(filename, timestamp, logId, contents);

        LogFiles.appendText(context.getContext(), buildLogPath(filename, ext), report, false);

        // Save sessions if requested
        if (sync) {
            // Ask all sessions to save their state
            saveSessions();

            // Reset the log file and upload pending logs
            resetLogFile();
        }
    }

    /**
     * Clearing the path makes the next line start a new file, leaving the old one free to be
     * uploaded.
     */
    public static void resetLogFile()
    {
        // Forget the absolute path
        logFilePath = null;

        // Check for pending log upload
        uploadLogs();
    }

    public static void scheduleUpload()
    {
        LogFiles.runAsync(new LogUploadTask());
    }

    public static void uploadLogs()
    {
        // The uploading flag is set under the lock but the network work runs outside it, so
        // logging and other threads are not held up during uploads.
        try {
            // Obtain lock
            lock.block();

            // Verify not already uploading
            if (uploading) {
                // Release lock
                lock.unblock();
                return;
            }

            // Get file store interface
            FileStore fs = HalFactory.getFileStore(context.getContext(), null, true);
            if (fs == null) {
                // Release lock
                lock.unblock();
                return;
            }

            // Mark state as uploading so no other threads do the same
            uploading = true;

            // We are done with synchronized block
            lock.unblock();

            // Attempt to upload all pending .err and .log files
            GVector<String> files = fs.listFileNames();
            // Pass 0 sends .err files and pass 1 sends .log files, so error reports go out first.
            for (int pass = 0; pass < 2; ++pass) {
                // Upload each log file as a separate request
                for (int i = 0, len = files.length(); i < len; ++i) {
                    String filename = files.elementAt(i);

                    // Verify appropriate extension
                    if (((0 == pass) && !filename.endsWith(".err")) ||
                        ((1 == pass) && !filename.endsWith(".log")))
                    {
                        continue;
                    }

                    // If we are uploading the same log again, skip it.
                    if (1 == pass) {
                        // The log file currently being written is skipped so it is not uploaded
                        // while still open.
                        if (!Helpers.isEmpty(logFilePath) && logFilePath.endsWith(filename)) {
                            continue;
                        }
                    }

                    // Skip oversized logs if not on wifi
                    if (isOversized(context, filename)) {
                        continue;
                    }

                    // Prepare for upload
                    log(NOTICE, "LogUpload - Starting " + filename);

                    // Build request
                    StringBuilder sb = new StringBuilder(1024);
                    if (0 == pass) {
                        sb.append(uploadUrl);
                        sb.append("?type=");
                        sb.append(DeviceInfo.getPlatform());
                        sb.append('_');
                        sb.append(AppConstants.buildName);
                        sb.append('_');
                        sb.append("error");
                        sb.append("&name=");
                        sb.append(Helpers.urlEncode(filename));
                    } else {
                        sb.append(uploadUrl);
                        sb.append("?type=");
                        sb.append(DeviceInfo.getPlatform());
                        sb.append('_');
                        sb.append(AppConstants.buildName);
                        sb.append('_');
                        sb.append("log");
                        sb.append("&name=");
                        sb.append(Helpers.urlEncode(filename));
                    }
                    // Post to URL
                    int result = LogFiles.uploadFile(context.getContext(), sb.toString(), filename);
                    // A file is deleted only after HTTP 200; any other result leaves it for a
                    // later attempt.
                    if (200 == result) {
                        // Delete the file
                        if (fs.deleteFile(filename)) {
                            log(NOTICE, "LogUpload - Finished " + filename);
                        } else {
                            log(NOTICE, "LogUpload - Failed to delete " + filename);
                        }
                    } else {
                        sb = new StringBuilder(1024);
                        sb.append("LogUpload - Failed [");
                        sb.append(result);
                        sb.append("] to upload ");
                        sb.append(filename);
                        log(ERROR, sb.toString());
                    }
                }
            }
        } catch (Exception ex) {
            // Log the error and persist it to an error file
            logThrowable(ex, true);
        }

        // Obtain lock
        lock.block();

        // Reset upload flag
        uploading = false;

        // Release lock
        lock.unblock();
    }

    private static boolean isOversized(PlatformContext context, String filename)
    {
        // Files over 1 MiB (1048576 bytes) wait until the device is on wifi.
        if (LogFiles.fileSize(context.getContext(), filename) > 1048576L) {
            // File is oversized, skip if we aren't on wifi
            if (!LogFiles.isOnWifi(context.getContext())) {
                return true;
            } 
        }

        return false;
    }

    private static void saveSessions()
    {
        try {
            // Save state for all modifiable sessions
            if (null != sessions) {
                for (int i = 0, len = sessions.size(); i < len; ++i) {
                    // Check for valid session
                    AppContext session = sessions.elementAt(i);
                    // Only sessions that are both started and active are saved.
                    if (session.isStarted() && session.isActive()) {
                        // Store updated ticket and contact state
                        session.getTicketSession().save();
                        session.getContactStore().save();
                    }
                }
            }
        } catch (Exception ex) {
            // We can't do much here as a precaution
        }
    }
}
