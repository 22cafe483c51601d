package com.briroto.android.flow;

import android.util.Log;

/**
 *  Utility class for logging flow.
 */

public abstract class FlowLogger
{
    /**
     * Frames are matched against this fully qualified name, so the logger finds itself even if the
     * class is renamed or moved.
     */
    public static final String CLASS_NAME = FlowLogger.class.getName();

    //  Static functions
    //

    /**
     *  Logs the name of the calling method, prefixed by the simple class name, together with its arguments.
     *
     * @param clazz Class of which the method being logged is a member.
     * @param args Method's argument(s)
     */

    public static void logMethod(Class<?> clazz, Object... args)
    {
        //  Variables
        //

        StackTraceElement[] oFrames = Thread.currentThread().getStackTrace();

        //  Ensure we have a stack
        //

        if (null == oFrames)
        {
            //  Bail out early
            //

            return;
        }

        //  Locate ourself
        //

        int iFrame;

        // The frame is searched for rather than taken at a fixed index, because the number of
        // frames above this one can differ between runtimes.
        for (iFrame = 0; iFrame < oFrames.length; iFrame++)
        {
            //  Ensure the frame has a class name and that it belongs here
            //

            String sClassName = oFrames[iFrame].getClassName();

            // Frames from other classes are skipped until this class's own frame is found.
            if ((null == sClassName) || !sClassName.equals(CLASS_NAME))
            {
                //  Keep looking
                //

                continue;
            }

            //  Ensure the frame has a method name and that it belongs here
            //

            String sMethodName = oFrames[iFrame].getMethodName();

            // Both the class name and the method name must match before a frame counts as this
            // method's own.
            if ((null == sMethodName) || !sMethodName.equals("logMethod"))
            {
                //  Keep looking
                //

                continue;
            }

            //  Found it
            //
            //  We're interested in the method that called this one
            //

            iFrame++;

            // After the increment, iFrame points at the calling method. If this method's frame is
            // never found, or it is the last frame, iFrame reaches the array length and the method
            // returns without logging.
            break;
        }

        //  Ensure there is another frame
        //

        if (iFrame >= oFrames.length)
        {
            //  Bail out
            //

            return;
        }

        //  Assemble the message
        //

        StringBuilder oMessage = new StringBuilder();

        // The class name comes from clazz, not from the stack frame. A subclass calling an
        // inherited override is therefore logged as, for example, "MyFragment.onResume()". A
        // constructor shows its method name as "<init>".
        oMessage.append(clazz.getSimpleName());
        oMessage.append('.');
        oMessage.append(oFrames[iFrame].getMethodName());
        oMessage.append('(');

        int iArgs = (null != args ? args.length : 0);

        // iFrame is reused here as the index into args. A null args array logs "()".
        for (iFrame = 0; iFrame < iArgs; iFrame++)
        {
            if (iFrame > 0)
            {
                oMessage.append(", ");
            }

            // Null elements are written as "null", so {3, null} logs as "(3, null)".
            oMessage.append((null != args[iFrame]) ? args[iFrame].toString() : "null");
        }

        oMessage.append(')');

        //  Log it
        //

        Log.i("flow", oMessage.toString());
    }
}
