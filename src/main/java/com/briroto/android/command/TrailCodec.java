package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Route;
import com.briroto.android.api.RouteBuilder;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.LocationFix;
import com.briroto.android.net.ObjectFactory;

import java.util.Enumeration;

/**
 * A trail is written as one string per point, in the order lat,lon,bearing,time. For example,
 * 47.6,-122.3,90.0,1000.
 */
public class TrailCodec {
    public static void putTrail(Ticket ticket, GValue value) {
        // Output the route itself.
        Route route = ticket.getRoute();
        // Null or empty point lists write nothing, leaving the value untouched.
        if ((null == route.getPoints()) || (0 == route.getPoints().length())) {
            // Allow skipping null or empty routes.
            return;
        }

        int count = 0;
        StringBuilder loc = new StringBuilder(30);

        // Output each route point.
        Enumeration elements = route.getPoints().elements();
        while (elements.hasMoreElements()) {
            // Extract the location.
            GLocation locs = (GLocation)elements.nextElement();

            // Stream the individual data points one-by-one with a comma delimiter.
            loc.append(locs.getLatitude()).append(',');
            loc.append(locs.getLongitude()).append(',');
            loc.append(locs.getBearing()).append(',');
            loc.append(locs.getTime());

            // Output the location.
            value.addNull(loc.toString());
            // The builder is reset so that each point yields its own string and is not appended to
            // the previous one.
            loc.setLength(0);
            count++;
        }
    }

    public static Route readTrail(GValue value) {
        // Process the map data itself.
        RouteBuilder builder = BrirotoFactory.createRouteBuilder();
        GArray jsonLocs = value.getArray();
        int length = jsonLocs.length();

        for (int i = 0; i < length; i++) {
            // Extract the location itself.
            GValue locValue = (GValue)jsonLocs.at(i);
            String item = locValue.getString();

            // Each item must have at least four comma-separated fields in the order putTrail
            // writes them.
            GArray locationFields = Helpers.split(item, ",");
            double lat = Helpers.parseDouble((String)locationFields.at(0));
            double lon = Helpers.parseDouble((String)locationFields.at(1));
            double bearing = Helpers.parseDouble((String)locationFields.at(2));
            long timestamp = Helpers.parseLong((String)locationFields.at(3));

            // Add the location point to the route being constructed.
            LocationFix fix = ObjectFactory.createLocation(timestamp, lat, lon);
            // The bearing is parsed as a double and narrowed to float here.
            fix.setBearing((float)bearing);
            builder.addPoint(fix);
        }

        return builder.getRoute();
    }
}
