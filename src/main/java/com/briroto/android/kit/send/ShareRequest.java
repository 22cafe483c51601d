/*
 * Holds the editable state of an invite being created, modified or resent: recipients,
 * destination, message, duration, send type and the ticket it came from. The constructor copies
 * these values out of an existing ticket, and the UI then edits the public fields. createInvite
 * builds a fresh ticket from them, while updateInvite and modifyTicket apply only the differences
 * to an existing ticket. A duration of -1 means none was chosen and is not sent. Recipients taken
 * from the loaded ticket cannot be removed and are not added again.
 */
package com.briroto.android.kit.send;

import android.graphics.Color;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.R;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.controls.Photo;
import com.briroto.android.net.TicketInternal;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A request to create / modify / post an invite.
 *
 * This class also provides a number of convenience functions such as building recipient lists, etc.
 */
public class ShareRequest
{
    /**
     * Source tags. Whichever one is passed to the constructor is written as the new ticket's note
     * in createInvite.
     */
    public static final String SOURCE_NEW          = "new";
    public static final String SOURCE_FAV          = "fav";
    public static final String SOURCE_HISTORY      = "hst";
    public static final String SOURCE_MAP          = "map";
    public static final String SOURCE_URL          = "url";
    public static final String SOURCE_RE           = "re";
    public static final String SOURCE_INT          = "int";
    public static final String SOURCE_NFC          = "nfc";
    public static final String SOURCE_CAL          = "cal";
    public static final String SOURCE_CTE          = "cte";
    public static final String SOURCE_CTS          = "cts";
    public static final String SOURCE_CTA          = "cta";
    public static final String SOURCE_API          = "api";
    public static final String SOURCE_SHORTCUT     = "shortcut";
    public static final String SOURCE_FAV_VR       = "fav_vr";
    public static final String SOURCE_NEW_VR       = "new_vr";

    /**
     * Leaves every field at its default: no recipients, no destination, no message, duration -1
     * and type New.
     */
    public ShareRequest()
    {
    }

    public ShareRequest(Ticket invite, SendType type, String source)
    {
        this.type = type;
        this.invite = invite;
        this.source = source;
        if (null != invite)
        {
            // Invite to load information from
            boolean isIncoming = (SendType.Incoming != type);
            boolean isModify = (SendType.Modify == type);

            // Load all recipients
            for (Invite2 currentInvite : Helpers.toIterable(invite.getInvites()))
            {
                // Get next recipient
                Recipient to = new Recipient(isIncoming, currentInvite, isModify);

                // Unresolved recipients are skipped unless the type is Incoming or Modify
                if (!isIncoming || isModify || to.isResolved())
                {
                    // Add recipient to this share request
                    this.addInvite(to);
                }
            }

            // Load destination
            GPlace destination = invite.getDestination();
            // A destination without a location is not cached. this.destination then stays null,
            // and later updates treat the ticket as having no new destination.
            if (null != destination && destination.hasLocation())
            {
                // Create cached destination
                this.destination = new PlaceInfo(destination);
            }

            // Load message
            String message = invite.getMessage();
            if (!Helpers.isEmpty(message))
            {
                this.message = message;
            }

            // Load duration (unless modifying)
            if (SendType.Modify != type)
            {
                // Modify skips this block, so duration stays -1 and modifyTicket sends no duration
                // unless one is set later.
                int duration = invite.getDuration();
                if (duration < 0)
                {
                    // When the ticket has no explicit duration, it is derived from the ticket's
                    // time span. For example, a start of 1,000 and an expiry of 3,601,000 give
                    // 3,600,000.
                    duration = (int) (invite.getExpireTime() - invite.getStartTime());
                }
                // Longer spans are capped at MAX_DURATION_MS, which is 14,400,000, so a span of
                // 18,000,000 becomes 14,400,000. A value that is still negative, such as an expiry
                // before the start, leaves duration at -1.
                if (duration > MAX_DURATION_MS)
                {
                    duration = MAX_DURATION_MS;
                }
                if (duration >= 0)
                {
                    this.duration = duration;
                }
            }
        }
    }

