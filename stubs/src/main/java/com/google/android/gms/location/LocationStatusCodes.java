// Stand-in for Google Play services' com.google.android.gms.location.LocationStatusCodes (not
// served as a jar here).
package com.google.android.gms.location;

public final class LocationStatusCodes
{
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
}
