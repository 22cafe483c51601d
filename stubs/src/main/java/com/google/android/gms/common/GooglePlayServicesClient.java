// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (not
// served as a jar here): the client contract and its callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
    public void connect();
    public void disconnect();
    public boolean isConnected();

    public interface ConnectionCallbacks
    {
        public void onConnected(Bundle connectionHint);
        public void onDisconnected();
    }

    public interface OnConnectionFailedListener
    {
        public void onConnectionFailed(ConnectionResult result);
    }
}
