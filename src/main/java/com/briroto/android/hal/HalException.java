/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare or
 * catch it.
 */
package com.briroto.android.hal;

public class HalException extends RuntimeException
{
    /**
     * For serialization.
     */
    private static final long serialVersionUID = -4778020858043588633L;

    public HalException(String message)
    {
        super(message);
    }

    public HalException(String message, Throwable t)
    {
        super(message, t);
    }
}
