/*
 * Logs telephony state for diagnostics. Construction logs the current data connection state and
 * subscribes to data connection, service state, data activity and call state changes. Each
 * callback writes a labelled line through PhoneStateLabels. unregister stops all callbacks by
 * passing LISTEN_NONE, and failures to reach the telephony service are logged, leaving the monitor
 * inactive.
 */
package com.briroto.android.kit.send;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.briroto.android.net.DiagLog;

class PhoneStateMonitor extends PhoneStateListener
{
    public PhoneStateMonitor()
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) SendController.getInstance(null).getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm)
            {
                final int state = tm.getDataState();
                DiagLog.log(2, "@@@ DATA CONNECTION STATE INITIAL: " + PhoneStateLabels.dataStateName(state));

                // The flags are combined into one mask, so a single listen call covers all four
                // event kinds. Each kind matches a callback overridden below.
                int ev = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_CALL_STATE;
                tm.listen(this, ev);
            }
        }
        catch (Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    final void unregister()
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) SendController.getInstance(null).getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm)
            {
                // LISTEN_NONE stops every callback registered for this listener.
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }
        catch (Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state)
    {
        DiagLog.log(2, "@@@ DATA CONNECTION STATE CHANGED: " + PhoneStateLabels.dataStateName(state));
    }

    /**
     * This two-argument form also reports the network type, which is appended in parentheses.
     */
    @Override
    public void onDataConnectionStateChanged(int state, int networkType)
    {
        DiagLog.log(2, "@@@ DATA CONNECTION STATE CHANGED: " + PhoneStateLabels.dataStateName(state) + " (" + PhoneStateLabels.networkTypeName(networkType) + ")");
    }

    @Override
    public void onDataActivity(int direction)
    {
        DiagLog.log(2, "@@@ DATA ACTIVITY CHANGED: " + PhoneStateLabels.dataActivityName(direction));
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        DiagLog.log(2, "@@@ CALL STATE CHANGED: " + PhoneStateLabels.callStateName(state) + ", " + incomingNumber);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        // A null service state logs an empty label instead of failing.
        DiagLog.log(2, "@@@ SERVICE STATE CHANGED: " + ((null != serviceState) ? PhoneStateLabels.serviceStateName(serviceState.getState()) : ""));
    }
}
