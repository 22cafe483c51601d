/*
 * Posts a one-off arrival notification for a ticket. Tapping or dismissing it sends BrirotoService
 * a JSON action string naming the ticket and the notification id. The object also listens to the
 * ticket and removes itself on a type 4 event with bit 2 set.
 */
package com.briroto.android.ui;

import android.content.Intent;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.DiagLog;

class ArrivedNotification extends BrirotoNotification implements Notifier
{
    
    ArrivedNotification(final BrirotoNotifier notifier, Ticket ticket, long now)
    {
        super(notifier);
        this.notifier = notifier;

        try {
            String tid = ticket.getId();
            // Without a ticket id no intents can be built, so nothing is posted and no listener is
            // added. The id taken by the superclass is still used up.
            if (Helpers.isNullOrEmpty(tid)) {
                return;
            }
            ticket.addListener(this);

            tickerText = notifier.service.getText(R.string.arrived_at_destination);
            icon = notifier.iconResolver.toPlatformCode(10);
            when = now;

            flags |= FLAG_AUTO_CANCEL|FLAG_ONLY_ALERT_ONCE;
            defaults |= DEFAULT_LIGHTS;

            {
                Intent intent = new Intent(notifier.service, BrirotoService.class);
                String action = "{\"GLYMPSE_ACTION\":\"expire\",\"tid\":\"" + tid + "\",\"nid\":" + notificationId + "}";
                intent.setAction(action);
                // Both intents use request code 4 but have different actions, so they are separate
                // PendingIntents.
                contentIntent = BrirotoNotifier.createServiceIntent(notifier.service, intent, 4);
            }

            {
                Intent intent = new Intent(notifier.service, BrirotoService.class);
                String action = "{\"GLYMPSE_ACTION\":\"clear\",\"tid\":\"" + tid + "\",\"nid\":" + notificationId + "}";
                intent.setAction(action);
                deleteIntent = BrirotoNotifier.createServiceIntent(notifier.service, intent, 4);
            }

            String text = notifier.service.getString(R.string.click_to_expire);
            setContent((String)tickerText, text);

            // vibration pattern
            vibrate = new long[]{0, 50, 30, 50, 70, 50, 30, 50};    

            notifier.getNotificationManager().notify(notificationId, this);
        }
        catch (Exception err) {
            DiagLog.logThrowable(err, false);
        }
    }

    @Override
    public void dispatchEvent(Session briroto, int type, int code, Object message)
    {
        if (4 == type) {
            // The listener is removed before the notification so the ticket stops calling back.
            // Any failure, such as a message that is not a Ticket, is swallowed.
            if (0 != (2 & code)) {
                {
                    try {
                        Ticket ticket = (Ticket) message;
                        ticket.removeListener(this);
                        remove();
                    }
                    catch (Throwable err) {
                        // ignored
                    }
                }
            }
        }
    }

    final BrirotoNotifier notifier;

}
