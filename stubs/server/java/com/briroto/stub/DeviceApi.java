// Part of the API server stand-in: the device's push registration (users/self/register_device and
// unregister_device, which keep one push id per account and provider), the echo a push message asks
// for (users/self/echo), and the in-flight Wi-Fi status service that the SDK reads at its own fixed
// http URL, which reaches this server through the proxy; it answers with the status the test gives
// it, or nothing while no status is set.
package com.briroto.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceApi implements ApiStubServer.Module
{
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final List<String> echoes = new ArrayList<>();
    private JSONObject flightStatus;

    @Override
    public synchronized JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException
    {
        if (path.endsWith("/abp/service/statusTray.do"))
        {
            return flightStatus;
        }
        if (null == account) return null;
        switch (path)
        {
        case "users/self/register_device":
        {
            String provider = query.get("provider"), id = query.get("auth_id");
            if (null == provider || null == id || id.isEmpty())
            {
                return ApiStubServer.envelope("failure", new JSONObject().put("error", "invalid_argument"));
            }
            devices.computeIfAbsent(account, a -> new HashMap<>()).put(provider, id);
            return ApiStubServer.envelope("ok", new JSONObject());
        }
        case "users/self/unregister_device":
        {
            Map<String, String> ids = devices.get(account);
            if (null != ids) ids.remove(query.get("provider"));
            return ApiStubServer.envelope("ok", new JSONObject());
        }
        case "users/self/echo":
            echoes.add(query.get("data"));
            return ApiStubServer.envelope("ok", new JSONObject());
        default:
            return null;
        }
    }

    /** The push id the account registered for the provider (google, kindleadm), or null. */
    public synchronized String getPushId(String account, String provider)
    {
        Map<String, String> ids = devices.get(account);
        return (null == ids) ? null : ids.get(provider);
    }

    public synchronized List<String> getEchoes() { return new ArrayList<>(echoes); }

    /** The status the in-flight service answers from now on (null: no answer). */
    public synchronized void setFlightStatus(JSONObject status) { flightStatus = status; }
}
