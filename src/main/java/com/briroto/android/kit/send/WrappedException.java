package com.briroto.android.kit.send;

/**
 * An exception that wraps another exception.
 */
public class WrappedException extends java.lang.Exception {
	/**
	 * Class constructor.
	 * @param exception An exception to be wrapped
	 */
	public WrappedException(Exception exception) {
		// The wrapped exception becomes the cause, so its stack trace appears nested in this one.
		super(exception);
	}
}
