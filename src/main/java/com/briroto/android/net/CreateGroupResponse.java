/*
 * Fills fields from a streamed create-group reply. CreateGroupRequest.handleResponse then counts
 * the group as created only when label is "ok" and groupId is non-empty; unmatched keys and other
 * value types are skipped.
 */
package com.briroto.android.net;

import com.briroto.android.json.JsonValue;

/**
 * Streaming parser for the create-group reply; value holds the current key.
 */
class CreateGroupResponse extends RequestState {
    @Override
    public boolean onValue(
        int         type,
        JsonValue   value)
    {
        // The parameter shadows the inherited field, so this.value below names the current key
        // while value holds the parsed data.
        switch(type)
        {
            case 1:
                if (this.value.equals("result")) {
                    label = value.getString(true);
                }
                break;

            case 2:
                if (this.value.equals("id")) {
                    groupId = value.getString(true);
                } else if (this.value.equals("time")) {
                    timestamp = value.getLong();
                } else if (this.value.equals("error")) {
                    code = value.getString(true);
                } else if (this.value.equals("error_detail")) {
                    token = value.getString(true);
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(
        int depth)
    {
        // Only the close of the outermost object pops target; nested objects leave it unchanged.
        if (1 == depth) {
            target.pop();
        }
        return true;
    }

    public String groupId;
}
