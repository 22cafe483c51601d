package com.briroto.android.hal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;

import com.briroto.android.net.DiagLog;
import com.briroto.android.net.EmailEntry;
import com.briroto.android.net.ImEntry;
import com.briroto.android.net.PersonCopy;
import com.briroto.android.net.PhoneEntry;
import com.briroto.android.net.PersonEntry;

import java.util.Collections;

/** @hide */
class ContactQueryTask implements Runnable
{
    public ContactQueryTask(ContactLoader loader)
    {
        this.loader = loader;
        results = new GVector<PersonEntry>();
    }

    public void run()
    {
        // Query the phone
        queryContacts();

        // Notify the loader we are done
        loader.scheduler.post(new LoadCompleteCallback(loader, results));
    }

    private void queryContacts()
    {
        // Get a handle to the resolver
        final ContentResolver resolver = loader.context.getContentResolver();

        // Perform the query
        Cursor phones = null;
        Cursor emails = null;
        Cursor ims = null;
        try {
            if (!Thread.interrupted()) {
                phones = resolver.query(ContactQueries.PHONE_URI, ContactQueries.PHONE_PROJECTION, null, null, ContactQueries.PHONE_SORT_ORDER);
            }
            if (!Thread.interrupted()) {
                emails = resolver.query(ContactQueries.EMAIL_URI, ContactQueries.EMAIL_PROJECTION, ContactQueries.EMAIL_SELECTION, null, ContactQueries.EMAIL_SORT_ORDER);
            }
            if (!Thread.interrupted()) {
                ims = resolver.query(ContactQueries.IM_URI, ContactQueries.IM_PROJECTION, ContactQueries.IM_SELECTION, null, ContactQueries.IM_SORT_ORDER);
            }

            // Examine the result buffer
            int p_cid = Integer.MAX_VALUE;
            int e_cid = Integer.MAX_VALUE;
            int i_cid = Integer.MAX_VALUE;
            String p_name = null;
            String p_first = null;
            String p_last = null;
            String e_name = null;
            String e_first = null;
            String e_last = null;
            String i_name = null;
            String i_first = null;
            String i_last = null;
            PersonEntry person = null;
            boolean p_ok = (null == phones) ? false : phones.moveToFirst();
            boolean e_ok = (null == emails) ? false : emails.moveToFirst();
            boolean i_ok = (null == ims)    ? false : ims.moveToFirst();
            while ((p_ok || e_ok || i_ok) && !Thread.interrupted()) {
                // Read the next contact
                if (e_ok && (null == e_name)) {
                    e_cid   = emails.getInt(0);
                    e_name  = Helpers.safeString(emails.getString(1));
                    e_first = Helpers.safeString(emails.getString(2));
                    e_last  = Helpers.safeString(emails.getString(3));
                }
                if (p_ok && (null == p_name)) {
                    p_cid   = phones.getInt(0);
                    p_name  = Helpers.safeString(phones.getString(1));
                    p_first = Helpers.safeString(phones.getString(2));
                    p_last  = Helpers.safeString(phones.getString(3));
                }
                if (i_ok && (null == i_name)) {
                    i_cid   = ims.getInt(0);
                    i_name  = Helpers.safeString(ims.getString(1));
                    i_first = Helpers.safeString(ims.getString(2));
                    i_last  = Helpers.safeString(ims.getString(3));
                }

                // Which side should we handle?
                if (p_ok && (p_cid <= e_cid) && (p_cid <= i_cid)) {
                    // Create a new person?
                    if ((null == person) || (person.getId() != p_cid)) {
                        person = new PersonCopy(p_cid, p_first, p_last, p_name, null);
                        results.addElement(person);
                    }

                    // Create the entry
                    final int         p_type  = phones.getInt(4);
                    final String label   = labelFor(PHONE_TYPE, p_type);
                    final String phone   = phones.getString(6);
                    if(false == Helpers.isEmpty(phone)) {
                        person.addItem(new PhoneEntry(label, phone));
                    }

                    // Move to the next entry
                    p_cid   = Integer.MAX_VALUE;
                    p_name  = null;
                    p_ok = phones.moveToNext();
                } else if (e_ok && (e_cid <= p_cid) && (e_cid <= i_cid)) {
                    // Create a new person?
                    if ((null == person) || (person.getId() != e_cid)) {
                        person = new PersonCopy(e_cid, e_first, e_last, e_name, null);
                        results.addElement(person);
                    }

                    // Create the entry
                    final int         type  = emails.getInt(4);
                    final String label = labelFor(EMAIL_TYPE, type);
                    final String email = emails.getString(6);
                    if(false == Helpers.isEmpty(email)) {
                        person.addItem(new EmailEntry(label, email));
                    }

                    // Move to the next entry
                    e_cid   = Integer.MAX_VALUE;
                    e_name  = null;
                    e_ok = emails.moveToNext();
                } else if (i_ok && (i_cid <= p_cid) && (i_cid <= e_cid)) {
                    // Create a new person?
                    if ((null == person) || (person.getId() != i_cid)) {
                        person = new PersonCopy(i_cid, i_first, i_last, i_name, null);
                        results.addElement(person);
                    }

                    // Create the entry
                    final String type = ims.getString(5);
                    final String ueri = ims.getString(6);
                    if(false == Helpers.isEmpty(ueri)) {
                        person.addItem(new ImEntry(type, ueri));
                    }

                    // Move to the next entry
                    i_cid   = Integer.MAX_VALUE;
                    i_name  = null;
                    i_ok = ims.moveToNext();
                }
            }
        }
        catch(Throwable t) {
            DiagLog.logThrowable(t, false);
        }

        // Clean up
        if(null != ims) {
            ims.close(); ims = null;
        }
        if(null != phones) {
            phones.close(); phones = null;
        }
        if(null != emails) {
            emails.close(); emails = null;
        }

        // Sort the contacts
        if(results.length() > 1) {
            Collections.sort(results, new ContactComparator());
        }
    }

