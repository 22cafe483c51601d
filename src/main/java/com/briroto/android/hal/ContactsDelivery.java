/*
 * Carries a finished contact list back to its ContactLoader2: ContactsLoadTask posts an instance
 * to the loader's scheduler, and run hands the list to onContactsLoaded.
 */
package com.briroto.android.hal;

import com.briroto.android.net.Contact;

class ContactsDelivery implements Runnable
{
    private ContactLoader2       loader = null;
    
    private GVector<Contact> contacts = null;

    public ContactsDelivery (ContactLoader2 loader, GVector<Contact> contacts)
    {
        this.loader = loader;
        this.contacts = contacts;
    }

    @Override
    public void run()
    {
        loader.onContactsLoaded(contacts);
    }
}
