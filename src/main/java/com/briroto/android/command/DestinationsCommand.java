package com.briroto.android.command;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.Listenable;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.PlaceItem;

/**
 * Sends the stored places and passes received destination lists back through the notifier.
 */
class DestinationsCommand implements Handler2 {
    public String getName() {
        return Helpers.staticString("destinations_list");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args) {
        // Convert destinations to the request body.
        AppContext context = ArgBuilder.getBriroto(args);
        GValue cmdValue = ArgBuilder.buildMethodRequest(getName());
        GValue bodyValue = GFactory.createIntValue(1);
        putDestinations(context, bodyValue);
        cmdValue.putValue(Helpers.staticString("body"), bodyValue);

        // Fire notification.
        callback.onSessionData(session, cmdValue);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue params, GArray<Object> args) {
        // Extract destinations from input JSON.
        GValue placeList = params.getObject(Helpers.staticString("body"));
        GVector places = new GVector<GPlace>();
        readDestinations(places, placeList);

        // Reply with the extracted places.
        Listenable notifier = ArgBuilder.getNotifier(args);
        // A null body yields an empty vector, and it is still delivered.
        notifier.dispatchEvent(null, 2, 64, places);
    }

    public static void putDestinations(AppContext context, GValue value) {
        GArray places = context.getPlaceCollection().getPlaces();
        int length = places.length();
        for (int i = 0; i < length; i++) {
            GPlace place = (GPlace)places.at(i);

            // Convert place information and add the
            // corresponding element to the list.
            GValue msgValue = GFactory.createIntValue(2);
            // Each place is written with lat, lon and its name when one is set.
            TicketCodec.putPlace(place, msgValue);
            value.append(msgValue);
        }
    }

    public static void readDestinations(GVector<GPlace> places, GValue value) {
        // Abort if there are no destinations to read.
        if (null == value) {
            return;
        }

        // Unpack each individual destination, one-by-one.
        int length = value.size();
        for (int i = 0; i < length; i++) {
            // Extract the destination details and store the corresponding object.
            GValue placeValue = value.getObjectAt(i);
            PlaceItem place = (PlaceItem)BrirotoFactory.createPlace(0.0, 0.0, null);
            // A place missing lat or lon is still added, left at 0.0, 0.0 with no name,
            // because the error result is ignored.
            TicketCodec.readPlace(place, placeValue);
            places.addElement(place);
        }
    }
}
