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
	public void start(AppContext context);
	public void stop();

	public void replaceAccounts(GVector<Participant2> places);
	public void notifyAccountsChanged(Contact contact);

	/**
	 * Each operation takes two entries: the place and the item involved.
	 */
	public void applyState(ContactEntry2 placeInfo, ContactEntry2 placeItem);
	public void onUnlinked(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void onFailed(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void onRejected(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void onPending(ContactEntry2 placeInfo, ContactEntry2 contact);
	public void onRefreshed(ContactEntry2 placeInfo, ContactEntry2 contact);
}
