/*
 * Base notification that takes a unique id from its notifier's counter at construction and cancels
 * or updates itself by that id.
 */
package com.briroto.android.ui;

import android.app.Notification;

class BrirotoNotification extends Notification
{
    final protected int notificationId;

    
    public BrirotoNotification(BrirotoNotifier notifier)
    {
        super();
        this.notifier = notifier;
        this.notificationId = this.notifier.nextNotificationId++;
    }

    public void remove()
    {
        notifier.getNotificationManager().cancel(notificationId);
    }

    /**
     * A null argument keeps the current title or text, so callers can change one line alone. The
     * builder is then rebuilt from the stored fields.
     */
    protected void setContent(String title, String text)
    {
        if (null != title) {
            contentTitle = title;
        }    
        if (null != text) {
            contentText = text;
        }    
        Notification.Builder.recoverBuilder(notifier.service, this).setContentTitle(contentTitle)
            .setContentText(contentText).setContentIntent(contentIntent).build();
    }
    
    final BrirotoNotifier notifier;
    
    protected String contentTitle;
    protected String contentText;

}
