/*
 * Fills the inherited notification fields and hands this object itself to the notifier's manager.
 * Any failure is logged and the constructor returns without posting.
 */
package com.briroto.android.ui;

import android.content.Intent;

import com.briroto.android.net.DiagLog;
import com.briroto.android.hal.BrirotoService;

class TickerNotification extends BrirotoNotification
{
    final BrirotoNotifier parent;

    TickerNotification(BrirotoNotifier caller, String title, String text, int requestCode)
    {
        super(caller);
        parent = caller;
        
        try
        {
            tickerText = title;
            icon = parent.iconResolver.toPlatformCode(12);
            when = System.currentTimeMillis();
            // Auto-cancel clears the notice on tap, and alert-once stops a repost under the same
            // id from alerting again.
            this.flags |= FLAG_AUTO_CANCEL | FLAG_ONLY_ALERT_ONCE;
            defaults |= DEFAULT_LIGHTS;
            
            Intent intent = BrirotoService.createLaunchIntent(parent.service);
            contentIntent = BrirotoNotifier.createServiceIntent(parent.service, intent, requestCode);
            // The values alternate off and on milliseconds from a zero delay: four 50 ms buzzes
            // split by gaps of 30, 70 and 30 ms.
            vibrate = new long[] {0, 50, 30, 50, 70, 50, 30, 50};
            setContent(title, text);
    
            parent.getNotificationManager().notify(notificationId, this);
        }
        catch (Exception e)
        {
            DiagLog.logThrowable(e, false);
        }
    }
}
