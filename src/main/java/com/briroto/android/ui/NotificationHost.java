/*
 * Binds notification handling to a service and session, and later releases it.
 */
package com.briroto.android.ui;

import android.app.Service;

import com.briroto.android.api.Session;

public interface NotificationHost
{
    void attach(Service service, Session briroto);
    
    void detach();
}
