/*
 * Shows a tap-to-open notice that a briroto arrived from the invite's member, all within the
 * constructor. It builds the launch PendingIntent through the notifier helper, then posts under
 * the inherited notification id.
 */
package com.briroto.android.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briroto.android.api.R;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.BrirotoService;

class ReceivedNotification extends BrirotoNotification
{
    final BrirotoNotifier parent;
    private NotificationCompat.Builder builder;

    ReceivedNotification(BrirotoNotifier caller, Invite invite)
    {
        super(caller);
        parent = caller;

        Intent launchIntent = BrirotoService.createLaunchIntent(parent.service);
        PendingIntent pendingIntent = BrirotoNotifier.createServiceIntent(parent.service, launchIntent, 1);
        // Local-only keeps the notice off bridged wearables, and auto-cancel removes it once
        // tapped.
        builder = new NotificationCompat.Builder(parent.service)
                .setContentTitle(invite.getMember().getNickname())
                .setContentText(parent.service.getString(R.string.briroto_was_received))
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_received);
        // Reusing the inherited id means a later post under the same id replaces this notice.
        NotificationManagerCompat.from(parent.service).notify(notificationId, builder.build());
    }
}
