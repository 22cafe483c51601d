package com.briroto.android.net;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

/**
 * Orders contact tickets. Key 2 orders by lookup key. Key 1 orders by first name, then last name,
 * then display name. Any other key orders by last name, then first name, then display name.
 */
public class ContactComparator implements ContactOrder
{
    /**
     *  Creates a comparison object given a compare key.
     */
    public ContactComparator(int key)
    {
        mKey = key;
    }

    /**
     *  Compares two specific contact tickets.
     */
    public int compareEntries(PersonEntry obj1, PersonEntry obj2)
    {
        String str1;
        String str2;
        int comp;

        // Key 2 compares lookup keys only, other keys compare the name fields. Contact loaders
        // fill a person's raw phone/e-mail/tag slots with first name, last name and lookup key.
        if (mKey == 2)
        {
            // A null lookup key is turned into a safe string before the localized compare.
            str1 = Helpers.safeString(obj1.getRawTag());
            str2 = Helpers.safeString(obj2.getRawTag());
            comp = DeviceInfo.compareLocalized(str1, str2);
        }
        else
        {
            // Grab the string to compare to.
            str1 = ((1 == mKey) ? obj1.getRawPhone() : obj1.getRawEmail());
            // Falls back to the other name field and then to the display name.
            if (null == str1)
            {
                str1 = ((1 == mKey) ? obj1.getRawEmail() : obj1.getRawPhone());
                if (null == str1)
                {
                    str1 = obj1.getName();
                }
            }
            str2 = ((1 == mKey) ? obj2.getRawPhone() : obj2.getRawEmail());
            if (null == str2)
            {
                str2 = ((1 == mKey) ? obj2.getRawEmail() : obj2.getRawPhone());
                if (null == str2)
                {
                    str2 = obj2.getName();
                }
            }
            if ((null != str1) && (null != str2))
            {
                comp = DeviceInfo.compareLocalized(str1, str2);
            }
            else
            {
                // Tickets that have a name sort before tickets with none, and two tickets with no
                // name compare equal.
                comp = (null != str1) ? -1 : ((null != str2) ? 1 : 0);
            }
        }
        return comp;
    }

    /**
     *  Compares two specific objects.
     */
    public int compare(PersonEntry obj1, PersonEntry obj2)
    {
        return compareEntries(obj1, obj2);
    }

    // Comparison key.
    private int mKey;
}
