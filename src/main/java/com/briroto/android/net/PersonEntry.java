package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Person type.
 */
public interface PersonEntry extends GCommon
{
    /**
     * Returns id value.
     * 
     * @return id value
     */
    public long getId();

    /**
     * Returns the phone number as entered.
     * 
     * @return raw phone
     */
    public String getRawPhone();

    /**
     * Returns the normalized phone number.
     * 
     * @return phone
     */
    public String getPhone();

    /**
     * Returns the e-mail address as entered.
     * 
     * @return raw e-mail
     */
    public String getRawEmail();

    /**
     * Returns the normalized e-mail address.
     * 
     * @return e-mail
     */
    public String getEmail();

    /**
     * Returns user name.
     * 
     * @return user name
     */
    public String getName();

    /**
     * Returns the normalized name.
     * 
     * @return normalized name
     */
    public String getNormalizedName();

    /**
     * Returns the tag as entered.
     * 
     * @return raw tag
     */
    public String getRawTag();

    /**
     * Returns the normalized tag.
     * 
     * @return tag
     */
    public String getTag();

    /**
     * Returns collection of members.
     *
     * @return collection of members
     */
    public GArray<PlaceInfo> getMembers();

    /**
     * Returns owner.
     * 
     * @return owner
     */
    public ImageSource getOwner();

    /**
     * Adds the specified item to this person.
     */
    public void addItem(PlaceInfo target);

    /**
     * Sorts the items.
     */
    public void sortItems();

    /**
     * Creates the avatar image from the person id.
     */
    public void createAvatar();

    /**
     * Returns status value.
     * 
     * @return status value
     */
    public int getStatus();
}
