// Places and directions for the stub API server: places/search finds the places the test gave it
// by name (case-insensitive part of the name) within 50 km of the location, nearest first; the
// directions service (its fixed http URL, reached through the proxy) answers a straight route from
// origin to destination cut in ten steps, with its length and the time the travel mode takes for it.
package com.briroto.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesApi implements ApiStubServer.Module
{
    public static final String DIRECTIONS = "http://maps.googleapis.com/maps/api/directions/json";

    private final List<JSONObject> places = new ArrayList<>();

    /** Adds a place that searches can find. */
    public synchronized PlacesApi add(String name, String address, double lat, double lng) throws JSONException
    {
        places.add(new JSONObject().put("name", name).put("address", address).put("lat", lat).put("lng", lng)
                   .put("url", "http://places.example.com/" + places.size()));
        return this;
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                   + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Metres a second for the directions service's travel modes (driving when none is given). */
    public static double speed(String mode)
    {
        switch (mode == null ? "driving" : mode)
        {
        case "walking": return 1.4;
        case "bicycling": return 4.5;
        case "transit": return 8.0;
        default: return 13.9;
        }
    }

    @Override
    public synchronized JSONObject handle(String method, String path, Map<String, String> query, String body, String account) throws JSONException
    {
        if (DIRECTIONS.equals(path))
        {
            return directions(query);
        }
        // the SDK asks for {base}/places/search, so the path comes with a slash of its own
        if (!"places/search".equals(path) && !"/places/search".equals(path))
        {
            return null;
        }
        String text = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty())
        {
            return ApiStubServer.envelope("failure", new JSONObject().put("error", "required_argument").put("error_detail", "query"));
        }
        double[] at = point(query.get("location"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : places)
        {
            if (!p.getString("name").toLowerCase(Locale.ROOT).contains(text)) continue;
            if (at != null && distance(at[0], at[1], p.getDouble("lat"), p.getDouble("lng")) > 50000) continue;
            found.add(p);
        }
        if (at != null)
        {
            found.sort(Comparator.comparingDouble(p -> distance(at[0], at[1], p.optDouble("lat"), p.optDouble("lng"))));
        }
        return ApiStubServer.envelope("ok", new JSONObject().put("items", new JSONArray(found)));
    }

    private static double[] point(String latLng)
    {
        if (latLng == null || !latLng.contains(",")) return null;
        String[] parts = latLng.split(",");
        return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
    }

    private static JSONObject directions(Map<String, String> query) throws JSONException
    {
        double[] from = point(query.get("origin")), to = point(query.get("destination"));
        if (from == null || to == null)
        {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        long metres = Math.round(distance(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / speed(query.get("mode")));
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= 10; i++)
        {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / 10) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / 10) * 1e5);
            encode(points, lat - lastLat);
            encode(points, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        JSONObject leg = new JSONObject().put("distance", new JSONObject().put("value", metres).put("text", metres + " m"))
            .put("duration", new JSONObject().put("value", seconds).put("text", seconds + " s"));
        JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", points.toString()))
            .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK");
    }

    /** One value of the encoded polyline format. */
    private static void encode(StringBuilder out, long value)
    {
        long v = (value < 0) ? ~(value << 1) : (value << 1);
        while (v >= 0x20)
        {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
