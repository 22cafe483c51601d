package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Invite group with members, pending invites and a state. Invites sent depend on state: 0 queues
 * them, 4 sends at once, 2 sends only with a matching pending invite.
 */
class Group implements TicketInvite {
    public Group(
        boolean isPublic)
    {
        // Initialize all the needed members
        m_isPublic = isPublic;
        m_id = null;
        m_state = 0;
        m_members = new GVector<Participant>();
        m_refreshPending = false;
        m_sorter = new DefaultGroupMemberComparator();
        m_invites = new GVector<Invite2>();
        m_expiration = 0;
        // Notifier sink keyed "Group" that gets the dispatched group events.
        m_listeners = new CommonSink(Helpers.key("Group"));
    }

    /**
     * Group id.
     * 
     * @return Id
     */
    @Override
    public String getId() {
        return m_id;
    }

    /**
     * Current state of this object.
     * 
     * @return State value
     */
    @Override
    public int getState() {
        return m_state;
    }

    /**
     * Gets the name of this group.
     * 
     * @return Group name
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Gets the ImageSource of this group.
     * 
     * @return Group ImageSource
     */
    @Override
    public ImageSource getImageSource() {
        return m_owner;
    }

    @Override
    public GArray<Participant> getMembers() {
        return listMembers(true);
    }

    @Override
    public GArray<Participant> listMembers(
        boolean sort)
    {
        // If there are any pending refreshes, execute them now
        if (sort) {
            // Sorting happens only when a refresh marked the list dirty; the live vector is
            // returned, not a copy.
            sortMembers();
        }

        // Return reference to members vector
        return m_members;
    }

    @Override
    public GArray<Invite2> getInvites() {
        return m_invites;
    }

    @Override
    public void clearInvites() {
        m_invites.removeAllElements();
    }

    @Override
    public Participant findMember(
        String  address)
    {
        // If address is invalid, do not search
        if (Helpers.isEmpty(address)) {
            return null;
        }

        // Search the members
        int len = m_members.size();
        for (int i = 0; i < len; ++i) {
            // Members are assumed to be MessageSettings; those with no user id are skipped.
            MessageSettings participant = (MessageSettings)m_members.elementAt(i);
            String lastAddress = participant.getMemberId();
            if (Helpers.isEmpty(lastAddress)) {
                continue;
            } else if (address.equals(lastAddress)) {
                return participant;
            }
        }

        return null;
    }

    @Override
    public boolean addInvite(
        Invite2 invite,
        String  message)
    {
        // Ignore a missing invite
        if (null == invite) {
            return false;
        }

        // Reset the invite and attach the message
        TicketEntry entry = (TicketEntry)invite;
        // The invite is reset to state 0 so that setState(4) later finds it unsent and sends it.
        entry.setState(0);
        entry.setMessage(message);

        // Determine what to do next based on group state
        switch (m_state) {
            // In state 0 the invite is only queued; it goes out when the group reaches state 4.
            case 0:
                m_invites.addElement(invite);
                return true;

            case 2:
                if (null != m_session) {
                    m_invites.addElement(invite);
                    // In state 2 the invite is sent at once only when a matching pending invite
                    // exists for this group's name.
                    if (hasInviteForAddress()) {
                        m_session.getInviteManager().sendInvite(Helpers.wrap(this), entry);
                    }
                    return true;
                }
                break;

            case 4:
                if (null != m_session) {
                    m_invites.addElement(invite);
                    m_session.getInviteManager().sendInvite(Helpers.wrap(this), entry);
                    return true;
                }
                break;

            default:
                break;
        }

        // Returns false when the group is detached or in any other state; the invite is then not
        // kept.
        return false;
    }

    @Override
    public void markClosed() {
        // If we're allowed to close, close now
        if ((null != m_session) && (5 != m_state)) {
            // If we're public, go ahead and force close
            InviteManager manager = m_session.getInviteManager();
            if (m_isPublic) {
                m_state = 6;
                manager.removeGroup(Helpers.wrap(this));
            } else {
                m_state = 5;
                manager.queueLeave(Helpers.wrap(this));
            }
        }
    }

