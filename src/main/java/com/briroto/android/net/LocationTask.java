package com.briroto.android.net;

import com.briroto.android.core.GLocation;

/**
 * Carries one fix and its usability flag to the dispatcher thread and calls deliverLocation again
 * there.
 */
class LocationTask implements Runnable
{
    public LocationTask(LocationManager2 owner, GLocation location, boolean update)
    {
        // Assign input data
        this.owner = owner;
        this.location = location;
        this.update = update;
    }

    public void run()
    {
        // Invoke deliverLocation
        owner.deliverLocation(this.location, this.update);
    }

    private LocationManager2 owner;
    private GLocation location;
    private boolean update;
}
