/*
 * Adapts an API error to the Contact interface: the numeric type passes through unchanged,
 * getValue returns the error code and getLabel returns the message.
 */
package com.briroto.android.net;

import com.briroto.android.api.Contact;

class ApiError implements Contact
{
	public ApiError(int type, String errorCode, String message) {
		this.type = type;
		this.errorCode = errorCode;
		this.message = message;
	}

    // Contact
    public int getType() { return type; }
    public String getValue() { return errorCode; }
    public String getLabel() { return message; }


	private int type;
	private String errorCode;
	private String message;
}
