/*
 * Installs itself as the process-wide default uncaught-exception handler on construction,
 * remembering whichever handler was there before. When a thread dies, it formats the throwable's
 * stack trace into text, passes that text to the subclass through onCrashReport, and then forwards
 * the same exception to the previous handler so the usual crash behaviour still follows.
 */
package com.briroto.android.hal;

/**
 *  Simple class that allows for unmanaged crashes to be caught
 *  and directly reported.
 */
public abstract class CrashHandler implements Thread.UncaughtExceptionHandler 
{
    /**
     *  Instantiates a CrashHandler.
     */
    public CrashHandler()
    {
        // Grab the system's default UncaughtException handler - we'll
        // forward it crashes
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Register ourself with the system as the default
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     *  Implemented by the creator of CrashHandler to report crashes as they
     *  occur.
     *
     *  @param report A crash report represented as a String.
     */
    public abstract void onCrashReport(String report);

    // ==================================================================
    // Thread.UncaughtExceptionHandler implementation
    // ==================================================================

    public void uncaughtException(Thread thread, Throwable ex) 
    {
        // 2048 is only the builder's starting capacity; a longer trace grows it.
        StringBuilder builder = new StringBuilder(2048);
        ExceptionFormatter.appendStackTrace(ex, builder);

        // The report is made before forwarding because the previous default handler commonly ends
        // the process.
        onCrashReport(builder.toString());
        
        // Forward to delegate
        if (null != defaultHandler)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    // ==================================================================
    // Internal
    // ==================================================================

    private Thread.UncaughtExceptionHandler defaultHandler;
}
