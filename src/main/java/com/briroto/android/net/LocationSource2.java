package com.briroto.android.net;

import com.briroto.android.api.Channel;
import com.briroto.android.core.DataObject;

public interface LocationSource2 extends Channel
{
    /**
     * setContext comes before onStart; stop ends use of the source.
     */
    public void setContext(AppContext context);
    public void stop();
    public void onStart();
    public void onStop();
    public void setActive(boolean active);

    /**
     * The last location is kept as a DataObject.
     */
    public void setLastLocation(DataObject location);
    public DataObject getLastLocation();
}
