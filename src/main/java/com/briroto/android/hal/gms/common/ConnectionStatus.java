package com.briroto.android.hal.gms.common;

/**
 * Result of a Play Services request: status code (0 success) and the ids it concerned.
 */
public class ConnectionStatus
{
    private final int code;
    private final String[] ids;

    public ConnectionStatus(int code, String[] ids)
    {
        this.code = code;
        this.ids = (null == ids) ? new String[0] : ids;
    }

    public int getCode()
    {
        return code;
    }

    public boolean isSuccess()
    {
        return (0 == code);
    }

    public String[] getIds()
    {
        return ids;
    }
}
