package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * One timed, named record with optional extras; time and elapsed are separate values.
 */
public interface Sample extends GCommon
{
    /**
     * Time of the sample
     *
     * @return sample time
     */
    public long getTime();

    /**
     * Elapsed time of the sample
     *
     * @return elapsed time
     */
    public long getElapsed();

    /**
     * Name of the sample
     *
     * @return name of event
     */
    public String getName();

    /**
     * Extras for the sample
     *
     * @return extra information for sample
     */
    public GValue getExtras();
}
