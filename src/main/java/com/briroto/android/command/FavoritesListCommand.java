package com.briroto.android.command;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.net.ObjectFactory;

/* package private */ class FavoritesListCommand implements Handler2 {

    public String getName()
    {
        return Helpers.literal("favorites_list");
    }

    public void handle(SessionCallback callback, Session session, GArray<Object> args)
    {
        AppContext briroto = ArgBuilder.getBriroto(args);
        GValue command = ArgBuilder.buildMethodRequest(getName());
        GValue body = GFactory.createIntValue(1);
        FavoritesListCommand.addTicketsTo(briroto, body);
        command.putValue(Helpers.literal("body"), body);
        callback.onSessionData(session, command);
    }

    public void handleWithParams(SessionCallback callback, Session session, GValue request, GArray<Object> args)
    {
        Notifier callbackNotifier = ArgBuilder.getNotifier(args);
        GVector<Ticket> tickets = new GVector<Ticket>();
        FavoritesListCommand.readTickets(tickets, request.getObject(Helpers.literal("body")));
        callbackNotifier.dispatchEvent(null, 2, 8, tickets);
    }

    public static void addTicketsTo(AppContext ctx, GValue group)
    {
        GArray<Ticket> tickets = ctx.getTicketStore().getFavorites();
        int count = tickets.length();
        for (int ii=0; ii<count; ++ii) {
            Ticket ticket = tickets.at(ii);
            // One value per favorite is appended to the group, in the favorites manager's order,
            // so readTickets rebuilds them in the same order.
            GValue t = GFactory.createIntValue(2);
            TicketCodec.putTicket(ticket, t);
            group.append(t);

            // Include ticket preview image if we have one
            GDrawable previewImage = (GDrawable)ticket.getValue(983041L);
            if (null != previewImage) {
                String base64 = ImageCodec.encodeImage(previewImage);
                if (null != base64) {
                    GValue previewImageVal = GFactory.createIntValue(2);
                    ImageCodec.putImage(base64, previewImageVal);
                    t.putValue(Helpers.literal("preview"), previewImageVal);
                }
            }
        }
    }

    /**
     * A null group leaves the vector untouched; tickets are appended, not replaced.
     */
    public static void readTickets(GVector<Ticket> tickets, GValue group)
    {
        if (null == group) {
            return;
        }

        int count = group.size();
        for (int ii=0; ii<count; ++ii) {
            // Create a ticket from source
            GValue t = group.getObjectAt(ii);
            TicketInternal ticket = ObjectFactory.createFlag(false);
            TicketCodec.readTicketFields(ticket, t);
            // The ticket is added before its preview is read, so a preview that fails to decode
            // still leaves the ticket in the list without the property.
            tickets.addElement(ticket);

            // Read the ticket preview image if one is present
            GValue previewImageVal = t.getObject(Helpers.literal("preview"));
            if (null != previewImageVal) {
                // Only the "data" string of the preview is decoded, matching the shape written by
                // ImageCodec.putImage in addTicketsTo.
                GDrawable previewImage = ImageCodec.decodeImage(previewImageVal.getString(Helpers.literal("data")));
                if (null != previewImage) {
                    ticket.setValue(983041L, previewImage);
                }
            }
        }
    }
}
