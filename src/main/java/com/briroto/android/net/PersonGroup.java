/*
 * Merges several person entries into one. All identity fields come from the first entry, the
 * status sums the status of each added entry, and the avatar is the first non-null one seen. Place
 * entries are collected without duplicates by type and normalized address. Adding a single item
 * directly and creating an avatar do nothing here, so addPerson is the only way the group's
 * entries change.
 */
package com.briroto.android.net;

import com.briroto.android.hal.GVector;

class PersonGroup extends Person
{
    // Constructors
    public PersonGroup(PersonEntry person)
    {
        _first = person;
        _status = 0;
        addPerson(person);
    }

    public PersonGroup(PersonEntry firstItem, PersonEntry secondItem)
    {
        _first = firstItem;
        _status = 0;
        addPerson(firstItem);
        addPerson(secondItem);
    }

    // PersonEntry overrides (overrides from Person)
    @Override
    public int getStatus()
    {
        // A group built from two plain persons, each counting 1, reports 2.
        return _status;
    }

    // PersonEntry overrides (delegates from Person)
    @Override
    public long getId() { return _first.getId(); }
    @Override
    public String getRawPhone() { return _first.getRawPhone(); }
    @Override
    public String getPhone() { return _first.getPhone(); }
    @Override
    public String getRawEmail() { return _first.getRawEmail(); }
    @Override
    public String getEmail() { return _first.getEmail(); }
    @Override
    public String getName() { return _first.getName(); }
    @Override
    public String getNormalizedName() { return _first.getNormalizedName(); }
    @Override
    public String getRawTag() { return _first.getRawTag(); }
    @Override
    public String getTag() { return _first.getTag(); }

    // Helper functions
    public void addPerson(PersonEntry person)
    {
        // Update status
        _status += person.getStatus();

        // If we don't have an avatar yet, pick one up
        if (null == avatar && null != person.getOwner())
        {
            avatar = person.getOwner();
        }

        // Add entries from the specified person into the set
        items.ensureCapacity(items.length() + person.getMembers().length());
        // When the group has no entries yet, the incoming entries are appended in their source
        // order, and the duplicate scan and the sort are skipped.
        if (items.length() > 0)
        {
            boolean needSort = false;
            int personItemCount = person.getMembers().length();
            for (int i = 0; i < personItemCount; ++i)
            {
                PlaceInfo item = person.getMembers().at(i);
                boolean found = false;
                // The count is read again for each incoming item, so entries added earlier in this
                // loop are checked too, and a duplicate within the same source is added only once.
                int myItemCount = items.length();
                for (int j = 0; j < myItemCount; ++j)
                {
                    PlaceInfo myItem = items.at(j);
                    // Entries match only when both type and normalized address are equal, so the
                    // same address under another type is kept as a separate entry.
                    if (item.getType() == myItem.getType() && item.getNormalizedAddress().equals(myItem.getNormalizedAddress()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    items.addElement(item);
                    needSort = true;
                }
            }
            if (needSort)
            {
                // The sort runs once, after all additions and only if something was added,
                // ordering by type rank and then by address.
                sortItems();
            }
        }
        else
        {
            int personItemCount = person.getMembers().length();
            for (int i = 0; i < personItemCount; ++i)
            {
                PlaceInfo item = person.getMembers().at(i);
                items.addElement(item);
            }
        }

        // Add item to full list
        tickets.addElement(person);
    }

    // Person overrides that do nothing for a group
    @Override
    public void addItem(PlaceInfo item)
    {
    }

    @Override
    public void createAvatar()
    {
    }

    // Heap data
    private GVector<PersonEntry> tickets = new GVector<PersonEntry>();

    // Heap data
    private PersonEntry _first;  // First element warrants special treatment
    private int _status;
}