    public void addInvite(Recipient to)
    {
        // Duplicates are not checked here; findInvite can tell whether a matching recipient is
        // already present.
        invites.add(to);
    }

    public boolean removeInvite(Recipient to)
    {
        // Recipients loaded from the original ticket cannot be removed. For them the call returns
        // false and the list is unchanged, while a successful remove notifies the list's
        // observers.
        if (null != invites && !to.getFromInvite())
        {
            return invites.remove(to);
        }
        return false;
    }

    public Recipient findInvite(Recipient to)
    {
        // Returns the first entry for which the given recipient's matchesRecipient reports true,
        // or null if none does.
        for (Recipient current : invites)
        {
            if (to.matchesRecipient(current))
            {
                // This recipient matches a recipient already in the invites list
                return current;
            }
        }
        return null;
    }

    public Recipient findInviteByType(int type)
    {
        for (Recipient rec : invites)
        {
            // Returns the first recipient of the given type, in list order, or null if none has
            // it.
            if (rec.getType() == type)
            {
                return rec;
            }
        }
        return null;
    }

    public void loadAvatar(Photo photo)
    {
        boolean set = false;
        for (Recipient to : Helpers.safeIterable(invites))
        {
            // The assignment records whether this recipient filled the photo, and the loop stops
            // at the first one that did, in list order.
            if (set = to.loadPhoto(photo, false))
            {
                // Found one, done
                break;
            }
        }
        if (!set)
        {
            // Display placeholder image instead
            photo.setImage(R.drawable.briroto_avatar_placeholder);
        }
    }

    public HtmlTextBuilder buildRecipientsText()
    {
        // Build a list of all recipients
        HtmlTextBuilder htb = new HtmlTextBuilder();

        Iterator<Recipient> iter = Helpers.safeIterable(invites).iterator();
        while (iter.hasNext())
        {
            // Separate each entry by comma and a single space
            Recipient to = iter.next();
            if (htb.length() > 0)
            {
                htb.appendEscaped(", ");
            }

            // Recipients of type 7 are wrapped in a colour span; all others use the default
            // colour. Every label is escaped, and a ", " separator goes before every entry except
            // the first.
            boolean highlight = 7 == to.getType();
            if (highlight)
            {
                int red = 104;
                int green = 169;
                int blue = 234;
                htb.appendColor(Color.rgb(red, green, blue));
            }
            htb.appendEscaped(to.getLabel(true));
            if (highlight)
            {
                htb.endColor();
            }
        }
        return htb;
    }

    public Ticket getInvite()
    {
        return invite;
    }

    public Ticket createInvite()
    {
        // A cached destination without a valid location gives null from toGPlace, so the ticket is
        // created without a destination.
        GPlace destination = (null != this.destination) ? this.destination.toGPlace() : null;

        // Create new invite
        TicketInternal ticket = (TicketInternal) BrirotoFactory.createTicket(duration, message, destination);
        // The note is set only when there is a source.
        if (!Helpers.isEmpty(source))
        {
            ticket.setNote(source);
        }
        if (null != invite)
        {
            // The name of the loaded ticket carries over to the new ticket.
            ticket.setName(((TicketInternal) invite).getName());
        }

        // Update invites
        for (Recipient to : Helpers.safeIterable(invites))
        {
            Invite2 invite = to.createInvite();
            // Recipients that produce no invite are skipped.
            if (null != invite)
            {
                ticket.addInvite(invite);
            }
        }
        return ticket;
    }