    @Override
    public boolean isPublic() {
        return m_isPublic;
    }

    /**
     * Sets which Briroto session this object is used with. Setting this value to null will log
     * the object out.
     * 
     * @param session Session to use
     */
    @Override
    public void setSession(
        AppContext  session)
    {
        // Setup callback. If we're logged out, make sure the reference is cleared out
        m_session = session;
        if (null != m_session) {
            // A fresh ticket listener is made per attach. Detaching clears members, and
            // removeMember unhooks the listener from their tickets first.
            m_listener = new GroupListener(Helpers.wrap(this));
        } else {
            clearMembers();
            m_listener = null;
            // Dropping the task reference lets scheduleRefresh post again after reattaching; a
            // task already posted still runs.
            m_refreshTask = null;
        }
    }

    /**
     * Gets which Briroto session this object is used with.
     * 
     * @return Session to use
     */
    @Override
    public AppContext getSession() {
        return m_session;
    }

    /**
     * Sets the id that Briroto returned for this group.
     * 
     * @param id New id for this group
     */
    @Override
    public void setId(
        String  id)
    {
        m_id = id;
    }

    /**
     * Sets the shareable URL that Briroto returned for this group.
     * 
     * @param url URL as returned by Briroto
     */
    @Override
    public void setShareUrl(
        String  url)
    {
        m_shareUrl = url;
    }

    /**
     * Gets the shareable URL that Briroto returned for this group
     * 
     * @return URL associated with this group
     */
    @Override
    public String getShareUrl() {
        return m_shareUrl;
    }

    /**
     * Sets the state of this group.
     * 
     * @param state New state value
     */
    @Override
    public void setState(
        int state)
    {
        // Is this a change?
        if (state == m_state) {
            return;
        }

        // New state
        m_state = state;

        // If we're attached, notify manager of change
        if (null != m_session) {
            m_session.getInviteManager().checkSynced();
        }

        // If we're active, send the waiting invites
        if (4 == m_state) {
            // Need to be attached to do the next bit
            if (null == m_session) {
                return;
            }

            // Send all invites that have not been sent
            InviteManager manager = m_session.getInviteManager();
            TicketInvite group = Helpers.wrap(this);
            int len = m_invites.length();
            for (int i = 0; i < len; ++i) {
                TicketEntry invite = (TicketEntry)m_invites.at(i);
                // Only invites still in state 0 are sent, so going into state 4 again does not
                // resend them.
                if (0 == invite.getState()) {
                    manager.sendInvite(group, invite);
                }
            }

            // Public groups may need a refresh from the server
            if (m_isPublic && manager.isRetained(group)) {
                m_session.getTicketStatus().scheduleFlush();
            }
        }
    }

    /**
     * Sets the name for this group.
     * 
     * @param name New name for the group
     */
    @Override
    public void setName(
        String  name)
    {
        m_name = name;
    }

    /**
     * Sets the name and ImageSource of this group.
     * 
     * @param name Group name
     * @param owner Group ImageSource
     */
    @Override
    public void setNameAndOwner(String name, ImageSource owner)
    {
        m_name = name;
        m_owner = owner;
    }

    @Override
    public void setExpireTime(
        long expiration)
    {
        m_expiration = expiration;
    }

    @Override
    public long getExpireTime() {
        return m_expiration;
    }

