package com.briroto.android.hal;

/**
 * Text form of a throwable: type, message and stack, then each cause in turn.
 */
public class ExceptionFormatter
{
    public static void appendStackTrace(Throwable ex, StringBuilder builder)
    {
        for (int depth = 0; (null != ex) && (depth < 10); ++depth, ex = ex.getCause())
        {
            builder.append((0 == depth) ? "\nException type:    " : "\nCaused by:         ");
            builder.append(ex.getClass().getName());
            builder.append("\nReason:            ");
            builder.append(ex.getMessage());
            builder.append("\nStack trace:");
            for (StackTraceElement element : ex.getStackTrace())
            {
                builder.append("\n    at ");
                builder.append(element.toString());
            }
            if (ex == ex.getCause()) break;
        }
    }
}
