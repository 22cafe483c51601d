/*
 * Builds config request results from JSON parser callbacks. onKey records the latest key in the
 * inherited value field. onValue then files scalars by nesting type: the top-level "result" goes
 * to label, and type-2 keys fill the limits, the logging URL, the time, and the error fields. An
 * "invite_urls" key at type 2 pushes a JsonTreeBuilder onto target to collect that array
 * separately. When a type-2 object ends, its strings become keys of the inviteUrls map.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonTreeBuilder;
import com.briroto.android.json.JsonValue;

class ConfigResponse extends RequestState {

    /**
     * The three limits stay 0 unless the reply names them; ConfigRequest treats 0 as absent.
     */
    public long maxTicketDuration = 0;
    public long postRatePeriod = 0;
    public long maxNameLength = 0;
    public String loggingUrl = Helpers.defaultUrl();
    private JsonTreeBuilder inviteUrlsReader;
    public GValue inviteUrls;

    //  Constructor
    //  -----------

    public ConfigResponse() {
    }

    //  JsonListener implementation.
    //  ----------------------------

    @Override
    public boolean onKey(int type, String key) {
        //  Register new key.
        value = key;

        // if this is the invite urls array it needs
        // special processing, so we need to store it
        // in a separate JSON tree
        if( 2 == type && value.equals("invite_urls") ) {
            // The builder is pushed onto target so the array's contents go into its own tree
            // rather than through onValue.
            inviteUrlsReader = new JsonTreeBuilder(target, type);
            target.pushListener(inviteUrlsReader);
        }

        return true;
    }

    @Override
    public boolean onValue(int type, JsonValue jsonValue) {
        // state-machine
        switch( type ) {
        case 1:
            // top level result
            if( value.equals("result") ) {
                label = jsonValue.getString(true);
            }
            break;
        case 2:
            // look at the last key to see what to grab
            if( value.equals("max_ticket_duration") ) {
                maxTicketDuration = jsonValue.getLong();
            } else if( value.equals("post_rate_period") ) {
                postRatePeriod = jsonValue.getLong();
            } else if( value.equals("max_name_length") ) {
                maxNameLength = jsonValue.getLong();
            } else if( value.equals("logging_url") ) {
                loggingUrl = jsonValue.getString(true);
            } else if( value.equals("time") ) {
                timestamp = jsonValue.getLong();
            } else if( value.equals("error") ) {
                // The error string goes into code and its detail into token.
                code = jsonValue.getString(true);
            } else if( value.equals("error_detail") ) {
                token = jsonValue.getString(true);
            }
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int type) {
        // state machine
        switch( type ) {
        case 1:
            // close out
            target.pop();
            break;
        case 2:
            if( null != inviteUrlsReader ) {
                // iterate over root and add as keys
                inviteUrls = new DataNode(2);
                GValue root = inviteUrlsReader.getRoot();
                int size = root.size();
                for (int ii = 0; ii < size; ++ii) {
                    String url = root.getString(ii);
                    inviteUrls.put(url, 0L);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

}