    public boolean updateInvite(TicketInternal ticket)
    {
        if (null != ticket)
        {
            // State is reset before anything is added or set, so this update starts from a fresh
            // state.
            ticket.resetState();

            // Update invites
            for (Recipient to : Helpers.safeIterable(invites))
            {
                // Only add recipients that were not taken from the loaded invite
                if (!to.getFromInvite() && null != to.createInvite())
                {
                    ticket.addInvite(to.createInvite());
                }
            }

            // Update duration
            if (-1 != duration)
            {
                ticket.setDuration(duration);
            }

            // Update message
            boolean clear_message = false;
            // Only a message that differs is touched. An empty new message marks the field for
            // clearing, and a non-empty one replaces it.
            if (!Helpers.safeEquals(message, ticket.getMessage()))
            {
                if (Helpers.isEmpty(message)) {
                    clear_message = true;
                } else {
                    ticket.setMessage(message);
                }
            }

            // Update destination
            boolean clear_destination = false;
            boolean existing_destination = (null != ticket.getDestination());
            boolean new_destination = (null != this.destination && this.destination.hasLocation());
            // There are four cases. An existing destination with no new one is cleared, and a new
            // one with none existing is set. When both exist, the new one is set only if the name,
            // latitude or longitude differs. When neither exists, nothing happens.
            if (existing_destination && !new_destination) {
                clear_destination = true;
            } else if (!existing_destination && new_destination) {
                ticket.setDestination(this.destination.toGPlace());
            } else if (existing_destination && new_destination &&
                            (!Helpers.safeEquals(ticket.getDestination().getName(), this.destination.getName()) ||
                             ticket.getDestination().getLatitude() != this.destination.latitude ||
                             ticket.getDestination().getLongitude() != this.destination.longitude)) {
                ticket.setDestination(this.destination.toGPlace());
            }

            // Clearing runs after all the setters, as one call covering both fields.
            if (clear_message || clear_destination)
            {
                ticket.clearFields(clear_message, clear_destination);
            }

            // Returns true for any non-null ticket, whether or not anything differed.
            return true;
        }
        return false;
    }

    public boolean modifyTicket(Ticket ticket)
    {
        if (null != ticket)
        {
            // Records whether any recipient was added, because the modify request is sent only
            // when something changed.
            boolean some_change = false;

            // Update invites
            for (Recipient to : Helpers.safeIterable(invites))
            {
                // Only add recipients that were not taken from the loaded invite
                if (!to.getFromInvite() && null != to.createInvite())
                {
                    ticket.addInvite(to.createInvite());
                    some_change = true;
                }
            }

            // Update message
            String add_message = null;
            boolean clear_message = false;
            // Differences are collected rather than written directly, so modify receives null for
            // a message or destination that stays the same.
            if (!Helpers.safeEquals(message, ticket.getMessage()))
            {
                if (Helpers.isEmpty(message))
                {
                    clear_message = true;
                }
                else
                {
                    add_message = message;
                }
            }

            // Update destination
            GPlace add_destination = null;
            boolean clear_destination = false;
            boolean existing_destination = (null != ticket.getDestination());
            boolean new_destination = (null != this.destination && this.destination.hasLocation());
            if (existing_destination && !new_destination) {
                clear_destination = true;
            } else if (!existing_destination && new_destination) {
                add_destination = this.destination.toGPlace();
            } else if (existing_destination && new_destination &&
                    (!Helpers.safeEquals(ticket.getDestination().getName(), this.destination.getName()) ||
                            ticket.getDestination().getLatitude() != this.destination.latitude ||
                            ticket.getDestination().getLongitude() != this.destination.longitude)) {
                add_destination = this.destination.toGPlace();
            }

            // The modify request is skipped when nothing differs. For example, with duration -1,
            // the same message and destination, and no new recipients, modify is not called. A
            // cleared message or destination on its own does not trigger it and is handled by
            // clearFields below.
            if (some_change || -1 != duration || null != add_destination || null != add_message)
            {
                // Create modify request
                ticket.modify(duration, add_message, add_destination);
            }

            if (clear_message || clear_destination)
            {
                ticket.clearFields(clear_message, clear_destination);
            }

            // Handled
            return true;
        }
        // A null ticket is reported as not handled.
        return false;
    }

    /** Maximum duration. */
    public static final int MAX_DURATION_MS = 4 * 60 * 60 * 1000; // 4 hours

    /** List of recipients. */
    public ObservableList<Recipient> invites = new ObservableList<>(new LinkedList<Recipient>());

    /** Cached destination. */
    public PlaceInfo destination = null;

    /** Cached message. */
    public String message = null;

    /** Cached duration. */
    public int duration = -1;

    /** Type fo send operation. */
    public SendType type = SendType.New;

    /** Cached invite object (last invite used to create the current invite) */
    public Ticket invite = null;

    /** Source of share */
    public String source = null;
}
