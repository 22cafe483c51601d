/*
 * Posts a request notice from its constructor in three steps: a tap intent that names this
 * notice's id, a phone-side builder, and a wearable extender holding a reply action built from the
 * invite's ticket. The extender is merged into the builder before the single post, so its options
 * reach the system.
 */
package com.briroto.android.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.net.TicketInternal;
import com.briroto.android.api.R;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.BrirotoService;

/**
 * Posts a notice for an incoming request, with a wearable-only action that replies with a briroto.
 */
class RequestNotification extends BrirotoNotification
{
    final BrirotoNotifier parent;

    RequestNotification(BrirotoNotifier caller, Invite invite)
    {
        super(caller);
        parent = caller;

        // The cast throws ClassCastException if the invite carries any other ticket type, before
        // anything is posted.
        TicketInternal ticket = (TicketInternal) invite.getTicket();

        // The action set below is JSON text: with notificationId 7 it reads
        // {"key":"launch","nid":7}, where key is the value of BrirotoService.ACTION_KEY.
        Intent launchIntent = BrirotoService.getServiceIntent(parent.service);
        // The tap launches the app and clears this notification by its own id, as the arrived
        // notification's actions do
        launchIntent.setAction("{\"" + BrirotoService.ACTION_KEY + "\":\"launch\",\"nid\":" + notificationId + "}");
        PendingIntent pendingIntent =
                BrirotoNotifier.createServiceIntent(parent.service, launchIntent , 3);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(parent.service)
                .setContentTitle(invite.getMember().getNickname())
                .setContentText(parent.service.getString(R.string.request_was_received))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_received);

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

        Intent replyIntent = BrirotoService.createReplyIntent(parent.service, ticket);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent matching this request code and
        // intent, so the reply carries this ticket. FLAG_IMMUTABLE keeps senders from changing the
        // intent.
        PendingIntent pendingReplyIntent =
                PendingIntent.getService(parent.service, parent.requestCode, replyIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        extender.addAction(new NotificationCompat.Action.Builder(R.drawable.glogo_v2,
                parent.service.getString(R.string.reply_with_a_briroto), pendingReplyIntent)
                .build());
        extender.setBackground(BitmapFactory.decodeResource(parent.service.getResources(), R.drawable.bg_wru));
        // This must run before build(), which reads the options that extend() writes into the
        // builder.
        extender.extend(builder);

        NotificationManagerCompat.from(parent.service).notify(notificationId, builder.build());
    }
}
