/*
 * Connects session events to Android notifications for a host service. attach registers this
 * object as a listener on the session, on each ticket then in the history, on the lockable and on
 * the settings. detach removes those listeners and clears all four notifications this class keeps
 * in fields. dispatchEvent routes each event to the active summary, arrival alerts, network and
 * battery warnings, or the invitation, request and received notifications, holding at most one of
 * each. All of these need service and briroto to be set, so calls belong between attach and
 * detach.
 */
package com.briroto.android.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Lockable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.api.Settings;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.api.UserSettings;
import com.briroto.android.hal.ErrorCodes;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DiagLog;

public class BrirotoNotifier implements Notifier, NotificationHost
{
    /**
     * Incremented by each BrirotoNotification constructor, so every notification gets a fresh id.
     */
    int nextNotificationId;

    Service service;
    Session briroto;
    ErrorCodes iconResolver;

    /**
     * Created on the first refresh and cleared by dismissNotification. Other classes in the
     * package reach the summary through this field.
     */
    ActiveTicketNotification activeNotification = null;

    private NotificationManager notificationManager = null;
    private InvitationNotification invitationNotification;
    private ReceivedNotification sharingNotification;
    private RequestNotification ticketNotification;

    /**
     * Seeds the ids from the clock so they differ between runs. For example, 1,700,000,000,123 ms
     * gives 1,700,000,000 s, and masking with 0x3fffffff clears bit 30 to leave 626,258,176. The
     * mask keeps the seed below 2^30, which leaves room to count up within int range.
     */
    public BrirotoNotifier()
    {
        long time = System.currentTimeMillis();
        time = time / 1000;
        int base = (int) time;
        base = base & 0x3fffffff;
        nextNotificationId = base;
    }

