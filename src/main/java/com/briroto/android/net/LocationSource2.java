package com.briroto.android.net;

import com.briroto.android.api.Capabilities;
import com.briroto.android.core.GValue;

public interface LocationSource2 extends Capabilities
{
    /**
     * start comes before onStart; stop ends use of the source.
     */
    public void start(AppContext context);
    public void stop();
    public void onStart();
    public void onStop();
    public void setActive(boolean active);

    /**
     * The last location is kept as a GValue.
     */
    public void setFlightInfo(GValue location);
    public GValue getLastLocation();
}
