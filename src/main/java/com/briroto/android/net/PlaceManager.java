package com.briroto.android.net;

import com.briroto.android.api.ContactEntry;
import com.briroto.android.api.ContactEntryManager;
import com.briroto.android.api.ContactInfo;
import com.briroto.android.hal.GVector;

/**
 * PlaceManager class.
 */
public interface PlaceManager extends ContactEntryManager
{
	/**
	 * The context must be set before places are changed.
	 */
	public void setContext(AppContext context);
	public void stop();

	public void setPlaces(GVector<ContactEntry> places);
	public void addContact(ContactInfo contact);

	/**
	 * Each operation takes two entries: the place and the item involved.
	 */
	public void replacePlace(ContactEntry2 placeInfo, ContactEntry2 placeItem);
	public void updatePlace(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void removePlace(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void mergePlace(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void movePlace(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void swapPlace(ContactEntry2 placeInfo, ContactEntry2 contact);
}
