// Stand-in for Google Play services' com.google.android.gms.location.Geofence (not served as a jar
// here): a circular region with a request id, made by Geofence.Builder.
package com.google.android.gms.location;

public interface Geofence
{
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    public String getRequestId();

    public static final class Builder
    {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration = NEVER_EXPIRE;
        private int transitions;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) { this.expiration = millis; return this; }

        public Builder setTransitionTypes(int transitions) { this.transitions = transitions; return this; }

        public Geofence build()
        {
            if (null == requestId) throw new IllegalArgumentException("Request ID not set.");
            if (0 == transitions) throw new IllegalArgumentException("Transitions types not set.");
            if (radius <= 0) throw new IllegalArgumentException("Geofence region not set.");
            final String id = requestId;
            return new Geofence() {
                public String getRequestId() { return id; }
                @Override public String toString()
                {
                    return "Geofence[" + id + " " + latitude + "," + longitude + " r=" + radius
                            + " t=" + transitions + " exp=" + expiration + "]";
                }
            };
        }
    }
}
