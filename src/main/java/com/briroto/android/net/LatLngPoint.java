/*
 * Holds a latitude and longitude pair, set to NaN when no coordinates are given, with equality and
 * hashing done at microdegree precision.
 */
package com.briroto.android.net;

import com.briroto.android.core.GLatLng;

class LatLngPoint implements GLatLng {
    public double latitude;
    public double longitude;

    public LatLngPoint() {
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    public LatLngPoint(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public boolean hasLocation() {
        return TrackPoint.isValidCoordinate(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLatitudeE6() {
        // Scales by one million and truncates toward zero, e.g. 51.5000017 gives 51500001.
        return (int)(latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int)(longitude * 1E6);
    }

    @Override
    public boolean equals(Object object) {
        // Points are equal when they agree to six decimal places; any other type is not equal.
        if (!(object instanceof LatLngPoint)) {
            return false;
        }
        // Comparison uses the truncated E6 values, so 1.0000001 and 1.0000009 both become 1000000
        // and compare equal.
        LatLngPoint p2 = (LatLngPoint)object;

        // trivial de-dupe
        if (p2.getLatitudeE6() == this.getLatitudeE6() &&
            p2.getLongitudeE6() == this.getLongitudeE6()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same E6 ints as equals, so points that are equal always hash alike.
        HashBuilder hash = new HashBuilder();
        hash.append(getLatitudeE6());
        hash.append(getLongitudeE6());
        return hash.getHash();
    }
}
