/*
 * Collects recipient, duration, destination and message parameters from a URL into protected
 * pending fields, then turns them into a ticket. applyRecipientParam stores each recognized
 * name/value pair, gathering indexed recipient fields into ParsedRecipient records keyed by index.
 * flushPending then converts the pending destination and records into place and invite entries on
 * the shared invite ticket, creating that ticket only when something is added. Because
 * flushPending clears what it consumes, all parameters must be applied before it runs.
 */
package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class UrlParserBase implements GCommon
{
    /**
     * Set here as a count of milliseconds, so dur_secs=30 stores 30000.
     */
    protected int duration;
    protected String message;

    /**
     * Created lazily and stays null until an invite or place needs adding.
     */
    protected TicketInternal invite;

    /**
     * Null until the first rec_type, rec_addr or rec_name pair arrives; it holds at most one
     * record per index.
     */
    protected GVector<ParsedRecipient> recipientRecords;

    protected String destType;
    protected String destAddress;
    protected String destName;

    /**
     * Returns true only when the name, matched ignoring case, is one of the keys handled here, so
     * a false result lets the caller log the pair as unknown.
     */
    protected boolean applyRecipientParam(String name, int index, String value)
    {
        if (name.equalsIgnoreCase("rec_type")) {
            // Pairs sharing an index fill in the same record, so a record's type, address and name
            // can arrive in any order.
            findOrCreateRecipient(index).type = value;
            return true;
        }

        if (name.equalsIgnoreCase("rec_addr")) {
            findOrCreateRecipient(index).address = value;
            return true;
        }

        if (name.equalsIgnoreCase("rec_name")) {
            findOrCreateRecipient(index).name = value;
            return true;
        }

        if (name.equalsIgnoreCase("dur_secs")) {
            duration = (int)(Helpers.parseLong(value) * 1000);
            return true;
        }

        if (name.equalsIgnoreCase("dur_mins")) {
            // For example, dur_mins=5 stores 5 * 60 * 1000 = 300000.
            duration = (int)(Helpers.parseLong(value) * 60 * 1000);
            return true;
        }

        if (name.equalsIgnoreCase("dur_hrs")) {
            // For example, dur_hrs=2 stores 7200000.
            duration = (int)(Helpers.parseLong(value) * 60 * 60 * 1000);
            return true;
        }

        if (name.equalsIgnoreCase("dest_type")) {
            // The destination parts are only stored here and are combined later in flushPending.
            destType = value;
            return true;
        }

        if (name.equalsIgnoreCase("dest_addr")) {
            destAddress = value;
            return true;
        }

        if (name.equalsIgnoreCase("dest_name")) {
            destName = value;
            return true;
        }

        if (name.equalsIgnoreCase("msg_text")) {
            // This shares the message field, so whichever message parameter is applied last wins.
            message = value;
            return true;
        }

        return false;
    }

    /**
     * Call this after all parameters are applied. It adds the pending destination and the
     * recipient records to the ticket, then nulls those pending fields whether or not they
     * produced an entry, so a rejected destination is not retried on a later call.
     */
    protected void flushPending()
    {
        // Add any pending location destination
        if ((destType != null) || (destAddress != null) || (destName != null)) {
            // The type must be empty or geo; any other destination type is logged and dropped.
            if (Helpers.isEmpty(destType) || destType.equalsIgnoreCase("geo")) {
                if (!Helpers.isEmpty(destAddress)) {
                    // Grab any coordinates that are available
                    double lat = Double.NaN;
                    double lon = Double.NaN;
                    // Parentheses are removed so that an address such as (37.5,-122.25) splits
                    // into exactly two pieces. Any other piece count leaves both coordinates NaN.
                    String clean = destAddress.replace("(", "").replace(")", "");
                    GVector<String> pieces = Helpers.split(clean, ",");
                    if (2 == pieces.length()) {
                        lat = Helpers.parseDouble(pieces.elementAt(0));
                        lon = Helpers.parseDouble(pieces.elementAt(1));
                    }

                    // Try to create from what we have
                    PlaceItem destination = (PlaceItem)BrirotoFactory.createPlace(
                        lat,
                        lon,
                        null
                    );
                    // A destination without a usable location is logged and not added to the
                    // ticket.
                    if (destination.hasLocation()) {
                        // Use the coordinates as name if none was given
                        if (null == destName) {
                            // When no name was given, the formatted coordinates joined by a comma
                            // become the name.
                            destName = Helpers.formatDecimal(lat, 5) + ", " + Helpers.formatDecimal(lon, 5);
                        }
                        destination.setName(destName);

                        // Add to ticket
                        if (invite == null) {
                            invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
                        }
                        invite.modify(-1, null, destination);
                    } else {
                        // Log
                        DiagLog.log(4, "[UrlParser] Destination has invalid address: " + destAddress);
                    }
                } else {
                    // Log
                    DiagLog.log(4, "[UrlParser] Destination has no address");
                }
            } else {
                // Log
                DiagLog.log(4, "[UrlParser] Unknown destination type: " + destType);
            }

            // Clear out values
            destType = null;
            destAddress = null;
            destName = null;
        }

        // Add any pending ParsedRecipient
        if (recipientRecords != null) {
            // Sort the recipient records
            recipientRecords.sort(new RecipientIndexComparator());

            // Iterate over each sorted one and process
            int type, len = recipientRecords.length();
            // The records were sorted by index above, so invites are added in index order rather
            // than URL order. For example, rec_type2 appearing before rec_type1 still adds
            // recipient 1 first.
            for (int i = 0; i < len; i++) {
                // Grab record and reset type
                ParsedRecipient record = recipientRecords.elementAt(i);
                // The type stays 0 when the record gives no type, and such a record also skips the
                // address check below.
                type = 0;

                // Validate recipient record type
                if (!Helpers.isEmpty(record.type)) {
                    // Each known type name maps to a fixed code; an unknown name is logged and the
                    // record is skipped.
                    if (record.type.equalsIgnoreCase("email")) {
                        type = 2;
                    } else if (record.type.equalsIgnoreCase("sms")) {
                        type = 3;
                    } else if (record.type.equalsIgnoreCase("twitter")) {
                        type = 4;
                    } else if (record.type.equalsIgnoreCase("facebook")) {
                        type = 5;
                    } else if (record.type.equalsIgnoreCase("evernote")) {
                        type = 10;
                    } else if (record.type.equalsIgnoreCase("share")) {
                        type = 8;
                    } else if (record.type.equalsIgnoreCase("clipboard")) {
                        type = 9;
                    } else if (record.type.equalsIgnoreCase("link")) {
                        type = 6;
                    } else if (record.type.equalsIgnoreCase("group")) {
                        type = 7;
                    } else if (record.type.equalsIgnoreCase("account")) {
                        type = 1;
                    } else {
                        // Log
                        DiagLog.log(4, "[UrlParser] ParsedRecipient has unknown type: " + record.type);

                        // Move on to next
                        continue;
                    }
                }

                // Check if we have no address for the record we processed
                if (((2 == type) ||
                     (3 == type) ||
                     (8 == type) ||
                     (7 == type) ||
                     (1 == type)) &&
                    (Helpers.isEmpty(record.address))) {
                    // Log
                    DiagLog.log(4, "[UrlParser] ParsedRecipient has no address");
                    // Email, sms, share, group and account records without an address are logged
                    // and dropped here.
                    continue;
                }

                // Facebook and Twitter recipients carry no address or name
                if ((5 == type) || (4 == type)) {
                    // Any address or name supplied for a Facebook or Twitter record is discarded
                    // before the invite is made.
                    record.address = null;
                    record.name = null;
                }

                // Add invite to Briroto
                Invite2 invite2 = BrirotoFactory.createInvite(type, record.name, record.address);
                // The ticket is created on the first invite that reaches this point and is reused
                // for the rest.
                if (invite == null) {
                    invite = (TicketInternal)BrirotoFactory.createTicket(0, null, null);
                }
                invite.addInvite(invite2);
            }

            // Finally, clear out the list
            recipientRecords = null;
        }
    }

    /**
     * Returns the record for the index, creating and appending one if it is absent. The linear
     * search keeps one record per index.
     */
    private ParsedRecipient findOrCreateRecipient(int index)
    {
        // Make sure list is allocated
        if (recipientRecords == null) {
            recipientRecords = new GVector<ParsedRecipient>();
        }

        // Look through list
        int len = recipientRecords.length();
        for (int i = 0; i < len; i++) {
            ParsedRecipient record = recipientRecords.elementAt(i);
            if (record.index == index) {
                return record;
            }
        }

        // Add to list and return
        IndexedRecipient record = new IndexedRecipient(index);
        recipientRecords.addElement(record);
        return record;
    }
}
