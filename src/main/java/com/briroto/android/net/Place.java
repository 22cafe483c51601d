/*
 * Holds a named geographic point with optional address lines, phone and image, and writes it to or
 * reads it from a key-value container. Equality looks only at the name and at coordinates
 * truncated to three decimals. Clones drop the image, and an image made from a drawable gets a
 * synthetic identifier built from the location and name.
 */
package com.briroto.android.net;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class Place implements PlaceItem
{
    // Public members that users can read and write directly
    public double latitude;
    public double longitude;
    public String name;
    public String addressLine1;
    public String addressLine2;
    public String phoneNumber;
    public AccountTicket image;

    // Constructors / Creators
    public Place()
    {
        // The default point is 0, 0, and TrackPoint.isValidCoordinate decides whether that counts
        // as a location.
        latitude = 0;
        longitude = 0;
    }

    public Place(double lat, double lng, String name)
    {
        this.latitude = lat;
        this.longitude = lng;
        this.name = name;
    }

    // GPlace overrides
    public boolean hasLocation() { return TrackPoint.isValidCoordinate(latitude, longitude); }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    /**
     * Scales to millionths of a degree and truncates toward zero, so 12.3456789 gives 12345678.
     */
    public int getLatitudeE6() { return (int)(latitude * 1000000); }
    public int getLongitudeE6() { return (int)(longitude * 1000000); }
    public String getName() { return name; }
    /**
     * Always null; the address is exposed only through the two address-line getters.
     */
    public String getAddress() { return null; }

    /**
     * The copy gets every field except the image, which stays unset.
     */
    @Override
    public GPlace clone()
    {
        // Return a copy of this item, without the image
        Place copy = new Place();
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.name = name;
        copy.addressLine1 = addressLine1;
        copy.addressLine2 = addressLine2;
        copy.phoneNumber = phoneNumber;
        return copy;
    }

    // PlaceItem overrides
    public String getAddressLine1() { return addressLine1; }
    public String getAddressLine2() { return addressLine2; }
    public String getPhoneNumber() { return phoneNumber; }
    public ImageSource getImage() { return image; }
    public void setName(String newName) { name = newName; }
    public void setLatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
    public void setAddressLine1(String addrLine1) { this.addressLine1 = addrLine1; }
    public void setAddressLine2(String addrLine2) { this.addressLine2 = addrLine2; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setImageFromDrawable(GDrawable drawable)
    {
        if (null != drawable)
        {
            // The identifier takes the form "sample-place:1.5_2.25_Cafe.jpg"; without a name the
            // underscore and name are left out. A null drawable leaves the current image
            // unchanged.
            StringBuilder builder = new StringBuilder(256);
            builder.append("sample-place:");
            builder.append(latitude);
            builder.append('_');
            builder.append(longitude);
            if (!Helpers.isEmpty(name))
            {
                builder.append('_');
                builder.append(name);
            }
            builder.append(".jpg");
            image = new ImageRequest(builder.toString(), drawable);
        }
    }

    // GCommon overrides
    public boolean isEqual(GCommon o)
    {
        // Check if the target is the same type of object
        Place target = (Place)o;
        // The cast above throws for an argument that is not a Place, so this false result is
        // reached only for null.
        if (null == target)
        {
            return false;
        }

        // Check name and location, ignore other fields
        if (!Helpers.areEqual(name, target.name))
        {
            return false;
        }
        // Coordinates are truncated to thousandths of a degree, so 1.2341 and 1.2349 both give
        // 1234 and compare equal, while 1.2361 gives 1236 and does not.
        int lat0 = ((int)(latitude * 1000));
        int lng0 = ((int)(longitude * 1000));
        int lat1 = ((int)(target.latitude * 1000));
        int lng1 = ((int)(target.longitude * 1000));
        return lat0 == lat1 && lng0 == lng1;
    }

    // GDataListener overrides
    public void writeTo(GValue container, int version)
    {
        // Save all fields
        container.put(Helpers.staticString("lt"), latitude);
        container.put(Helpers.staticString("ln"), longitude);
        // Coordinates are always written, text fields only when non-empty, and the image only as
        // its URL.
        if (!Helpers.isEmpty(name))
        {
            container.put(Helpers.staticString("nm"), name);
        }
        if (!Helpers.isEmpty(addressLine1))
        {
            container.put(Helpers.staticString("al1"), addressLine1);
        }
        if (!Helpers.isEmpty(addressLine2))
        {
            container.put(Helpers.staticString("al2"), addressLine2);
        }
        if (!Helpers.isEmpty(phoneNumber))
        {
            container.put(Helpers.staticString("phn"), phoneNumber);
        }
        if (null != image)
        {
            container.put(Helpers.staticString("imgurl"), image.getUrl());
        }
    }

    public void readFrom(GValue container)
    {
        // Load all fields
        latitude = container.getDouble(Helpers.staticString("lt"));
        longitude = container.getDouble(Helpers.staticString("ln"));
        name = container.getString(Helpers.staticString("nm"));
        addressLine1 = container.getString(Helpers.staticString("al1"));
        addressLine2 = container.getString(Helpers.staticString("al2"));
        phoneNumber = container.getString(Helpers.staticString("phn"));
        String imgUrl = container.getString(Helpers.staticString("imgurl"));
        // The image is rebuilt from the stored URL with no drawable, so a round trip keeps only
        // the URL. When no URL is stored, the current image is left as it is.
        if (!Helpers.isEmpty(imgUrl))
        {
            image = new ImageRequest(imgUrl, null);
        }
    }
}
