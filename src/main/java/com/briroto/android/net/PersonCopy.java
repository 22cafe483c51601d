/*
 * Builds standalone person objects in one of three ways: from a name and avatar, from raw fields
 * that it normalizes itself, or by copying every field of another entry.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;

public class PersonCopy extends Person
{
    public PersonCopy()
    {
    }

    public PersonCopy(String name, ImageSource avatar)
    {
        this.name = name;
        this.avatar = avatar;
    }

    public PersonCopy(long id, String rawPhone, String rawEmail, String name, String rawTag)
    {
        personId = id;
        this.rawPhone = rawPhone;
        // Each normalized field is the raw value trimmed and lower-cased, and a null raw value
        // stays null.
        phone = Person.normalize(this.rawPhone);
        this.rawEmail = rawEmail;
        email = Person.normalize(this.rawEmail);
        this.name = name;
        normalizedName = Person.normalize(this.name);
        this.rawTag = rawTag;
        tag = Person.normalize(this.rawTag);
    }

    /**
     * Copies the values the source returns, including its already normalized fields and avatar,
     * but not its place entries, so the copy starts with an empty item list.
     */
    public static PersonCopy from(PersonEntry ticket)
    {
        PersonCopy person = new PersonCopy();
        person.personId = ticket.getId();
        person.rawPhone = ticket.getRawPhone();
        person.phone = ticket.getPhone();
        person.rawEmail = ticket.getRawEmail();
        person.email = ticket.getEmail();
        person.name = ticket.getName();
        person.normalizedName = ticket.getNormalizedName();
        person.rawTag = ticket.getRawTag();
        person.tag = ticket.getTag();
        person.avatar = ticket.getOwner();
        return person;
    }
}
