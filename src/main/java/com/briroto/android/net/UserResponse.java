/*
 * Collects the fields of a user-fetch JSON reply as the parser calls onValue and onObjectEnd,
 * matching the inherited value field against known keys. Type 1 stores "result" in label, and type
 * 2 maps name, avatar, account_created, time, error and error_detail onto fields. Unknown keys are
 * ignored, and both callbacks always return true, so parsing never stops early.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

//-------------------------------------------------------------------------------------------------
// USER FETCH RESPONSE
//-------------------------------------------------------------------------------------------------

class UserResponse extends RequestState
{
    public String nickname;
    public String avatarUrl;
    /**
     * Stays 0 when the reply omits the key; UserFetchRequest treats 0 as no creation date and
     * keeps its stored one.
     */
    public long accountCreated = 0;

    @Override
    public boolean onValue(int type, JsonValue v)
    {
        switch (type)
        {
            case 1:
                if (0 == value.compareTo("result"))
                {
                    label = v.getString(true);
                }
                break;

            case 2:
                if (0 == value.compareTo("name"))
                {
                    nickname = v.getString(false);
                }
                else if (0 == value.compareTo("avatar"))
                {
                    avatarUrl = v.getString(false);
                }
                else if (0 == value.compareTo("account_created"))
                {
                    accountCreated = v.getLong();
                }
                else if (0 == value.compareTo("time"))
                {
                    timestamp = v.getLong();
                }
                else if (0 == value.compareTo("error"))
                {
                    code = v.getString(true);
                }
                else if (0 == value.compareTo("error_detail"))
                {
                    token = v.getString(true);
                }
                break;
        }

        // Continue with the parsing.
        return true;
    }

    @Override
    public boolean onObjectEnd(int type)
    {
        switch (type)
        {
            case 1:
                // Only the end of a type-1 object pops target; every other type leaves it
                // unchanged.
                target.pop();
                break;

            default:
                break;
        }

        // Continue with the parsing.
        return true;
    }
}
