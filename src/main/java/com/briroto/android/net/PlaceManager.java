package com.briroto.android.net;

import com.briroto.android.api.Participant2;
import com.briroto.android.api.AccountStore;
import com.briroto.android.api.Contact;
import com.briroto.android.hal.GVector;

/**
 * PlaceManager class.
 */
public interface PlaceManager extends AccountStore
{
	/**
	 * The context must be set before places are changed.
	 */
	public void setContext(AppContext context);
	public void stop();

	public void setPlaces(GVector<Participant2> places);
	public void addContact(Contact contact);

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
