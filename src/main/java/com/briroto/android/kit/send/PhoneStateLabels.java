package com.briroto.android.kit.send;

import android.net.NetworkInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.briroto.android.net.DiagLog;

/**
 * Readable names of the telephony and network constants that PhoneStateMonitor and
 * ConnectivityReceiver write to the diagnostic log.
 */
final class PhoneStateLabels
{
    private PhoneStateLabels()
    {
    }

    static String dataStateName(int state)
    {
        switch (state)
        {
            case TelephonyManager.DATA_DISCONNECTED: return "DATA_DISCONNECTED";
            case TelephonyManager.DATA_CONNECTING: return "DATA_CONNECTING";
            case TelephonyManager.DATA_CONNECTED: return "DATA_CONNECTED";
            case TelephonyManager.DATA_SUSPENDED: return "DATA_SUSPENDED";
            default: return "DATA_UNKNOWN(" + state + ")";
        }
    }

    static String networkTypeName(int type)
    {
        switch (type)
        {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: return "UNKNOWN";
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "NETWORK_TYPE(" + type + ")";
        }
    }

    static String dataActivityName(int direction)
    {
        switch (direction)
        {
            case TelephonyManager.DATA_ACTIVITY_NONE: return "NONE";
            case TelephonyManager.DATA_ACTIVITY_IN: return "IN";
            case TelephonyManager.DATA_ACTIVITY_OUT: return "OUT";
            case TelephonyManager.DATA_ACTIVITY_INOUT: return "INOUT";
            case TelephonyManager.DATA_ACTIVITY_DORMANT: return "DORMANT";
            default: return "ACTIVITY(" + direction + ")";
        }
    }

    static String callStateName(int state)
    {
        switch (state)
        {
            case TelephonyManager.CALL_STATE_IDLE: return "IDLE";
            case TelephonyManager.CALL_STATE_RINGING: return "RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK: return "OFFHOOK";
            default: return "CALL_STATE(" + state + ")";
        }
    }

    static String serviceStateName(int state)
    {
        switch (state)
        {
            case ServiceState.STATE_IN_SERVICE: return "IN_SERVICE";
            case ServiceState.STATE_OUT_OF_SERVICE: return "OUT_OF_SERVICE";
            case ServiceState.STATE_EMERGENCY_ONLY: return "EMERGENCY_ONLY";
            case ServiceState.STATE_POWER_OFF: return "POWER_OFF";
            default: return "SERVICE_STATE(" + state + ")";
        }
    }

    /**
     * Logs one NetworkInfo, line by line; a null info logs that there is none.
     */
    static void logNetworkInfo(NetworkInfo info)
    {
        if (null == info)
        {
            DiagLog.log(2, "NetworkInfo: none");
            return;
        }
        DiagLog.log(2, "NetworkInfo.type: " + info.getTypeName() + " (" + info.getType() + ")");
        DiagLog.log(2, "NetworkInfo.subtype: " + info.getSubtypeName() + " (" + info.getSubtype() + ")");
        DiagLog.log(2, "NetworkInfo.state: " + info.getState() + " / " + info.getDetailedState());
        DiagLog.log(2, "NetworkInfo.available: " + info.isAvailable() + ", connected: " + info.isConnected()
                + ", roaming: " + info.isRoaming() + ", failover: " + info.isFailover());
        DiagLog.log(2, "NetworkInfo.reason: " + info.getReason() + ", extra: " + info.getExtraInfo());
    }
}
