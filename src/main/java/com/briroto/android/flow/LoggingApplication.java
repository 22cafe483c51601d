package com.briroto.android.flow;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;

/**
 * Extension of {@link Application} that logs the class name and method
 * name (plus method argument(s), if any) to logcat, using tag "flow".
 */

public class LoggingApplication extends Application
{
    //  Construction
    //

    /**
     * Constructor
     */

    public LoggingApplication()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);
    }

    //  Application
    //

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onCreate()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onCreate();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onTerminate()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onTerminate();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onConfigurationChanged(newConfig);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onLowMemory()
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), null);

        //  Super
        //

        super.onLowMemory();
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onTrimMemory(int level)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{level});

        //  Super
        //

        super.onTrimMemory(level);
    }

    //  ContextWrapper
    //

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    protected void attachBaseContext(Context base)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{base});

        //  Super
        //

        super.attachBaseContext(base);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{intent, connection, flags});

        //  Super
        //

        return super.bindService(intent, connection, flags);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void unbindService(ServiceConnection connection)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{connection});

        //  Super
        //

        super.unbindService(connection);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{receiver, filter});

        //  Super
        //

        return super.registerReceiver(receiver, filter);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,IntentFilter filter, String broadcastPermission, Handler scheduler)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{receiver, filter, broadcastPermission, scheduler});

        //  Super
        //

        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{receiver});

        //  Super
        //

        super.unregisterReceiver(receiver);
    }

    /**
     *  {@inheritDoc}
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void setTheme(int resid)
    {
        //  Log event
        //

        FlowLogger.logMethod(getClass(), new Object[]{resid});

        //  Super
        //

        super.setTheme(resid);
    }
}
