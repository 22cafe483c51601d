/*
 * Background job that runs ContactLoader2.loadContacts on a worker thread and posts the result to
 * the loader's scheduler as a ContactsDelivery, so that onContactsLoaded runs wherever that
 * scheduler dispatches work.
 */
package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.core.GScheduler;
import com.briroto.android.net.Contact;

class ContactsLoadTask implements Runnable
{
    private ContactLoader2           loader = null;
    private Context                 context = null;
    private GScheduler             callback = null;
    private GVector<Contact> contacts = null;

    public ContactsLoadTask(ContactLoader2 loader, Context context)
    {
        this.loader = loader;
        this.context = context;
        // Captured once, so delivery uses the scheduler that was in effect when the task was
        // created.
        this.callback = loader.callback;
        this.contacts = new GVector<Contact>();
    }
    
    public void run()
    {
        // Any exception, including one from a null scheduler, ends the task without posting a
        // delivery, so the loader's loadTask stays set.
        try
        {
            contacts = ContactLoader2.loadContacts(context);
            callback.post(new ContactsDelivery(loader,contacts));
        }
        catch (Exception ex)
        {
        }
    }
}