    // Label groups understood by labelFor()
    private final int PHONE_TYPE = 0;
    private final int EMAIL_TYPE = 1;

    private String labelFor(int type, int label) {
        String text = null;
        switch(type) {
            default: {
                // Unknown label type
                break;
            }
            case PHONE_TYPE: {
                switch(label) {
                case CommonDataKinds.Phone.TYPE_CUSTOM:           text = "custom";        break;
                case CommonDataKinds.Phone.TYPE_HOME:             text = "home";          break;
                case CommonDataKinds.Phone.TYPE_MOBILE:           text = "mobile";        break;
                case CommonDataKinds.Phone.TYPE_WORK:             text = "work";          break;
                case CommonDataKinds.Phone.TYPE_FAX_WORK:         text = "work fax";      break;
                case CommonDataKinds.Phone.TYPE_FAX_HOME:         text = "home fax";      break;
                case CommonDataKinds.Phone.TYPE_PAGER:            text = "pager";         break;
                case CommonDataKinds.Phone.TYPE_OTHER:            text = "other";         break;
                case CommonDataKinds.Phone.TYPE_CALLBACK:         text = "callback";      break;
                case CommonDataKinds.Phone.TYPE_CAR:              text = "car";           break;
                case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:     text = "company main";  break;
                case CommonDataKinds.Phone.TYPE_ISDN:             text = "ISDN";          break;
                case CommonDataKinds.Phone.TYPE_MAIN:             text = "main";          break;
                case CommonDataKinds.Phone.TYPE_OTHER_FAX:        text = "other fax";     break;
                case CommonDataKinds.Phone.TYPE_RADIO:            text = "radio";         break;
                case CommonDataKinds.Phone.TYPE_TELEX:            text = "telex";         break;
                case CommonDataKinds.Phone.TYPE_TTY_TDD:          text = "TTY/TDD";       break;
                case CommonDataKinds.Phone.TYPE_WORK_MOBILE:      text = "work mobile";   break;
                case CommonDataKinds.Phone.TYPE_WORK_PAGER:       text = "work pager";    break;
                case CommonDataKinds.Phone.TYPE_ASSISTANT:        text = "assistant";     break;
                case CommonDataKinds.Phone.TYPE_MMS:              text = "MMS";           break;
                }
                break;
            }
            case EMAIL_TYPE: {
                switch(label) {
                case CommonDataKinds.Email.TYPE_CUSTOM:             text = "custom";    break;
                case CommonDataKinds.Email.TYPE_HOME:               text = "home";      break;
                case CommonDataKinds.Email.TYPE_WORK:               text = "work";      break;
                case CommonDataKinds.Email.TYPE_OTHER:              text = "other";     break;
                case CommonDataKinds.Email.TYPE_MOBILE:             text = "mobile";    break;
                }
                break;
            }
        }
        return text;
    }

    private GVector<PersonEntry> results;
    private ContactLoader loader;
}