    @Override
    public void addMember(
        MessageSettings    member)
    {
        // Add member
        String address = member.getMemberId();
        m_members.addElement(member);
        
        // If the member has no local group, attach one
        if (null == member.getMember()) {
            // Assumes an attached session. A temporary local group is created, then removed from
            // storage unless the store already had one for this address.
            ContactStore storage = m_session.getContactStore();
            ShareGroup localGroup = storage.createGroup(address, false);
            
            if (null == storage.getMemberById(address)) {
                storage.removeGroup(localGroup);
            }

            // Attach the local group
            member.setSession(localGroup);
        }

        // If we already have a particpant address, set it now
        String participantAddress = member.getTicketCode();
        if (!Helpers.isEmpty(participantAddress)) {
            setMemberAddress(member, participantAddress);
        }

        // Notify listeners of the new member
        dispatchEvent(m_session, 10, 16, member);
    }

    @Override
    public void removeMember(
        MessageSettings    member)
    {   
        // Remove member
        m_members.removeElement(member);

        // Stop listening to the linked ticket
        TicketInternal group = (TicketInternal)member.getTicket();
        if (null != group) {
            group.removeListener(m_listener);
        }

        // Notify listeners of the removal
        if (null != m_session) {
            dispatchEvent(m_session, 10, 32, member);
        }

        // Clear link to group and address
        member.setSession(null);
        member.setTicketCode(null);
        member.updateEntry(null, 0);
    }

    /**
     * Diffs the new members list against the current one and updates the local table.
     * 
     * @param newMembers New members list
     */
    @Override
    public void replaceMembers(
        GVector<MessageSettings>   newMembers)
    {
        // Work on a copy of the current members
        GVector oldMembers = new GVector<>(m_members);
        int newMembersCount = newMembers.size();
        for (int i = 0; i < newMembersCount; ++i) {
            MessageSettings newMember = newMembers.elementAt(i);
            String newMemberId = newMember.getMemberId();
            boolean found = false;
            int oldMembersCount = oldMembers.size();
            for (int j = 0; j < oldMembersCount; ++j) {
                // Is this the one to replace?
                MessageSettings oldMember = (MessageSettings)oldMembers.elementAt(j);
                if (newMemberId.equals(oldMember.getMemberId())) {
                    // Replace member
                    replaceMember(oldMember, newMember);
                    oldMembers.removeElementAt(j);
                    found = true;
                    break;
                }
            }
            
            // If we didn't find the member in the old list, add it
            if (!found) {
                addMember(newMember);
            }
        }
            
        // Remove members not found
        int oldMemberCount = oldMembers.size();
        for (int i = 0; i < oldMemberCount; ++i) {
            removeMember((MessageSettings)oldMembers.elementAt(i));
        }
    }
        
    @Override
    public void replaceMember(
        MessageSettings oldMember,
        MessageSettings newMember)
    {
        // When a new ticket is received, we need to swap out the old one
        // and reattach it to the group
        updateMemberAddress(oldMember, newMember.getTicketCode());
    }
        
    @Override
    public void updateMemberAddress(
        MessageSettings    member,
        String             address)
    {
        // Is there an existing ticket?
        TicketInternal ticket = (TicketInternal)member.getTicket();
        // The ticket is reset only when the address changes: it is set on first arrival, cleared
        // on null, and replaced when it differs.
        if (null == ticket) {
            if (null != address) {
                // Nope, we got one for the first time
                setMemberAddress(member, address);
            }
        } else if (null == address) {
            setMemberAddress(member, null);
        } else if (!address.equals(member.getTicketCode())) {
            setMemberAddress(member, address);
        }
    }

    @Override
    public void clearMembers() {
        // Always removes index 0 because removeMember shrinks the vector.
        while (m_members.size() > 0) {
            removeMember((MessageSettings)m_members.elementAt(0));
        }
    }

    @Override
    public void onTicketsLoaded(
        int count)
    {
    }

    @Override
    public void onTicketsUpdated(
        int count)
    {
    }

    @Override
    public void syncCompleted(
        MessageSettings member)
    {
        // Once the member's ticket is synced, fetch the member's current invite
        if (null != m_session) {
            m_session.getTicketStatus().enqueue(new GroupMemberRequest(m_session, this, member), true);
        }
    }

