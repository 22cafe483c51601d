// Part of the API server stand-in: the diagnostic events the SDK appends to tickets
// (tickets/append_diagnostics?ids=T with the events as a JSON array body, kept per ticket id), and
// the log upload service at the logging URL of the server config, which the SDK reaches through the
// proxy (POST <logging_url>?type=<platform>_<build>_error|log&name=<file> with the file as the body):
// it keeps each file it takes under its name and type.
package com.briroto.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiagnosticsApi implements ApiStubServer.Module
{
    private final String loggingUrl;
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    private final Map<String, String> uploads = new LinkedHashMap<>();

    /** Takes log uploads at the given logging URL (the server config's logging_url). */
    public DiagnosticsApi(String loggingUrl)
    {
        this.loggingUrl = loggingUrl;
    }

    @Override
    public synchronized JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException
    {
        // Through the proxy an http upload arrives as its whole URL, an https one (a tunnel) as its path
        if (path.equals(loggingUrl) || path.equals(java.net.URI.create(loggingUrl).getPath()))
        {
            String name = query.get("name"), type = query.get("type");
            if (!"POST".equals(method) || null == name || null == type)
            {
                return ApiStubServer.envelope("failure", new JSONObject().put("error", "invalid_argument"));
            }
            uploads.put(type + "/" + name, body);
            return ApiStubServer.envelope("ok", new JSONObject());
        }
        if (null == account || !"tickets/append_diagnostics".equals(path)) return null;
        String ids = query.get("ids");
        if (null == ids || ids.isEmpty())
        {
            return ApiStubServer.envelope("failure", new JSONObject().put("error", "required_argument"));
        }
        JSONArray items = new JSONArray(body);
        for (String id : ids.split(","))
        {
            List<JSONObject> list = events.computeIfAbsent(id, k -> new ArrayList<>());
            for (int i = 0; i < items.length(); i++) list.add(items.getJSONObject(i));
        }
        return ApiStubServer.envelope("ok", new JSONObject());
    }

    /** The events appended to the ticket so far, oldest first. */
    public synchronized List<JSONObject> getEvents(String ticketId)
    {
        return new ArrayList<>(events.getOrDefault(ticketId, new ArrayList<JSONObject>()));
    }

    /** The uploaded files so far, as "type/name" to content. */
    public synchronized Map<String, String> getUploads() { return new LinkedHashMap<>(uploads); }
}
