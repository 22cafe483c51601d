package com.briroto.android.net;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GDataListener;

/**
 * LocationFix contract class.
 */
public interface LocationFix extends GLocation, GDataListener
{
    /**
     * Sets timestamp for the record.
     * 
     * @param time Time stamp
     */
    public void setTime(long time);
    
    /**
     * Sets latitude and longitude values together.
     * 
     * @param latitude Latitude value
     * @param longitude Longitude value
     */
    public void setLatLng(double latitude, double longitude);
    
    /**
     * Sets the accuracy value.
     * 
     * @param accuracy Accuracy value
     */
    public void setAccuracy(float accuracy);
    
    /**
     * Sets the speed value.
     * 
     * @param speed Speed value
     */
    public void setSpeed(float speed);
    
    /**
     * Sets the bearing value.
     * 
     * @param bearing bearing value
     */
    public void setBearing(float bearing);
    
    /**
     * Sets the altitude value.
     * 
     * @param altitude altitude value
     */
    public void setAltitude(float altitude);
}