    private void setMemberAddress(
        MessageSettings        member,
        String                 address)
    {
        // See if we have a semi-persistant ticket already
        TicketInternal ticket = null;
        if (null != address) {
            // If local, do lookup
            if (((ShareGroup)member.getMember()).isActive()) {
                ticket = (TicketInternal)m_session.getHistoryManager().getTicketByName(address);
            } else {
                // Create an internal group specific ticket
                ticket = createAddress(member, address);
                if (null != ticket) {
                    ticket.addListener(m_listener);
                }

                // A paused session is woken so the new ticket gets fetched.
                if (m_session.isPaused()) {
                    m_session.getTicketStatus().scheduleFlush();
                }
            }
        }

        // If a ticket was linked before, notify that it is invalidated
        if (null != member.getTicket()) {
            // Event 1024 tells listeners the old ticket link is no longer valid, before the new
            // one is set.
            dispatchEvent(m_session, 10, 1024, member);
        }

        // Set linked ticket and address together, then schedule a refresh
        member.setTicketCode(address);
        member.updateEntry(ticket, m_session.getTime());
        scheduleRefresh();

        // Now that both are set, notify UI of property change
        dispatchEvent(m_session, 10, 512, member);
    }

    private TicketInternal createAddress(
        MessageSettings    member,
        String             address)
    {
        // Create address specific ticket
        ShareGroup group = (ShareGroup)member.getMember();
        TicketInternal ticket = new Ticket2(true);
        ticket.setSharingActive(false);
        ticket.setPhoneNumber(address);
        // The return value of this call is ignored.
        ticket.hasFlag(2);

        // Add it to group
        group.addTicket(ticket);
        return ticket;
    }

    private void sortMembers() {
        // Only sort when a refresh is pending
        if (!m_refreshPending) {
            return;
        }

        // Clear the pending flag
        m_refreshPending = false;

        // Sort the members using our groups comparator
        m_members.sort(m_sorter);
    }

    protected void refreshMembers() {
        clearRefreshTask();

        // If already refreshed, no need to refresh now
        if (m_refreshPending) {
            return;
        }
        m_refreshPending = true;

        // If for some reason we are detached, ignore until reattached
        if (null == m_session) {
            return;
        }

        // Let owner know we refreshed the list, they can resort if needed
        dispatchEvent(m_session, 10, 64, Helpers.wrap(this));
    }

    protected void scheduleRefresh() {
        // If we are already scheduled or don't have valid params, ignore
        if ((null == m_session) || (null != m_refreshTask) || m_refreshPending) {
            return;
        }

        // Startup new refresh task
        m_refreshTask = new GroupRefreshTask(Helpers.wrap(this));
        m_session.getHandler().post(m_refreshTask);
    }

    private void clearRefreshTask() {
        m_refreshTask = null;
    }

    /**
     * Determines if there is a pending invite addressed to this group's name.
     **/
    private boolean hasInviteForAddress() {
       // Only tickets expiring after now minus the max ticket age are checked.
       int expiry = m_session.getConfig().getMaxTicketLength();
       long first = m_session.getTime() - expiry;

       // Fetch sorted tickets
       GArray tickets = m_session.getHistoryManager().getTickets();
       int count = tickets.length();
       for (int i = 0; i < count; i++) {
           TicketInternal ticket = (TicketInternal)tickets.at(i);

           // Fail fast if we run past the 'soon expired' ones
           if(ticket.getExpireTime() < first) {
               // The ticket list is taken as sorted by expiry, newest first, so the loop can stop
               // at the first older one.
               break;
           }

           // Fetch invites
           GArray invites = ticket.getInvites();
           int invCount = invites.length();
           for (int inv_ix = 0; inv_ix < invCount; inv_ix++) {
               Invite2 invite = (Invite2)invites.at(inv_ix);

               // We are just interested in pending invites for this group
               if((7 == invite.getType()) &&
                  (4 == invite.getState()) &&
                  (invite.getAddress().equals(this.m_name))) {

                       return true;
               }
           }
       }

       return false;
    }

