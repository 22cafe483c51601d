package com.briroto.android.kit.send;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.PlaceInfo;
import com.briroto.android.net.TicketCollection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Indexes the device's contacts by name.
 */
public class ContactIndex implements Notifier {
    /**
     * Needs SendController to be set up already, because initialize creates the contact source
     * from its tracker.
     */
    private ContactIndex() {
        initialize();
    }


    /**
     * Get the singleton instance of ContactIndex.
     * @return singleton instance of ContactIndex.
     */
    public static synchronized  ContactIndex getInstance() {
        if (null == instance) {
            instance = new ContactIndex();
        }
        return instance;
    }

    /**
     * Create an instance of the ContactIndex, if one doesn't exist.
     */
    public static synchronized void ensureInstance() {
        if (null == instance) {
            instance = new ContactIndex();
        }
    }


    private void initialize() {
        contactsByName = new HashMap<String, LinkedList<PersonEntry>>();
        // The index starts empty and stays empty until the load event arrives; findContact returns
        // null until then.
        contactSource = SendController.getInstance(null).getTracker().createCollection(null, 3);
        contactSource.addListener(this);
    }

    /**
     * Event handler for the contact source.
     * On event 65539 with flag 1 set, the loaded contacts are indexed by name.
     * @param from Object from which the event originated.
     * @param evt Event type.
     * @param extra Mask that provides extra information related to the event
     */
    @Override
    public void dispatchEvent(Session from, int evt, int extra, Object obj) {
        // Only event 65539 with bit 1 of extra set triggers indexing.
        if ((65539 == evt) && (0 != (extra & 1))) {
            GArray<PersonEntry> contacts = contactSource.getTickets();
            // The source is dropped after the first load, so the index is built once and later
            // contact changes are not picked up.
            contactSource = null;
            for (PersonEntry contact : contacts) {
                LinkedList<PersonEntry> contactsWithName = contactsByName.get(contact.getName());
                if (contactsWithName == null) {
                    contactsWithName = new LinkedList<PersonEntry>();
                } else if (containsContact(contactsWithName, contact)) {
                    continue;
                }
                contactsWithName.add(contact);
                contactsByName.put(contact.getName(), contactsWithName);
            }
        }
    }

    private boolean containsContact(LinkedList<PersonEntry> contacts, PersonEntry testContact) {
        for (PersonEntry contact : contacts) {
            if (contact.equals(testContact)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first contact with the given name that has a detail with the given address.
     * @return The contact, or null
     */
    public PersonEntry findContact(String testName, String testAddress) {
        LinkedList<PersonEntry> contactsOfSameName = contactsByName.get(testName);
        if (contactsOfSameName != null) {
            for (PersonEntry contact : contactsOfSameName) {
                for(PlaceInfo info : contact.getMembers()) {
                    // Matches the exact name and the exact address string, with case and
                    // formatting both significant; a detail with a null address would throw.
                    if (info.getAddress().equals(testAddress)) {
                        return contact;
                    }
                }
            }
        }
        return null;
    }

    /** The singleton instance of ContactIndex. */
    private static ContactIndex instance = null;
    /**
     * These are static, but initialize reassigns them on each new instance; instance creation is
     * synchronized.
     */
    private static TicketCollection contactSource = null;
    private static Map<String, LinkedList<PersonEntry>> contactsByName = null;
}
