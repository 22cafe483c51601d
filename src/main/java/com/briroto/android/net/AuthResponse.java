package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonTreeBuilder;
import com.briroto.android.json.JsonValue;

/**
 * Parses an authentication reply, keeping the access token, expiry, config and logging file names.
 */
class AuthResponse extends RequestState
{
    public String accessToken;
    public long expiresIn;

    public String config = Helpers.emptyString();

    public String logFile;
    public String debugFile;

    public AuthResponse()
    {
        this.accessToken = Helpers.emptyString();
        this.expiresIn = 0;
    }

    @Override
    public boolean onKey(int inStructure, String inKey)
    {
        // The last key is kept so onValue knows which field the next value belongs to.
        this.value = inKey;
        if (2 == inStructure && this.value.equals("logging"))
        {
            // A nested "logging" object is handed to a tree builder and read back in onObjectEnd.
            this.loggingTask = new JsonTreeBuilder(this.target, inStructure);
            this.target.pushListener(this.loggingTask);
        }
        return true;
    }

    @Override
    public boolean onValue(int inStructure, JsonValue inValue)
    {
        if (this.value.equals("result")) {
            this.label = inValue.getString(true);
        } else if (this.value.equals("access_token")) {
            this.accessToken = inValue.getString(true);
        } else if (this.value.equals("expires_in")) {
            // Converted from seconds to milliseconds; for example 3600 becomes 3600000.
            this.expiresIn = inValue.getLong() * 1000;
        } else if (this.value.equals("error")) {
            // The reply's "error" value is stored in code, and "error_detail" in token.
            this.code = inValue.getString(true);
        } else if (this.value.equals("error_detail")) {
            this.token = inValue.getString(true);
        } else if (this.value.equals("time")) {
            this.timestamp = inValue.getLong();
        } else if (this.value.equals("config")) {
            this.config = inValue.getString(true);
        }
        return true;
    }

    @Override
    public boolean onObjectEnd(int inStructure)
    {
        // The end of the top level object pops this parser from the target.
        if (1 == inStructure) {
            this.target.pop();
        } else if (2 == inStructure && this.loggingTask != null) {
            GValue v = this.loggingTask.getRoot();
            // Logging values are read only when the subtree is an object; otherwise both file
            // names stay null.
            if (v.isObject()) {
                this.logFile = v.getString(Helpers.staticString("file"));
                this.debugFile = v.getString(Helpers.staticString("debug"));
            }

            this.loggingTask = null;
        }
        return true;
    }

    private JsonTreeBuilder loggingTask;
}
