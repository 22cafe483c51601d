package com.briroto.android.kit.send;

import android.content.res.Configuration;
import android.os.Bundle;

import com.briroto.android.flow.TracedActivity;
import com.briroto.android.hal.Helpers;

/**
 * Base of the send flow's activities. It takes the SendController named by the intent's "key"
 * extra, attaches to it while resumed, passes configuration changes on to its dialogs and
 * destroys it (which reports the outcome to the launcher's callback) when the activity finishes.
 */
public abstract class ActivityBase extends TracedActivity
{
    private SendController controller;

    /**
     * Gets the controller of this activity; null if the intent named no live session.
     */
    public SendController getG()
    {
        return controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The controller must exist before super.onCreate, which re-attaches retained fragments.
        // A key whose session is no longer registered (the process was restarted) has nothing
        // to edit, so the activity closes.
        final String key = getIntent().getStringExtra("key");
        if (!Helpers.isEmpty(key) && (null != KeyedRegistry.getInstance().getObject(key))) {
            controller = SendController.fromIntent(getIntent());
        }
        // Without a controller the saved fragments are not restored: they could not run.
        super.onCreate((null == controller) ? null : savedInstanceState);
        if (null == controller) {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != controller) {
            controller.setActivity(this);
            controller.setActive(true);
        }
    }

    @Override
    protected void onPause()
    {
        if (null != controller) {
            controller.setActive(false);
            controller.clearActivity(this);
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (null != controller) {
            controller.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The fragments are destroyed first, while they can still reach the controller. Only a
        // finished flow ends the controller; a recreated activity picks it up again.
        super.onDestroy();
        if (isFinishing() && (null != controller)) {
            final String key = getIntent().getStringExtra("key");
            controller.destroy();
            controller = null;
            KeyedRegistry.getInstance().removeObject(key);
            KeyedRegistry.getInstance().removeTicket(key);
            KeyedRegistry.getInstance().removeHandle(key);
        }
    }
}
