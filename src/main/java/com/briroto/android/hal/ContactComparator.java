package com.briroto.android.hal;

import com.briroto.android.net.PersonCopy;
import com.briroto.android.net.PersonEntry;

import java.util.Comparator;

/** @hide */
class ContactComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        return(compareContacts((PersonEntry)obj1, (PersonEntry)obj2));
    }

    public int compareContacts(PersonEntry ticket1, PersonEntry ticket2)
    {
        String n1 = Helpers.safeString(ticket1.getName());
        String n2 = Helpers.safeString(ticket2.getName());
        int result = n1.compareTo(n2);
        if(result == 0) {
            result = typeRank(ticket1.getClass()) - typeRank(ticket2.getClass());
        }
        return(result);
    }

    int typeRank(Class<? extends PersonEntry> x)
    {
        if(PersonCopy.class == x) return 0;
        return 2;
    }    
}
