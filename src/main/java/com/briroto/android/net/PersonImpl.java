/*
 * Holds one person's profile (ID, nickname, avatar, last location) and the tickets bound to it,
 * keeping those tickets sorted so the latest and the first paused one are cached. Adding, removing
 * or rebinding tickets leads to resortTickets, which reorders with DefaultTicketComparator, fires
 * change events and carries the route over when the first ticket changes. Edits through
 * setNickname and setAvatar need an active person, a bound session and a synced place store.
 * writeTo and readFrom use the same short keys, and listener and value storage is delegated to a
 * single CommonSink.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Member;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

class PersonImpl implements ShareGroup {
    /**
     * Set by setSelf; edits and the own-location check need true, while stopWatching and
     * matchesEvent act only when it is false.
     */
    private boolean                  active        = false;
    /**
     * Backs both isMuted and isHidden.
     */
    private boolean                  muted         = false;
    private String                   personId      = null;
    private String                   nickname      = null;
    /**
     * Returned by isReadOnly; setNickname clears it, and mergeFrom copies the other group's value.
     */
    private boolean                  nameVisible   = true;
    private AccountTicket            shareInfo     = new ImageRequest();
    private GVector<Ticket>          tickets       = new GVector<Ticket>();
    private GLocation                location      = null;

    private AppContext session;
    /**
     * State-16 tickets first, then latest start first; used only by resortTickets.
     */
    private Comparator<Ticket> ticketOrder = new DefaultTicketComparator();
    /**
     * Element 0 after the last sort; null when there are no tickets.
     */
    private TicketInternal firstTicket = null;
    /**
     * First ticket in sorted order whose isPaused is true, rebuilt on every resort.
     */
    private TicketInternal activeTicket = null;

    /**
     * Nesting counter: clearTickets raises it, clearLocations lowers it, and the contact store is
     * updated only when it returns to zero.
     */
    private int holdDepth;
    private CommonSink listeners;

    public String getId() {
        return personId;
    }

    public boolean isActive() {
        return active;
    }

    public String getNickname() {
        return nickname;
    }

    public ImageSource getAvatar() {
        return shareInfo;
    }

    public GLocation getLocation() {
        return location;
    }

    public Ticket getLatestTicket() {
        return firstTicket;
    }

    public Ticket getActiveTicket() {
        return activeTicket;
    }

    /**
     * Returns the live vector, so callers see later sorts, additions and removals.
     */
    public GArray<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Strips the ID, then scans for a ticket whose subtitle equals it, skipping empty subtitles; a
     * null stripped ID returns null without scanning.
     */
    public Ticket getTicket(final String id) {
        String strippedId = IdUtil.stripId(id);
        if (null == strippedId) {
            return null;
        }

        int count = tickets.size();
        for (int i = 0; i < count; ++i) {
            Ticket ticket = tickets.elementAt(i);
            String tmp = ticket.getSubtitle();
            if (Helpers.isEmpty(tmp)) {
                continue;
            }

            if (strippedId.equals(tmp)) {
                return ticket;
            }
        }

        return null;
    }

    public boolean setNickname(final String nickname) {
        if (!active || null == session || !session.getPlaceStore().isSynced()) {
            return false;
        }

        // Empty or unchanged names are rejected, so setting the current nickname again returns
        // false and fires no event.
        if (Helpers.isEmpty(nickname) || Helpers.safeEquals(this.nickname, nickname)) {
            return false;
        }

        // Kept so renameGroup receives both the old and the new name.
        String old = getNickname();
        // Truncate to the configured maximum length
        setGroupName(Helpers.substring(nickname, 0, session.getConfig().getMaxNameLength()));

        // Publish update
        ShareGroup group = Helpers.wrapThis(this);
        // Event 1 on subsystem 3 is the same flag mergeFrom sends when it copies a nickname.
        dispatchEvent(session, 3, 1, group);

        // A name set here makes isReadOnly return false afterwards.
        this.nameVisible = false;

        // Save and notify the contact store
        ContactStore store = session.getContactStore();
        store.save();
        store.renameGroup(group, old, Helpers.literal("set"));

        return true;
    }

    /**
     * Same guard as setNickname; the drawable must be a BitmapDrawable2 or the cast throws.
     */
    public boolean setAvatar(final GDrawable drawable) {
        if (!active || null == session || !session.getPlaceStore().isSynced()) {
            return false;

        } else if (null == drawable) {
            return false;

        } else {
            BitmapDrawable2 dwb = (BitmapDrawable2)drawable;
            dwb.setBounds(true, 3, 320, 320);
            dwb.setSize(0, 80);

            // The result is whatever the share controller returns for the prepared drawable.
            return session.getShareController().requestUrl(dwb);
        }
    }

    public boolean setIcon(final String nickname, final GDrawable drawable) {
        if (null == nickname && null == drawable) {
            return false;
        }

        // Posted stays true only if each supplied change succeeds, and both are attempted.
        // Example: a rejected nickname and an accepted avatar return false, but the avatar is
        // still requested.
        boolean posted = true;
        if (null != nickname) {
            posted = setNickname(nickname) ? posted : false;
        }
        if (null != drawable) {
            posted = setAvatar(drawable) ? posted : false;
        }
        return posted;
    }

    public boolean usesOwnLocation() {
        if (!active || null == session) {
            return false;
        }

        return session.getLocationManager().isLocationActive();
    }

    /**
     * Only a non-active person with a session and an active ticket is deleted from the contact
     * store.
     */
    public boolean stopWatching() {
        if (active || session == null) {
            return false;
        }

        if (null == activeTicket) {
            return false;
        }

        ContactStore store = session.getContactStore();
        store.deleteGroup(Helpers.wrapThis(this));
        return true;
    }

    public void setSelf(final boolean active) {
        this.active = active;
    }

    public void setMuted(final boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isHidden() {
        return muted;
    }

    public boolean hasTicket(final String id) {
        return null != getTicket(id);
    }

    public void setGroupId(final String groupId) {
        this.personId = groupId;
    }

    public void setContext(final AppContext session) {
        // The cached tickets are cleared first, so the removals below never trigger a resort, and
        // this.session still holds the old session, so each removal unlinks from its contact
        // store.
        if (null == session) {
            shareInfo.isLoaded();
            firstTicket = null;
            activeTicket = null;
            while (tickets.size() > 0) {
                removeTicket((TicketInternal)tickets.elementAt(0));
            }
        } else {
            // Existing tickets are rebound to the new session before this.session changes.
            final ShareGroup group = Helpers.wrapThis(this);
            final int ticketCount = tickets.length();
            for (int pos = 0; pos < ticketCount; ++pos) {
                final TicketInternal ticket = (TicketInternal)tickets.elementAt(pos);
                ticket.bindTo(session, group);
            }
        }

        this.session = session;

        // The resort must follow the assignment because resortTickets returns at once while
        // session is null.
        if (null != this.session) {
            resortTickets();
        }
    }

    public AppContext getBriroto() {
        return session;
    }

    public void setGroupName(final String groupName) {
        this.nickname = groupName;
    }

    public void setPinned(final boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

    public boolean isReadOnly() {
        return this.nameVisible;
    }

    /**
     * An inactive or unbound person counts as pending.
     */
    public boolean isPending() {
        if (!active || null == session) {
            return true;
        }

        return session.getShareController().isBusy();
    }

    /**
     * The ticket is bound even without a session; contact store linking and sorting wait until
     * setContext supplies one.
     */
    public void addTicket(final TicketInternal ticket) {
        tickets.addElement(ticket);
        ticket.bindTo(session, Helpers.wrapThis(this));
        if (session != null) {
            session.getContactStore().linkTicket((Member)Helpers.wrapThis(this), ticket);
        }
        dispatchEvent(session, 3, 4, ticket);
        resortTickets();
    }

    public void removeTicket(final TicketInternal ticket) {
        ticket.bindTo(null, null);
        tickets.removeElement(ticket);
        if (session != null) {
            session.getContactStore().unlinkTicket(ticket);
        }
        dispatchEvent(session, 3, 8, ticket);
        // Removing any other ticket leaves the cached first and active tickets valid, so no resort
        // is needed.
        if ((ticket == firstTicket) || (ticket == activeTicket)) {
            resortTickets();
        }
    }

    public void addLocationItem(final GLocation item) {
        location = item;
    }

    public void clearTickets() {
        ++holdDepth;
    }

    public void clearLocations() {
        --holdDepth;
        // Example: clearTickets twice then clearLocations twice updates the group once, on the
        // second clearLocations.
        if (0 == holdDepth && session != null) {
            session.getContactStore().updateGroup(Helpers.wrapThis(this));
        }
    }

    /**
     * Only a nonempty nickname sets a flag and fires the group event; a new avatar URL fires the
     * avatar's own event through the session argument, and a new location is copied silently.
     */
    public void mergeFrom(final ShareGroup shareGroup, final AppContext session) {
        int flags = 0;

        // Copy basic attributes first
        String nick = shareGroup.getNickname();
        if (!Helpers.isEmpty(nick)) {
            this.nickname = nick;
            this.nameVisible = shareGroup.isReadOnly();
            flags |= 1;
        }

        // Did their share info URL change?
        final AccountTicket otherShareInfo = (AccountTicket)shareGroup.getAvatar();
        String newURL = otherShareInfo.getUrl();
        if (!Helpers.isEmpty(newURL)) {
            String oldURL = this.shareInfo.getUrl();
            // The URL and tag are taken when none was held or the URL differs, and the avatar's
            // state is reset to 0.
            if (Helpers.isEmpty(oldURL) || !oldURL.equals(newURL)) {
                // It changed or is now valid, store it
                this.shareInfo.setUrl(newURL);
                this.shareInfo.setTag(otherShareInfo.getTag());
                this.shareInfo.setState(0);
                this.shareInfo.dispatchEvent(session, 7, 1, this.shareInfo);
            }
        }

        final GLocation tmpLoc = shareGroup.getLocation();
        if (null != tmpLoc) {
            this.location = tmpLoc;
        }

        // If there was a change, dispatch event up our chain
        if (0 != flags && this.session != null) {
            dispatchEvent(this.session, 3, flags, Helpers.wrapThis(this));
            this.session.getTicketStatus().addFlags(32768);
        }
    }

    public boolean matchesEvent(final long when, final String type, final GValue data) {
        // Logs the event to the contact store only for a non-active person with a session, and
        // reports whether it was logged.
        if (!active && session != null) {
            session.getContactStore().logEvent(personId, when, type, data);
            return true;
        }
        return false;
    }

    public void onReset()
    {
        resortTickets();
    }

    public void onTicketUpdated(final Ticket ticket, final Invite2 invite)
    {
    }

    public void onTicketRemoved(Ticket ticket, Invite2 invite)
    {
    }

    private void resortTickets() {
        if (null == session) {
            return;
        }

        TicketInternal oldFirst = firstTicket;
        // After sorting, element 0 is the state-16 ticket with the latest start, or the latest
        // overall if none has that state.
        tickets.sort(ticketOrder);
        TicketInternal newfirst = tickets.size() > 0 ? (TicketInternal) tickets.elementAt(0) : null;

        // Event 64 fires only when a previous first ticket existed, so the first assignment after
        // binding does not send it.
        if (newfirst != oldFirst && oldFirst != null) {
            // Fire event letting the user know the new one
            dispatchEvent(session, 3, 64, Helpers.wrapThis(this));
        }

        firstTicket = newfirst;
        // Reset before the scan so it ends up null when no ticket is paused.
        activeTicket = null;

        for (int i = 0, size = tickets.size(); i < size; ++i) {
            TicketInternal ticket = (TicketInternal) tickets.elementAt(i);
            if (ticket.isPaused()) {
                activeTicket = ticket;
                break;
            }
        }

        ContactStore store = session.getContactStore();
        store.clearState();

        // Did our first ticket change?
        if (firstTicket != oldFirst) {
            // When one ticket replaces another as first, the old route is copied onto the new one
            // with the current time and the configured expiry period, so the track continues on
            // the new ticket.
            if (oldFirst != null && firstTicket != null) {
                // Move the old first ticket's trail to the new one
                LocationTicket destinationTicket = (LocationTicket)firstTicket.getRoute();
                LocationTicket originTicket = (LocationTicket)oldFirst.getRoute();
                long now = session.getTime();
                long expires = session.getConfig().getExpiryPeriod();
                destinationTicket.setRouteWithTime(originTicket, now);
                destinationTicket.setSyncState(now, false, expires);

                if (1 == store.getMode()) {
                    CommonSink.removeAllListeners(oldFirst);
                }
            }

            // Unlike event 64, this fires for any change of first ticket, including to or from
            // null.
            dispatchEvent(session, 3, 2, Helpers.wrapThis(this));

            // Fire off global notification as well
            session.dispatchEvent(session, 1, 32768, null);
        }
    }

    /**
     * Keys here must match readFrom. Flags bit 1 adds a tickets array containing only paused
     * tickets; flags is also passed on to the location and ticket writers.
     */
    public void writeTo(final GValue group, final int flags) {
        if (!Helpers.isEmpty(personId)) {
            group.put(Helpers.literal("ow"), personId);
        }
        if (!Helpers.isEmpty(nickname)) {
            group.put(Helpers.literal("nn"), nickname);
        }
        // Always written, unlike the other fields; readFrom reads the stored boolean back.
        group.put(Helpers.literal("nns"), nameVisible);
        String url = shareInfo.getUrl();
        if (!Helpers.isEmpty(url)) {
            group.put(Helpers.literal("au"), url);
            String tag = shareInfo.getTag();
            if(!Helpers.isEmpty(tag)) {
                group.put(Helpers.literal("ausha"), tag);
            }
        }
        if (null != location) {
            GValue item = new DataNode(2);
            ((LocationFix)location).writeTo(item, flags);
            group.putValue(Helpers.literal("loc"), item);
        }

        if (0 != (flags & 1)) {
            final int ticketCount = tickets.size();
            GValue item = new DataNode(1);
            for (int ticketPos = 0; ticketPos < ticketCount; ++ticketPos) {
                final TicketInternal ticket = (TicketInternal)tickets.elementAt(ticketPos);
                if (ticket.isPaused()) {
                    GValue child = new DataNode(2);
                    ticket.writeTo(child, flags);
                    item.append(child);
                }
            }
            group.putValue(Helpers.literal("tickets"), item);
        }
    }

    public void readFrom(final GValue data)
    {
        // Read in data from document
        String tmp = data.getString(Helpers.literal("ow"));
        if (!Helpers.isEmpty(tmp)) {
            this.setGroupId(tmp);
        }

        // Nickname, URL and tag are overwritten even when their keys are absent, whereas the ID is
        // kept if the key is missing.
        this.nickname = data.getString(Helpers.literal("nn"));
        // hasKey reads the stored boolean, so a saved false stays false; a missing key gives false.
        this.nameVisible = data.hasKey(Helpers.literal("nns"));
        this.shareInfo.setUrl(data.getString(Helpers.literal("au")));
        this.shareInfo.setTag(data.getString(Helpers.literal("ausha")));
        GValue child = data.getObject(Helpers.literal("loc"));
        if (null != child) {
            LocationFix locFix = new TrackPoint();
            locFix.readFrom(child);
            this.location = locFix;
        }

        GValue array = data.getObject(Helpers.literal("tickets"));
        if (null != array) {
            final int ticketCount = array.size();
            for (int ticketPos = 0; ticketPos < ticketCount; ++ticketPos) {
                child = array.getObjectAt(ticketPos);
                // Each ticket goes through addTicket, so it is bound and an add event fires;
                // sorting happens only if a session is already set.
                final TicketInternal ticket = new Ticket2(true);
                ticket.readFrom(child);
                this.addTicket(ticket);
            }
        }

        // Give the stored location to the first ticket if its track is empty
        if ((null != location) && (tickets.size() > 0)) {
            // Without a bound session this is the first ticket read, not the first in sorted
            // order.
            final LocationTicket tkt = (LocationTicket)tickets.elementAt(0).getRoute();
            if (0 == tkt.length()) {
                tkt.addLocation(location);
            }
        }
    }

    public boolean addListener(final Notifier listener)
    {
        return listeners.addListener(listener);
    }

    public boolean removeListener(final Notifier listener)
    {
        return listeners.removeListener(listener);
    }

    public GArray<Notifier> getListeners()
    {
        return listeners.getListeners();
    }

    /**
     * Every event goes out through the CommonSink with the wrapped person as its source.
     */
    public void dispatchEvent(final Session origin, final int subsystem, final int event, final Object data)
    {
        listeners.dispatchEvent(Helpers.wrapThis(this), origin, subsystem, event, data);
    }

    public boolean hasValue(final long id)
    {
        return listeners.hasValue(id);
    }

    public void setValue(final long id, final Object value)
    {
        listeners.setValue(id, value);
    }

    public Object getValue(final long id)
    {
        return listeners.getValue(id);
    }

    public void removeValue(final long id)
    {
        listeners.removeValue(id);
    }

    public Enumeration<Long> getKeys()
    {
        return listeners.getKeys();
    }

    public void copyValuesFrom(Listenable other)
    {
        this.listeners.copyValuesFrom(other);
    }

    public PersonImpl()
    {
        // Listener and value methods delegate to this sink, which is assigned only here.
        listeners = new CommonSink(Helpers.literal("User"));

        holdDepth = 0;
    }
}
