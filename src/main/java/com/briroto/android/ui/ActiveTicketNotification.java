/*
 * Keeps one ongoing foreground notification that sums up the active tickets. update rebuilds its
 * content from the session's ticket history and posts it, entering foreground mode the first time.
 * When no ticket has time left, update instead cancels the notification, the timer and foreground
 * mode. While the notification is shown, a one-second CountDownTimer rewrites the remaining-time
 * title. Low battery and a missing network replace the icon and details with a warning, and
 * BrirotoNotifier forwards settings and lockable events to the check methods.
 */
package com.briroto.android.ui;

import android.os.CountDownTimer;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Lockable;
import com.briroto.android.api.R;
import com.briroto.android.api.Settings;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.ServiceForegroundHelper;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.PlaceStore;

class ActiveTicketNotification extends BrirotoNotification
{
    public ActiveTicketNotification(final BrirotoNotifier notifier)
    {
        super(notifier);
        this.notifier = notifier;

        try {
            tickerText = null;
            // This placeholder icon is replaced by the count-based icon on the first update that
            // finds an active ticket.
            icon = notifier.iconResolver.toPlatformCode(0);  // updates later
            when = 0;

            // FLAG_ONGOING_EVENT keeps the user from swiping the summary away, and
            // FLAG_ONLY_ALERT_ONCE stops each repost from alerting again.
            flags |= FLAG_ONLY_ALERT_ONCE|FLAG_ONGOING_EVENT;

            contentIntent = BrirotoNotifier.createServiceIntent(notifier.service, BrirotoService.getServiceIntent(notifier.service), 0);
        }
        catch (Exception err) {
            DiagLog.logThrowable(err, false);
        }
    }

    private String remainingText;

    /**
     * Stays true until the ticker text has been used once. It is reset when the notification is
     * cancelled, so each new showing gets the ticker again.
     */
    private boolean tickerPending = true;
    /**
     * Tracks whether startForeground has been called, so it runs only once per showing and
     * warnings are drawn only over a visible notification.
     */
    private boolean notificationShown = false;

    final void update()
    {
        when = 0;

        flags |= FLAG_ONLY_ALERT_ONCE|FLAG_ONGOING_EVENT;

        boolean content = buildActiveContent();
        // consumeTickerText clears tickerPending, so only the first post of a showing carries
        // ticker text. It runs after buildActiveContent so that remainingText is current.
        tickerText = tickerPending ? consumeTickerText() : null;

        // With no ticket left, the countdown, the notification and foreground mode are all torn
        // down, and the ticker is set up again for the next showing.
        if (!content) {
            cancelCountdown();
            notifier.getNotificationManager().cancel(notificationId);
            notificationShown = false;

            ServiceForegroundHelper.stopForeground(notifier.service, true);

            tickerPending = true;
            tickerText = null;
            return;
        }

        try {
            notifier.getNotificationManager().notify(notificationId, this);
            if (!notificationShown) {
                notificationShown = true;
                ServiceForegroundHelper.startForeground(notifier.service, notificationId, this);
            }

            // look for offline / limited operation
            if (!isBatteryOk()) {
                // notificationShown is already true here, so checkBatteryWarning takes its warning
                // branch rather than calling update again. A battery warning takes precedence over
                // a network warning.
                checkBatteryWarning();
            }
            else if (!hasNetwork()) {
                checkNetworkWarning();
            }
        }
        catch (Exception err) {
            DiagLog.logThrowable(err, false);
        }
    }

