package com.briroto.android.hal;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * Contact data queries of the contact loader: phone numbers, e-mail addresses and IM handles,
 * each sorted by contact id. Columns: 0 contact id, 1 display name, 2 name given first,
 * 3 name family first, 4 type (IM: protocol), 5 custom label (IM: custom protocol), 6 value.
 */
class ContactQueries
{
    public static Uri PHONE_URI;
    public static String[] PHONE_PROJECTION;
    public static String PHONE_SORT_ORDER;

    public static Uri EMAIL_URI;
    public static String[] EMAIL_PROJECTION;
    public static String EMAIL_SELECTION;
    public static String EMAIL_SORT_ORDER;

    public static Uri IM_URI;
    public static String[] IM_PROJECTION;
    public static String IM_SELECTION;
    public static String IM_SORT_ORDER;

    private static boolean initialized = false;

    public static synchronized void initialize()
    {
        if (initialized) return;
        initialized = true;

        PHONE_URI = Phone.CONTENT_URI;
        PHONE_PROJECTION = new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DISPLAY_NAME_PRIMARY,
            Phone.DISPLAY_NAME_ALTERNATIVE, Phone.TYPE, Phone.LABEL, Phone.NUMBER };
        PHONE_SORT_ORDER = Phone.CONTACT_ID + " ASC";

        EMAIL_URI = Email.CONTENT_URI;
        // Email.DISPLAY_NAME is the address's own name (data4), so the contact's name stands in column 1
        EMAIL_PROJECTION = new String[] { Email.CONTACT_ID, Email.DISPLAY_NAME_PRIMARY, Email.DISPLAY_NAME_PRIMARY,
            Email.DISPLAY_NAME_ALTERNATIVE, Email.TYPE, Email.LABEL, Email.ADDRESS };
        EMAIL_SELECTION = Email.ADDRESS + " IS NOT NULL";
        EMAIL_SORT_ORDER = Email.CONTACT_ID + " ASC";

        IM_URI = Data.CONTENT_URI;
        IM_PROJECTION = new String[] { Im.CONTACT_ID, Im.DISPLAY_NAME, Im.DISPLAY_NAME_PRIMARY,
            Im.DISPLAY_NAME_ALTERNATIVE, Im.PROTOCOL, Im.CUSTOM_PROTOCOL, Im.DATA };
        // The loader passes no selection arguments, so the MIME type constant stands in the text
        IM_SELECTION = Data.MIMETYPE + " = '" + Im.CONTENT_ITEM_TYPE + "' AND " + Im.DATA + " IS NOT NULL";
        IM_SORT_ORDER = Im.CONTACT_ID + " ASC";
    }
}
