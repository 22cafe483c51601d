/*
 * Collects starred contacts from the Android contacts provider as name and address pairs,
 * preferring a phone number and falling back to an email address. start stores the listener and
 * scheduler and at once starts a background load. A ContactsLoadTask runs loadContacts on the
 * WorkerPool and posts a ContactsDelivery to the scheduler; that delivery calls onContactsLoaded,
 * which stores the list, clears the task and notifies the listener. setActive(true) instead loads
 * on the calling thread, and stop cancels any pending load and drops the listener and scheduler.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.briroto.android.core.GScheduler;
import com.briroto.android.net.Contact;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.core.GArray;

import java.util.concurrent.Future;

public class ContactLoader2 implements AccountSource
{
    protected Context                       context;
    protected AccountListener             listener;
    /**
     * Scheduler passed to start; ContactsLoadTask reads it in its constructor, so it must be set
     * before a task is created.
     */
    protected GScheduler                  callback;
    /**
     * Non-null while a background load is pending, and also the guard that stops setActive(false)
     * from starting a second load.
     */
    private ContactsLoadTask            loadTask;
    private Future                      loadFuture;
    /**
     * Latest result; null until a load finishes, and null again after a load whose contacts query
     * gave no cursor.
     */
    private GArray<Contact>  contacts;

    
    public ContactLoader2(Context context)
	{
        this.context = context;
	}
    
    @Override
    public void start(AccountListener listener, GScheduler scheduler) 
    {
        this.listener = listener;
        this.callback = scheduler;
        // Runs after listener and callback are assigned, because the new task captures callback
        // when it is constructed.
        setActive(false);
    }

    @Override
    public void stop() 
    {
        // Only cancel if a load is running.
        if (null != loadTask)
        {
            try
            {
                // cancel(true) interrupts the worker thread if the task is running, and
                // loadContacts polls Thread.interrupted() between queries. Any exception from
                // cancelling is ignored, so the fields are still cleared.
                loadFuture.cancel(true);
            }
            catch (Throwable ex)
            {
            }
            loadTask = null;
            loadFuture = null;
        }

        listener = null;
        callback = null;
    }

    @Override
    public void setActive(boolean flag) 
    {
        // true loads on the caller's thread, blocking on several provider queries per starred
        // contact, and does not notify the listener; false schedules the asynchronous load
        // instead.
        if (flag)
        {
            // Load results into memory.
            contacts = loadContacts(context);
        }
        else
        {
            // If we've already started work, just leave.
            if (null != loadTask) return;

            // Start load operation.
            loadTask = new ContactsLoadTask(this, context);
            // The Future is kept only so that stop can cancel the task.
            loadFuture = WorkerPool.getInstance().submit(loadTask);
        }
    }

    @Override
    public GArray<Contact> getAccounts() 
    {
        return contacts;
    }

    /**
     * Reached through ContactsDelivery once the scheduler runs it. Clearing loadTask lets the next
     * setActive(false) start a fresh load, and after stop the listener is null, so nobody is
     * notified.
     */
    public void onContactsLoaded(GVector<Contact> contacts)
    {
        this.contacts = contacts;
        loadTask = null;
        loadFuture = null;
        if (null != listener) listener.onAccounts(this);
    }

    private static final String DATA_COLUMN = ContactsContract.CommonDataKinds.Email.DATA;

    /**
     * Returns null when the contacts query is skipped or gives no cursor, and otherwise a possibly
     * empty list; contacts with neither a phone number nor an email address are left out. Each
     * contact costs up to two more queries, one for phones and one for emails, and only the first
     * row of each is read.
     */
    static GVector<Contact> loadContacts(Context context)
    {
        GVector<Contact> contact_list = null;


        final ContentResolver cr = context.getContentResolver();

        //
        // Columns to load for each contact.
        //

        final String[] BASE_COLUMNS = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        Cursor contact_cursor = null;       

        //
        // Only load starred contacts.
        //

        if (false == Thread.interrupted())
        {
            // Skipped when the thread was interrupted, which leaves contact_cursor null so the
            // method returns null. Thread.interrupted() also clears the interrupt status, so a
            // later check sees a cancel only if another interrupt arrives.
            contact_cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
                    BASE_COLUMNS, 
                    ContactsContract.Contacts.STARRED+"=?", 
                    new String[]{"1"},
                    null);
        }


        if(null != contact_cursor)
        {
            // The row count is only a capacity hint; rows that end up without an address are not
            // added, so the list can be shorter.
            contact_list = new GVector<Contact>(contact_cursor.getCount()) ;

            if (contact_cursor.moveToFirst() && (false == Thread.interrupted()))
            {
                do
                {
                    // idx walks BASE_COLUMNS in order, so the two reads below rely on _ID and
                    // DISPLAY_NAME staying first and second.
                    int idx = 0;

                    //
                    // Contact ID.
                    //

                    final String contact_id = contact_cursor.getString(
                            contact_cursor.getColumnIndexOrThrow(BASE_COLUMNS[idx++]));

                    //
                    // Display name.
                    //

                    final String display_name = contact_cursor.getString(
                            contact_cursor.getColumnIndexOrThrow(BASE_COLUMNS[idx++]));

                    String eaddr = null;
                    // Passed to createLabeledValue as the label type; both paths below leave it at
                    // 0.
                    int type = 0;

                    //
                    //check for phone numbers
                    //
                    boolean flag = contact_cursor.getInt(
                            contact_cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                            == 1;
                    // The phone table is queried only when HAS_PHONE_NUMBER reads exactly 1.
                    if (flag)
                    {
                        Cursor pcursor = null;


                        final String[] EADDR_COLUMNS = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};

                        if (false == Thread.interrupted())
                        { 
                            //
                            // Load the contact's phone numbers.
                            //

                            pcursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                                    EADDR_COLUMNS, 
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=?", 
                                    new String[]{contact_id},
                                    null);
                        }

                        if (null != pcursor && pcursor.moveToFirst())
                        {
                            // Only the first matching row is taken, so a contact with several
                            // numbers adds one entry.
                            eaddr = pcursor.getString(pcursor.getColumnIndexOrThrow(DATA_COLUMN));
                        }


                        if(null != pcursor)
                        {
                            // Closed whether or not a row was read, so each inner cursor is
                            // released before the next contact.
                            pcursor.close();
                        }
                    }

                    //
                    // Next thing: get email addresses.
                    //
                    if (null == eaddr)
                    {
                        // Reached when the contact has no phone number or the phone query was
                        // skipped or empty; the email lookup then tries to fill eaddr.
                        Cursor ecursor = null;


                        final String[] PHONE_COLUMNS = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};

                        if (false == Thread.interrupted())
                        { 
                            //
                            // Load the contact's email addresses.
                            //

                            ecursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                                    PHONE_COLUMNS, 
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID +"=?", 
                                    new String[]{contact_id},
                                    null);
                        }

                        if (null != ecursor && ecursor.moveToFirst())
                        {
                            eaddr = ecursor.getString(ecursor.getColumnIndexOrThrow(DATA_COLUMN));
                            type = 0;
                        }


                        if(null != ecursor)
                        {
                            ecursor.close();
                        }
                    }

                    //
                    // Create address/name pair.
                    //

                    if (null != eaddr)
                    {
                        // One Contact per starred contact, pairing the display name with the
                        // chosen phone number or email.
                        Contact lv = ObjectFactory.createLabeledValue(display_name, eaddr, type);
                        contact_list.add(lv);
                    }

                }
                while (contact_cursor.moveToNext() && (false == Thread.interrupted()));
            }
        }

        if(null != contact_cursor)
        {
            // Also closed when the loop ends early because of an interrupt.
            contact_cursor.close();
        }

        return contact_list;
    }


}