    /**
     * Needs service to be attached. The manager is fetched once and then cached.
     */
    public NotificationManager getNotificationManager()
    {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void attach(Service service, Session briroto)
    {
        this.service = service;
        this.briroto = briroto;
        // The session must also be an AppContext, which supplies the icon resolver.
        AppContext ctx = (AppContext) briroto;
        this.iconResolver = ctx.getContext().getErrorCodes();

        briroto.addListener(this);

        TicketManager ticketManager = briroto.getHistoryManager();
        if (null != ticketManager) {
            // Only the tickets present now are covered here. Tickets added later are registered in
            // dispatchEvent.
            for (Ticket ticket : ticketManager.getTickets()) {
                ticket.addListener(this);
            }
        }

        Lockable lockable = briroto.getLockable();
        if (null != lockable) {
            lockable.addListener(this);
        }

        Settings settings = briroto.getSettings();
        if (null != settings) {
            settings.addListener(this);
        }
    }

    public void detach()
    {
        if (null != activeNotification) {
            activeNotification.cancelCountdown();
        }

        // Ticket, lockable and settings listeners and the session listener are removed here.
        if (null != briroto) {
            TicketManager ticketManager = briroto.getHistoryManager();
            if (null != ticketManager) {
                for (Ticket ticket : ticketManager.getTickets()) {
                    ticket.removeListener(this);
                }
            }

            Lockable lockable = briroto.getLockable();
            if (null != lockable) {
                lockable.removeListener(this);
            }

            Settings settings = briroto.getSettings();
            if (null != settings) {
                settings.removeListener(this);
            }

            briroto.removeListener(this);
            briroto = null;
        }

        updateSharingVisibility(0);
        updateInvitationVisibility(0);
        updateTicketVisibility(0);

        if (null != activeNotification) {
            dismissNotification(activeNotification.notificationId);
        }

        // Cleared last because the remove calls above reach the notification manager through
        // service when the manager is not yet cached.
        service = null;
    }

    
    @Override
    public void dispatchEvent(Session briroto, int type, int code, Object message)
    {
        // The branches form an else-if chain, so for a code with several bits set only the first
        // listed bit is acted on.
        if (1 == type) { // ticket events
            if (0 != (0x200000 & code)) {
                Ticket ticket = (Ticket) message;
                notifyArrival(ticket);
            }
            else if (0 != (0x20000 & code)) { // ticket added
                Ticket ticket = (Ticket) message;
                ticket.addListener(this);
                // A new ticket refreshes the summary only once the history is synced and the
                // ticket is active.
                if (briroto.getHistoryManager().isSynced() && ticket.isActive())
                    refreshActiveNotification();
            }
            else if (0 != (0x40000 & code)) { // ticket removed
                Ticket ticket = (Ticket) message;
                ticket.removeListener(this);

                refreshActiveNotification();
            }
            else if (0 != (0x80 & code)) {
                refreshActiveNotification();
            }
        }
        else if (4 == type) {
            if (0 != (1 & code)) {
                refreshActiveNotification();
            }
            else if (0 != (0x10 & code)) {
                refreshActiveNotification();
            }
            else if (0 != (2 & code)) {
                refreshActiveNotification();
            }
            else if (0 != (0x4000 & code)) {
                refreshActiveNotification();
            }

        }
        else if (5 == type) { // lockable changes
            // Both lockable bits lead to the same check, which shows or clears the no-network
            // warning.
            if (0 != (1 & code)) {
                checkNetworkWarning();
            }
            else if (0 != (2 & code)) {
                checkNetworkWarning();
            }
        }
        else if (6 == type) { // settings changes
            checkBatteryWarning();
        }


        else if (131074 == type) { // user notifications
            if (0 != (0x40 & code)) { 
                Invite recent = (Invite) message;
                showTicketNotification(recent);
            }
            else if (0 != (0x80 & code)) {
                Invite recent = (Invite) message;
                showSharingNotification(recent);
            }

            if (0 != (1 & code)) {
                updateSharingVisibility(((Long)message).intValue());

            }    
            else if (0 != (2 & code)) {
                updateInvitationVisibility(((Long)message).intValue());

            }    
            else if (0 != (4 & code)) {
                updateTicketVisibility(((Long)message).intValue());

            }    
            else if (0 != (0x20 & code)) { // value is the notification id
                int id = ((Long)message).intValue();
                dismissNotification(id);
            }    
        }
    }

    private void checkBatteryWarning()
    {
        if (null != activeNotification) {
            activeNotification.checkBatteryWarning();
        }
    }

    private void checkNetworkWarning()
    {
        if (null != activeNotification) {
            activeNotification.checkNetworkWarning();
        }
    }


    /**
     * Request codes for pending intents. InvitationNotification passes SLOT_TWO, while the active
     * and arrival notifications pass the literals 0 and 4.
     */
    static final int SLOT_ZERO = 0;
    static final int SLOT_ONE = 1;
    static final int SLOT_TWO = 2;
    static final int SLOT_THREE = 3;
    static final int SLOT_FOUR = 4;

    // Request code of the wearable reply intent, past the slots 0-4 that the other intents use.
    final int requestCode = SLOT_FOUR + 1;

    /**
     * Creates the single summary notification when needed and rebuilds it. update hides it again
     * when no ticket is active.
     */
    private void refreshActiveNotification()
    {
        if (null == activeNotification) {
            activeNotification = new ActiveTicketNotification(this);
        }
        activeNotification.update();
    }

   
    /**
     * Posts only when a session is attached and its config returns 1 for expire-on-arrival. The
     * notification is not kept here; it removes itself through its ticket listener.
     */
    public void notifyArrival(Ticket ticket)
    {
        if (null == briroto) {
            return;
        }

        UserSettings userSettings = briroto.getConfig();
        if (null == userSettings) {
            return;
        }
        if (1 != userSettings.getExpireOnArrival()) {
            return;
        }

        long now = System.currentTimeMillis();
        new ArrivedNotification(this, ticket, now);
    }



    /**
     * Replaces any earlier received notification, so at most one is visible.
     */
    private void showSharingNotification(Invite invite)
    {
        if (null != sharingNotification) {
            sharingNotification.remove();
        }
        sharingNotification = new ReceivedNotification(this, invite);
    }

    private void showTicketNotification(Invite invite)
    {
        if (null != ticketNotification) {
            ticketNotification.remove();
        }
        ticketNotification = new RequestNotification(this, invite);
    }

    /**
     * Only hides the notification; showing happens in showSharingNotification.
     * updateTicketVisibility works the same way for the request notification.
     */
    private void updateSharingVisibility(int count)
    {
        boolean show = (count > 0);

        if (!show) {
            if (null != sharingNotification) {
                sharingNotification.remove();
                sharingNotification = null;
            }
        }
    }

    private void updateInvitationVisibility(int count)
    {
        boolean show = (count > 0);

        // A positive count creates the invitation notification once, and later positive counts
        // leave it as it is.
        if (show) {
            if (null == invitationNotification) {
                invitationNotification = new InvitationNotification(this);
            }
        }
        else {
            if (null != invitationNotification) {
                invitationNotification.remove();
                invitationNotification = null;
            }
        }
    }


    private void updateTicketVisibility(int count)
    {
        boolean show = (count > 0);

        if (!show) {
            if (null != ticketNotification) {
                ticketNotification.remove();
                ticketNotification = null;
            }
        }
    }

    /**
     * Removes whichever kept notification has this id and forgets it. An unknown id, such as an
     * arrival notification's, changes nothing.
     */
    private void dismissNotification(int id)
    {
        DiagLog.log(1, "Removing Notification");

        if (null != activeNotification && id == activeNotification.notificationId) {
            activeNotification.remove();
            activeNotification = null;
        }
        else if (null != invitationNotification && id == invitationNotification.notificationId) {
            invitationNotification.remove();
            invitationNotification = null;
        }
        else if (null != sharingNotification && id == sharingNotification.notificationId) {
            sharingNotification.remove();
            sharingNotification = null;
        }
        else if (null != ticketNotification && id == ticketNotification.notificationId) {
            ticketNotification.remove();
            ticketNotification = null;
        }
    }



    /**
     * Counts of 9 or more share code 9. For example, 12 gives 9, 3 gives 3, and 0 or a negative
     * count gives 0.
     */
    protected int getIconForCount(int count)
    {
        if (count >= 9) {
            return iconResolver.toPlatformCode(9);
        }
        if (count >= 8) {
            return iconResolver.toPlatformCode(8);
        }
        if (count >= 7) {
            return iconResolver.toPlatformCode(7);
        }
        if (count >= 6) {
            return iconResolver.toPlatformCode(6);
        }
        if (count >= 5) {
            return iconResolver.toPlatformCode(5);
        }
        if (count >= 4) {
            return iconResolver.toPlatformCode(4);
        }
        if (count >= 3) {
            return iconResolver.toPlatformCode(3);
        }
        if (count >= 2) {
            return iconResolver.toPlatformCode(2);
        }
        if (count >= 1) {
            return iconResolver.toPlatformCode(1);
        }
        return iconResolver.toPlatformCode(0);
    }

    
    /**
     * Above JELLY_BEAN_MR2 the first PendingIntent is cancelled and another is obtained with the
     * same arguments before returning.
     */
    public static PendingIntent createServiceIntent(Context context, Intent intent, int requestCode)
    {
        PendingIntent ret = PendingIntent.getService(context, requestCode, intent, Intent.FLAG_ACTIVITY_NEW_TASK|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        int version = Build.VERSION.SDK_INT;

        if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Cancel and recreate the pending intent
            ret.cancel();
            ret = PendingIntent.getService(context, requestCode, intent, Intent.FLAG_ACTIVITY_NEW_TASK|PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        return ret;

    }
}
