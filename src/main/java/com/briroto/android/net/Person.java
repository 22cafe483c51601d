package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Base person record; plain and normalized forms of each field are kept side by side so searches
 * can match on the normalized ones.
 */
class Person implements PersonEntry
{
    // Protected constructor prevents object creation
    protected Person()
    {
    }

    // Static functions for determining how to relate back to this object
    public static String normalize(String src) { return (null == src) ? null : DeviceInfo.toLower(src.trim()); }
    public static String scheme() { return Helpers.staticString("person"); }
    public static String avatarUrl(long personId)
    {
        // Return the URL for a given person's avatar
        StringBuilder builder = new StringBuilder(64);
        builder.append(scheme());
        builder.append("://");
        builder.append(personId);
        builder.append("/avatar");
        return builder.toString();
    }
    public static long extractId(ParsedUri uri)
    {
        // Sanity-check URI
        if (null == uri)
        {
            return NO_ID;
        }
        else
        {
            // Sanity-check URI
            GArray<String> segments = uri.getPathSegments();
            if (null == segments || 0 == segments.length())
            {
                return NO_ID;
            }

            // Extract ID from the specified URI
            return Helpers.toLong(segments.at(0));
        }
    }

    // PersonEntry overrides
    @Override
    public long getId()
    {
        return personId;
    }
    @Override
    public String getRawPhone() { return rawPhone; }
    @Override
    public String getPhone() { return phone; }
    @Override
    public String getRawEmail() { return rawEmail; }
    @Override
    public String getEmail() { return email; }
    @Override
    public String getName() { return name; }
    @Override
    public String getNormalizedName() { return normalizedName; }
    @Override
    public String getRawTag() { return rawTag; }
    @Override
    public String getTag() { return tag; }

    @Override
    public GArray<PlaceInfo> getMembers()
    {
        return items;
    }

    @Override
    public ImageSource getOwner()
    {
        return avatar;
    }

    /**
     * Groups override this to sum their members, so a plain person contributes exactly one.
     */
    @Override
    public int getStatus()
    {
        // A single person counts as one
        return 1;
    }

    // Helper functions
    public void addItem(PlaceInfo item)
    {
        // Add raw entry to the list
        items.addElement(item);
    }

    public void sortItems()
    {
        // Sort entries according to specified criteria
        items.sort(new CardComparator());
    }

    public void createAvatar()
    {
        // Attempt to create avatar
        String url = Person.avatarUrl(personId);
        // Marking the image state before it is stored lets the avatar be fetched from its URL.
        AccountTicket src = (AccountTicket) BrirotoFactory.createImage(null);
        src.setUrl(url);
        src.setState(1);
        avatar = src;
    }

    // Heap data
    protected long personId;
    protected String rawPhone;
    protected String phone;
    protected String rawEmail;
    protected String email;
    protected String name;
    protected String normalizedName;
    protected String rawTag;
    protected String tag;
    protected GVector<PlaceInfo> items = new GVector<PlaceInfo>();
    protected ImageSource avatar;

    // Constants
    public static final long NO_ID = -1;
}