    @Override
    public void writeTo(
        GValue  outTarget,
        int     mask)
    {
        outTarget.put(Helpers.key("pub"), m_isPublic);
        if (!Helpers.isEmpty(m_id)) {
            outTarget.put(Helpers.key("id"), m_id);
        }
        if (!Helpers.isEmpty(m_name)) {
            outTarget.put(Helpers.key("nm"), m_name);
        }
    }

    @Override
    public void readFrom(
        GValue  inSource)
    {
        // "pub" is written on every serialize, even as false, so its stored value sets
        // m_isPublic here.
        m_isPublic = inSource.getBoolean(Helpers.key("pub"));
        m_id = inSource.getString(Helpers.key("id"));
        m_name = inSource.getString(Helpers.key("nm"));
    }

    /**
     * Adds a notifier for this object.
     * 
     * @param notifier Notifier to add
     * 
     * @return true if successful, false if already added
     */
    @Override
    public boolean addListener(Notifier notifier) {
        return m_listeners.addListener(notifier);
    }

    /**
     * Removes a notifier for this object.
     * 
     * @param notifier Notifier to remove
     * 
     * @return true if successful, false if didn't exist
     */
    @Override
    public boolean removeListener(Notifier notifier) {
        return m_listeners.removeListener(notifier);
    }

    /**
     * Gets the list of notifiers for this object.
     * 
     * @return Notifiers
     */
    @Override
    public GArray<Notifier> getListeners() {
        return m_listeners.getListeners();
    }

    /**
     * Sends event notification
     * 
     * @param session Session associated with event
     * @param scope Feature scope
     * @param type Event type
     * @param param Second parameter to listener
     */
    @Override
    public void dispatchEvent(
        Session session,
        int     scope,
        int     type,
        Object  param)
    {
        // Events carry this group as the source through the common sink.
        m_listeners.dispatchEvent(Helpers.wrap(this), session, scope, type, param);
    }

    /**
     * Determines if an object is stored at a given key
     * 
     * @param key Key to check for
     */
    @Override
    public boolean hasValue(
        long    key)
    {
        return m_listeners.hasValue(key);
    }

    /**
     * Sets an arbitrary object at the given key
     * 
     * @param key A unique key to assign the object to
     * @param value An object to store on the key
     */
    @Override
    public void setValue(
        long    key,
        Object  value)
    {
        m_listeners.setValue(key, value);
    }

    /**
     * Gets the object at the given key
     * 
     * @return The object that was set on the key
     */
    @Override
    public Object getValue(
        long    key)
    {
        return m_listeners.getValue(key);
    }

    /**
     * Removes the object at the given key.
     * 
     * @param key A unique key to remove
     */
    @Override
    public void removeValue(
        long    key)
    {
        m_listeners.removeValue(key);
    }

    /**
     * Lists all the exisitng keys that have values associated with them.
     *
     * @return An enumeration of Long keys
     */
    @Override
    public Enumeration<Long> getKeys() {
        return m_listeners.getKeys();
    }

    /**
     * Adds list of listeners to this object
     * 
     * @param toCopy Object whose listeners should be copied
     */
    @Override
    public void copyValuesFrom(
        Listenable  toCopy)
    {
        m_listeners.copyValuesFrom(toCopy);
    }

    private String                          m_id;
    private boolean                         m_isPublic;
    private AppContext                      m_session;
    private String                          m_name;
    private String                          m_shareUrl;
    private int                             m_state;
    private long                            m_expiration;
    private GVector<Participant>            m_members;
    private GVector<Invite2>                m_invites;
    private boolean                         m_refreshPending;
    private GroupRefreshTask                m_refreshTask;
    private CommonSink                      m_listeners;
    private GroupListener                   m_listener;
    private Comparator<Participant>         m_sorter;
    private ImageSource                     m_owner;
}
