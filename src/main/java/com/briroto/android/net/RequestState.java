/*
 * JSON parser listener that keeps the most recent key in value: onKey stores it and onValueEnd
 * resets it to null, so value is non-null only while that key's value is being parsed.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonListenerAdapter;
import com.briroto.android.json.JsonTarget;

class RequestState
    extends JsonListenerAdapter {
    //  construction.
    public RequestState() {
        //  default construction.
        value = Helpers.empty();
        // Like value, these start empty and timestamp starts at 0; target is left null.
        label = Helpers.empty();
        code = Helpers.empty();
        token = Helpers.empty();
        timestamp = 0;
    }

    //  JsonParser listener.
    @Override
    public boolean onKey(int ns, String key) {
        //  save the key.
        value = key;
        return true;
    }
    @Override
    public boolean onValueEnd(int ns) {
        value = null;
        return true;
    }

    //  public members.
    public JsonTarget target;
    public String value;
    public String label;
    public String code;
    public String token;
    public long timestamp;
}