    private boolean buildActiveContent()
    {
        // Totals across the shown tickets. maxExpire and maxStarts come from the ticket with the
        // most time left.
        int active = 0;
        int viewers = 0;
        int receivers = 0;
        long maxExpire = 0;
        long maxStarts = 0;

        if (null != notifier.briroto) {
            long now = notifier.briroto.getTime();

            PlaceStore ts = (PlaceStore) notifier.briroto.getHistoryManager();
            if (null != ts) {
                // Example: with now = 1000 and tickets expiring at 61000 and 31000, remaining is
                // 60000 and 30000. That gives active = 2 and maxExpire = 60000, with maxStarts
                // taken from the first ticket's duration.
                for (Ticket ticket : Helpers.asIterable(notifier.briroto.getHistoryManager().getTickets())) {
                    if (!ticket.isExpired() && ts.isTicketActive(ticket, now)) {

                        long expires = ticket.getExpireTime();
                        long remaining = (expires > now) ? (expires - now) : 0;
                        int subViewers = 0;
                        int subReceivers = 0;

                        if (remaining > 0) {
                            active++;
                            for (Invite2 invite : Helpers.asIterable(ticket.getInvites())) {
                                subReceivers += invite.getViewCount();
                                subViewers += invite.getViewers();
                            }
                            viewers += subReceivers;
                            receivers += subViewers;
                        }

                        if (remaining > maxExpire) {
                            maxExpire = remaining;
                            maxStarts = ticket.getDuration();
                        }
                    }
                    else {  // stop at the first ticket that is not shown
                        break;
                    }
                }
            }
        }

        // Returning false makes update cancel and hide the notification.
        if (active < 1) {
            return false;
        }

        icon = notifier.getIconForCount(viewers);

        String time = Helpers.formatTimeRemaining(notifier.service, maxExpire, true);
        this.remainingText = String.format(notifier.service.getString(R.string.remaining_title), time);

        // The timer runs for the largest remaining time, so onFinish fires when the longest-lived
        // ticket runs out.
        startCountdown(maxExpire, maxStarts);

        showRemainingDetails(viewers, receivers);

        return true;
    }

    private String consumeTickerText()
    {
        tickerPending = false;
        return remainingText;
    }

    private CountDownTimer countdownTimer;

    private void startCountdown(long duration, long totalTime)
    {
        cancelCountdown();

        countdownTimer = new CountDownTimer(duration, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                String time = Helpers.formatTimeRemaining(notifier.service, millisUntilFinished, true);
                String text = String.format(notifier.service.getString(R.string.remaining_title), time);
                // Only the title changes on each tick. The details text, or a warning, is kept
                // because setContent ignores null.
                setContent(text, null);
                notifier.getNotificationManager().notify(notificationId, ActiveTicketNotification.this);
            }

            @Override
            public void onFinish()
            {
                // Goes through the notifier's current reference, so nothing happens if that
                // reference has been dismissed and cleared.
                if (null != notifier.activeNotification) {
                    notifier.activeNotification.update();
                }
            }
        };
        countdownTimer.start();
    }

    final void cancelCountdown()
    {
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
    }

    private void showRemainingDetails(int viewers, int receivers)
    {
        setContent(null, String.format(notifier.service.getString(R.string.remaining_details), viewers, receivers));
        notifier.getNotificationManager().notify(notificationId, this);
    }

    private boolean isBatteryOk()
    {
        Settings settings = notifier.briroto.getSettings();
        // Returns true when settings are null or the battery monitor is active (normal mode, or low
        // mode voided by its timeout), so the warning shows only on a low battery.
        boolean warningEnabled = (null == settings) ? false : !settings.isActive();
        return (warningEnabled != true);
    }

    /*
     * Exposed for notifier to use.
     */
    public void checkBatteryWarning()
    {
        // Falls back to update when the battery is fine or nothing is shown yet, which rebuilds
        // the normal content over any earlier warning.
        if (isBatteryOk() || !notificationShown) {
            update();
        }
        else {
            icon = notifier.iconResolver.toPlatformCode(13);
            setContent(null, notifier.service.getString(R.string.low_battey_warning));
            notifier.getNotificationManager().notify(notificationId, this);
        }
    }

    private boolean hasNetwork()
    {
        Lockable lock = notifier.briroto.getLockable();
        // A missing lockable counts as offline, so the network warning is shown.
        boolean offline = (null == lock) ? true : lock.isFailing();
        return (offline != true);
    }

    /*
     * Exposed for notifier to use.
     */
    public void checkNetworkWarning()
    {
        if (hasNetwork() || !notificationShown) {
            update();
        }
        else {
            icon = notifier.iconResolver.toPlatformCode(13);
            setContent(null, notifier.service.getString(R.string.no_network_connection));
            notifier.getNotificationManager().notify(notificationId, this);
        }
    }

    final BrirotoNotifier notifier;
}
