package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;

/**
 * One timed, named record with a value; it also carries the id of its parent record.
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
     * Id of the parent record of the sample (0 for none)
     *
     * @return parent id
     */
    public long getPid();

    /**
     * Name of the sample
     *
     * @return name of event
     */
    public String getName();

    /**
     * Value of the sample
     *
     * @return value of the sample
     */
    public GValue getValue();
}
