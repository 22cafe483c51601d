package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GDataListener;

/**
 * PlaceItem interface.
 */
public interface PlaceItem extends GPlace, GDataListener
{
    /**
     * Place fields are filled through setters, as when restored through Persistable.
     */
    public String getPlaceId();
	public String getStreet();
	public String getCity();
	public ImageSource getImage();
	
	public void setName(final String name);
	/**
	 * Latitude and longitude are set together.
	 */
	public void setLatLng(double latitude, double longitude);
	public void setStreet(final String street);
	public void setCity(final String city);
	public void setState(final String state);
	public void setDrawable(final GDrawable drawable);	
}
