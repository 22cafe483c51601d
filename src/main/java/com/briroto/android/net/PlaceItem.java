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
    public String getAddressLine1();
	public String getAddressLine2();
	public String getPhoneNumber();
	public ImageSource getImage();
	
	public void setName(final String name);
	/**
	 * Latitude and longitude are set together.
	 */
	public void setLatLng(double latitude, double longitude);
	public void setAddressLine1(final String addrLine1);
	public void setAddressLine2(final String addrLine2);
	public void setPhoneNumber(final String phoneNumber);
	public void setImageFromDrawable(final GDrawable drawable);	
}
