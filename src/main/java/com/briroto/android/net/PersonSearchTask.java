/*
 * Filters people in the background against a text query and a type bitmask, then hands the matches
 * back to the owning set. A person matches as a whole when the query prefixes the phone, email,
 * name or tag, or when every query word prefixes the phone or email. Otherwise each place entry is
 * tested on its own by its type. execute builds copies of the matched people that hold only their
 * matching entries, and onComplete stores them and fires an event.
 */
package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class PersonSearchTask extends AsyncTask {

    // Constructor
    public PersonSearchTask(AppContext context, TicketSet ticketSet, GVector<PersonEntry> people, String query, int typeMask) {
        _context = context;
        _ticketSet = ticketSet;
        _people = people;
        _query = query;
        _typeMask = typeMask;
        // Reserves room for 100 results up front.
        _results = new GVector<PersonEntry>(100);
    }

    // AsyncTask overrides
    @Override
    public void execute() {
        // Build the result vector
        buildResults();
    }

    /**
     * Reports a fixed count of 100 whatever number of people matched, then fires the event with
     * the set itself as the payload.
     */
    @Override
    public void onComplete() {
        // Fire notification to all of our listeners
        _ticketSet.setResults(_results, 100);
        _ticketSet.dispatchEvent(_context, 65539, 1, _ticketSet);
    }

    @Override
    public boolean isBackground() { return true; }

    // Heap functions which help to build the set of results applicable to this search
    private void buildResults() {
        // Prepare the query
        if (!Helpers.isEmpty(_query)) {
            // The query is trimmed once here, so every derived form below starts from the same
            // text.
            _query = _query.trim();
        }
        String match = null;
        String matchEmail = null;
        String matchPhone = null;
        String matchIm = null;
        GArray<String> parts = null;
        int partCount = 0;
        if (!Helpers.isEmpty(_query)) {
            // match is the trimmed, lower-cased query, and it stays null when the query is empty,
            // which later makes every person a hit.
            match = Person.normalize(_query);
            if (!Helpers.isEmpty(match)) {
                // Splitting on single spaces gives the words for the multi-word test, and
                // partCount stays 0 when match is empty.
                parts = Helpers.split(match, " ");
                partCount = parts.length();
            }
            matchEmail = EmailEntry.normalizeEmail(_query);
            // The phone form removes dashes, dots, spaces and parentheses, so "(12) 34-56" becomes
            // "123456" for prefix matching against normalized entry values.
            matchPhone = _query.replace("-", "").replace(".", "").replace(" ", "").replace("(", "").replace(")", "");
            matchIm = ImEntry.normalizeIm(_query);
        }

        // Scan through all contacts to properly update the 'person' state
        int peopleSize = _people.size();
        for (int i = 0; i < peopleSize; ++i) {
            // Sanity-check that we aren't aborting
            if (aborted) {
                break;
            }

            // Iterate through items of a particular person
            PersonEntry ticket = _people.elementAt(i);
            PersonCopy person = null;

            // Determine if the person overall matches the query
            boolean personHit = false;
            // With no query every person matches, and only the type mask filters entries.
            if (null == match) {
                personHit = true;
            } else {
                String personPhone = ticket.getPhone();
                String personEmail = ticket.getEmail();
                String personName = ticket.getNormalizedName();
                // The tests run in the order phone, email, name, tag, and each later test runs
                // only if no earlier one hit.
                if (!Helpers.isEmpty(personPhone)) {
                    personHit = personPhone.startsWith(match);
                }
                if (!personHit && !Helpers.isEmpty(personEmail)) {
                    personHit = personEmail.startsWith(match);
                }
                if (!personHit && !Helpers.isEmpty(personName)) {
                    personHit = personName.startsWith(match);
                }
                if (!personHit) {
                    String tag = ticket.getTag();
                    if (!Helpers.isEmpty(tag)) {
                        personHit = tag.startsWith(match);
                    }
                }
                // In the multi-word case each word must prefix the phone or the email; for the
                // query "ann smith", both "ann" and "smith" must hit. Only phone and email are
                // tested per word.
                if (!personHit && partCount > 1) {
                    personHit = true;
                    for (int j = 0; j < partCount; ++j) {
                        String part = parts.at(j);
                        boolean partHit = false;
                        if (!Helpers.isEmpty(personPhone)) {
                            partHit = personPhone.startsWith(part);
                        }
                        if (!partHit && !Helpers.isEmpty(personEmail)) {
                            partHit = personEmail.startsWith(part);
                        }
                        if (!partHit) {
                            personHit = false;
                            break;
                        }
                    }
                }
            }

            // Iterate through all items to see where (if anywhere) we match
            GArray<PlaceInfo> items = ticket.getMembers();
            int itemsSize = items.length();
            for (int j = 0; j < itemsSize; ++j) {
                // Sanity-check item matches filter
                PlaceInfo item = items.at(j);
                int type = item.getType();
                // Entries whose type bit is not in the mask are skipped even for matching persons;
                // mask 3, for example, keeps only types 1 and 2.
                if (0 == (_typeMask & type)) {
                    continue;
                }

                // Check if item should be placed into resulting set
                boolean hit = false;
                if (personHit) {
                    hit = true;
                } else {
                    // Types 1 and 2 match when the entry value starts with the phone or email form
                    // of the query, and type 4 when the IM form appears anywhere in it. Any other
                    // type matches only through a whole-person hit.
                    switch (type) {
                        case 1: {
                            String entryValue = item.getNormalizedAddress();
                            if (!Helpers.isEmpty(entryValue)) {
                                hit = entryValue.startsWith(matchPhone);
                            }
                        }
                        break;

                        case 2: {
                            String entryValue = item.getNormalizedAddress();
                            if (!Helpers.isEmpty(entryValue)) {
                                hit = entryValue.startsWith(matchEmail);
                            }
                        }
                        break;

                        case 4: {
                            String entryValue = item.getNormalizedAddress();
                            if (!Helpers.isEmpty(entryValue)) {
                                hit = (-1 != entryValue.indexOf(matchIm));
                            }
                        }
                        break;
                    }
                }
                if (hit) {
                    // Create a copy on first hit
                    if (null == person) {
                        person = PersonCopy.from(ticket);
                        _results.addElement(person);
                    }

                    // Add item to the resulting set
                    person.addItem(item);
                }
            }
        }
    }

    // Heap data
    private AppContext _context;
    private TicketSet _ticketSet;
    private GVector<PersonEntry> _people;
    private String _query;
    private int _typeMask;
    private GVector<PersonEntry> _results;

    // Constants
    public static final int ID = 100;
}
