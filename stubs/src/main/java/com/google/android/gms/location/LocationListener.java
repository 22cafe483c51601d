// Stand-in for Google Play services' com.google.android.gms.location.LocationListener (not served
// as a jar here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
    public void onLocationChanged(Location location);
}
