package com.briroto.android.hal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.briroto.android.api.Session;
import com.briroto.android.net.AppContext;

/**
 * Tracks the app's activities for a session: each resumed activity holds one active reference
 * on the session, released when the activity pauses (the session counts references and delays
 * deactivation while the app is in front, so switching activities does not toggle it).
 */
class PlatformActivityTracker implements ActivityTracker, Application.ActivityLifecycleCallbacks
{
    private Session session;
    private Application application;
    private int resumed = 0;
    private boolean active = false;

    public PlatformActivityTracker()
    {
    }

    public void start(Session api)
    {
        stop();
        session = api;
        Context context = (api instanceof AppContext) ? ((AppContext) api).getContext().getContext() : PermissionChecker.getContext(null);
        Context app = (null == context) ? null : context.getApplicationContext();
        if (app instanceof Application)
        {
            application = (Application) app;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void stop()
    {
        if (null != application)
        {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
        // Give back the references still held for visible activities
        for (; resumed > 0; --resumed)
        {
            if (null != session) session.setActive(false);
        }
        session = null;
    }

    /**
     * The session reports its active state here; true while it is active.
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public void onActivityResumed(Activity activity)
    {
        if (null == session) return;
        ++resumed;
        session.setActive(true);
    }

    public void onActivityPaused(Activity activity)
    {
        if ((null == session) || (resumed <= 0)) return;
        --resumed;
        session.setActive(false);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    public void onActivityStarted(Activity activity) { }
    public void onActivityStopped(Activity activity) { }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    public void onActivityDestroyed(Activity activity) { }
}
