package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.Ticket;
import com.briroto.android.kit.send.BrirotoSendWizard;
import com.briroto.android.kit.send.KeyedRegistry;
import com.briroto.android.kit.send.SendController;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.net.AppContext;

/**
 * Opens the SDK's own screens: the send wizard (session, ticket and callback handed over through
 * KeyedRegistry under a fresh key; the wizard reports the outcome to the callback) and the about
 * screen.
 */
public class UiLauncher
{
    public static boolean sendTicket(AppContext app, Ticket ticket, boolean intro, int flags, TaskCallback listener)
    {
        return openWizard(app, ticket, SendController.MODE_NEW, flags, intro, listener);
    }

    static boolean openWizard(AppContext app, Ticket ticket, int mode, int flags, boolean intro, TaskCallback listener)
    {
        return openWizard(app, ticket, mode, flags, intro, listener, false);
    }

    /** With about set, the wizard shows only its info dialog (InfoDialog) and closes with it. */
    private static boolean openWizard(AppContext app, Ticket ticket, int mode, int flags, boolean intro, TaskCallback listener, boolean about)
    {
        try
        {
            Context context = app.getContext().getContext();
            String key = Helpers.createId();
            KeyedRegistry registry = KeyedRegistry.getInstance();
            registry.putValue(key, app);
            if (null != ticket) registry.putTicket(key, ticket);
            if (null != listener) registry.putHandle(key, listener);

            Intent intent = new Intent(context, BrirotoSendWizard.class);
            intent.putExtra("key", key);
            intent.putExtra("mode", mode);
            intent.putExtra("flags", flags);
            intent.putExtra("intro", intro);
            intent.putExtra("about", about);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch (Throwable t)
        {
            com.briroto.android.net.DiagLog.logThrowable(t, false);
            return false;
        }
    }

    public static void showAbout(final GBrirotoLite lite, AppContext app)
    {
        openWizard(app, null, SendController.MODE_NEW, 0, false, null, true);
    }
}
