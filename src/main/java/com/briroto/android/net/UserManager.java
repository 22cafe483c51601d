package com.briroto.android.net;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Route;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks users by id and by ticket code, keeps an ordered tracked list with self at index 0, and
 * persists self plus tracked users to a storage unit.
 */
class UserManager implements ContactStore
{
    public UserManager()
    {
        m_userById = new Hashtable<String, GCommon>();
        m_userList = new GVector<Member>();
        m_usersById = new Hashtable<String, Member>();
        m_ticketOwners = new Hashtable<String, Member>();
        m_ticketsById = new Hashtable<String, Ticket>();
        m_trackedUsers = new GVector<Member>();
        m_trackingSet = new RefCounter<Member>();
        m_sortEnabled = false;
        m_userComparator = new UserStartTimeComparator();
        m_dirty = false;
        m_saveUsers = true;
        // Sync mode is only stored and returned here; nothing in this class reads it.
        m_syncMode = 1;
        m_storage = new StorageUnit();
        // Stays true until load() finishes, so persist() writes nothing while restoreState is
        // still rebuilding the lists.
        m_loading = true;
    }

    /**
     * Sorting is deferred: clearState only marks the list dirty, and the sort happens here on the
     * next read.
     */
    public GArray<Member> getMembers()
    {
        // flush the sort
        flushSort();

        // return user list
        return m_userList;
    }

    public Member getSelf()
    {
        return m_selfUser;
    }

    public Route getRoute()
    {
        return m_trackingState;
    }

    public void setSorted(boolean enable)
    {
        // update flag, clear state
        m_sortEnabled = enable;
        // Marks the list dirty so the next getMembers() re-sorts, or stops sorting, under the new
        // flag.
        clearState();
    }

    public boolean hasActiveUsers()
    {
        return hasActiveTicket(m_trackedUsers.elements());
    }

    public GArray<Member> getAllMembers()
    {
        return m_trackedUsers;
    }

    public void setSaveUsers(boolean saveUsers)
    {
        // update flag
        m_saveUsers = saveUsers;

        // if we are disabling saves, do an immediate save
        if (!m_saveUsers)
        {
            // Disabling saves writes once now, while the flag is false, so the saved state drops
            // the tracked-user list.
            save();
        }
    }

    public void setSyncMode(int mode)
    {
        m_syncMode = mode;
    }

    public int getMode()
    {
        return m_syncMode;
    }

    public void startAllTracking()
    {
        // for each user in the tracking list, except self
        int len = m_trackedUsers.size();
        // Starts at 1 because index 0 of the tracked list is always the self user, added first by
        // restoreState.
        for (int ii=1; ii<len; ++ii)
        {
            // start tracking
            startTracking(m_trackedUsers.elementAt(ii));
        }
    }

    public void setTrackingEnabled(boolean enable)
    {
        // If we are enabling, reset the tracking set
        if (enable)
        {
            // Enabling drops every reference count, so earlier startTracking calls no longer count
            // toward stopping.
            m_trackingSet.clear();
        }
        // If disabling, stop tracking for each user
        else
        {
            int len = m_trackedUsers.size();
            for (int ii=1; ii<len; ++ii)
            {
                // stop tracking
                stopTracking(m_trackedUsers.elementAt(ii));
            }
        }
    }

    /**
     * Returns -1 for untracked or active users; otherwise returns the new reference count, and
     * only the first reference starts polling.
     */
    public int startTracking(Member user)
    {
        // make sure the user is in the tracked list and is not active
        if (!m_trackedUsers.contains(user) || user.isActive())
        {
            return -1;
        }

        // explicit tracking
        DiagLog.log(1, "[User.startTracking] User: " + Helpers.safeString(user.getId()));

        // add user to the tracking set
        int count = m_trackingSet.increment(user);
        if ((1 == count) && (null != m_context))
        {
            // start the poll timer
            m_context.getTicketStatus().onTick(5000);
        }

        // done
        return count;
    }

    /**
     * Decrements even if the user was never started; what RefCounter does below zero is up to
     * RefCounter.
     */
    public int stopTracking(Member user)
    {
        // explicit tracking
        DiagLog.log(1, "[User.stopTracking] User: " + Helpers.safeString(user.getId()));

        // remove user from the tracking set
        return m_trackingSet.decrement(user);
    }

    public int getTrackingIndex(Member user)
    {
        // return the tracking count of the given user
        return m_trackingSet.getCount(user);
    }

    public Enumeration<Member> getTrackingUsers()
    {
        // return the set of all users being tracked
        return m_trackingSet.keys();
    }

    public boolean hasActiveTracking()
    {
        return hasActiveTicket(m_trackingSet.keys());
    }

    //! Utility method that returns true if any user in the given enumeration has an active ticket that is not completed
    private boolean hasActiveTicket(Enumeration<Member> users)
    {
        // loop through users
        while (users.hasMoreElements())
        {
            // if we have an active ticket, return true
            Ticket ticket = ((ShareGroup)users.nextElement()).getActiveTicket();
            if ((null != ticket) && !ticket.isCompleted())
            {
                return true;
            }
        }

        // none of the users have an active ticket
        return false;
    }

    public Member getMemberById(String userId)
    {
        // check for empty input
        if (Helpers.isEmpty(userId))
        {
            return null;
        }

        // return user registered against the given id
        return m_usersById.get(userId);
    }

    /**
     * The key is a composite id; a null ticket id from it yields null rather than a lookup.
     */
    public Member findMemberByCode(String id)
    {
        // extract the ticket id from the composite key
        String ticketId = IdUtil.extractTicketId(id);
        if (null == ticketId)
        {
            return null;
        }

        // return user registered against the given ticket
        return findUserByTicketId(ticketId);
    }

    public Ticket getTicket(String id)
    {
        // extract the ticket id from the composite key
        String ticketId = IdUtil.extractTicketId(id);
        if (null == ticketId)
        {
            return null;
        }

        // return the ticket registered against the given id
        return findTicketByKey(ticketId);
    }

    public boolean isLoaded()
    {
        return !m_loading;
    }

    public boolean isSorted()
    {
        return m_sortEnabled;
    }

    public void setMuted(boolean muted)
    {
        for (int ii=0; ii<m_userList.size(); ++ii)
        {
            ((ShareGroup)m_userList.elementAt(ii)).setMuted(muted);
        }
    }

    /**
     * Drops the users past the given count from the end of the list; self, registered first,
     * stays.
     */
    public void setMaxSize(int maxsize)
    {
        while (m_userList.size() > Math.max(1, maxsize))
        {
            updateGroup((ShareGroup)m_userList.elementAt(m_userList.size() - 1));
        }
    }

    public int getSize()
    {
        return m_userList.size();
    }

    public int indexOf(Member member)
    {
        flushSort();
        return m_userList.indexOf(member);
    }

    public int lastIndexOf(Member member)
    {
        flushSort();
        return m_userList.lastIndexOf(member);
    }

    public int countOf(Member member)
    {
        int count = 0;
        for (int ii=0; ii<m_userList.size(); ++ii)
        {
            if (m_userList.elementAt(ii) == member) ++count;
        }
        return count;
    }

    public Enumeration<Member> elements()
    {
        flushSort();
        return m_userList.elements();
    }

    public Member getMemberByName(String name)
    {
        for (int ii=0; ii<m_userList.size(); ++ii)
        {
            Member user = m_userList.elementAt(ii);
            if (Helpers.safeEquals(name, user.getNickname())) return user;
        }
        return null;
    }

    /**
     * Order matters: self must be created and registered before the placeholder ticket is added,
     * and load must run last so persist() stays suppressed until everything is in place.
     */
    public void restoreState(AppContext context, GValue state)
    {
        m_context = context;

        // open the storage unit
        m_storage.open(m_context, null, Helpers.literal("users_v2"));

        // create our user entry
        m_selfUser = new PersonImpl();
        m_selfUser.setSelf(true);

        // if state was provided
        String name = null;
        if (null != state)
        {
            // apply the saved user name
            name = state.getString(Helpers.literal("un"));
            // Needs m_context and m_selfUser already set, since setNameFilter reads the config and
            // re-keys self.
            setNameFilter(name, false);
        }

        // register self and add it to the tracked users
        removeGroup(m_selfUser);
        // Self is the first entry in the tracked list, which is why loops over it start at index
        // 1.
        mergeGroup(m_selfUser);

        // add the tracking ticket to the user
        m_placeholderTicket = new Ticket2(true);
        m_trackingState = (LocationTicket)m_placeholderTicket.getRoute();
        m_selfUser.addTicket(m_placeholderTicket);

        // create a listener to deal with events from the tracking state
        m_listener = new TrackingListener(m_trackingState);
        m_context.addListener(m_listener);

        // load the saved state
        load(name);
    }

    /**
     * Persist must run before clear(), because clear() nulls m_selfUser, which persist reads.
     */
    public void stop()
    {
        // kill the tracking state listener
        m_context.removeListener(m_listener);
        m_listener = null;

        // save data
        persist();

        // kill the storage unit
        m_storage.stop();

        // delete all users
        clear();

        // kill context
        m_context = null;
    }

    public void setActive(boolean active)
    {
        // loop through users
        Enumeration<Member> enumeration = m_userList.elements();
        while (enumeration.hasMoreElements())
        {
            // skip active users
            Member user = enumeration.nextElement();
            // Only inactive users have their tickets toggled; active users are left as they are.
            if (!user.isActive())
            {
                // loop through tickets and update active flag
                GArray<Ticket> tickets = user.getTickets();
                for (int ii=0; ii<tickets.length(); ++ii)
                {
                    ((TicketInternal)tickets.at(ii)).setActive(active);
                }
            }
        }

        // if we are deactivating, save data now
        if (!active)
        {
            save();
        }
    }

    /**
     * A no-op before restoreState has set a context; persist itself also skips while loading or
     * when self has no id.
     */
    public void save()
    {
        // if we haven't been started yet, bail
        if (null == m_context)
        {
            return;
        }

        // save to storage location
        persist();
    }

    /**
     * Builds the same file name that the storage unit opens as "users_v2" in restoreState.
     */
    public static void deleteUserFile(FileStore store, String id)
    {
        // generate the name of the file to delete
        String name = StorageUnit.buildFileName(id, Helpers.literal("users_v2"));

        // delete the file
        store.deleteFile(name);
    }

    /**
     * Returns the invite's ticket when it was newly applied, or null for bad input, an active
     * group, empty ids, or a ticket the user already has.
     */
    public Ticket getTicketFor(Invite invite)
    {
        // check for null input
        if (null == invite)
        {
            return null;
        }

        // unpack invite
        ShareGroup group = (ShareGroup)invite.getMember();
        TicketInternal ticketRef = (TicketInternal)invite.getTicket();
        if ((null == group) || (null == ticketRef))
        {
            return null;
        }

        // early check for basic validity
        String id = group.getId();
        String ticketId = ticketRef.getSubtitle();
        // Active groups are rejected here, so invites are applied only to inactive users.
        if (group.isActive() || Helpers.isEmpty(id) || Helpers.isEmpty(ticketId))
        {
            return null;
        }

        // default some state
        boolean addTicket = true;
        boolean ticketAvailable = false;

        // is the user already present?
        ShareGroup user = (ShareGroup)getMemberById(id);
        if (null == user)
        {
            // register the invite's user
            removeGroup(group);
            user = group;

            // only add the ticket if the user doesn't have it yet
            addTicket = (null == user.getTicket(ticketId));
        }
        else
        {
            // check if the ticket is already present
            Ticket existingTicket = user.getTicket(ticketId);
            if (null != existingTicket)
            {
                // the ticket is already available
                return null;
            }

            // determine if there is an active ticket already present
            ticketAvailable = ((null != user.getActiveTicket()) ? true : false);
        }

        // add the ticket if needed
        if (addTicket)
        {
            user.addTicket(ticketRef);
        }

        // without an active ticket, add the user to the tracked users
        if (!ticketAvailable)
        {
            mergeGroup(user);
        }
        else
        {
            // just save
            persist();
        }

        // send update about invite
        ticketRef.dispatchEvent(m_context, 4, 4, ticketRef);

        // done
        return ticketRef;
    }

    /**
     * Requires m_context to be set, because the config is read unconditionally.
     */
    public void setNameFilter(String name, boolean save)
    {
        // set id and re-enter user
        m_selfUser.setGroupId(name);
        attachUser(m_selfUser);

        // key off id again
        m_usersById.put(name, m_selfUser);

        // fetch the self user if configured
        if (m_context.getConfig().shouldFetchSelf())
        {
            closeGroup(m_selfUser);
        }

        // if requested, save immediately
        if (save)
        {
            persist();
        }
    }

    public void sendTicketUpdate(GLocation newLoc, boolean primary, boolean active)
    {
        // add location to location history
        m_selfUser.addLocationItem(newLoc);

        // default event data
        int event = 1024;
        if (active)
        {
            event |= 0x8000;
        }

        // should we push the location into the tracking state?
        if (primary)
        {
            long curTime = m_context.getTime();
            long expireTime = m_context.getConfig().getExpiryPeriod();

            // update tracking state
            m_trackingState.hasLocationAt(newLoc, curTime);
            m_trackingState.setSyncState(curTime, false, expireTime);

            if (active)
            {
                // send state event for the placeholder ticket
                m_placeholderTicket.dispatchEvent(m_context, 4, 128, m_placeholderTicket);
            }

            // apply the location to the active visible tickets
            GArray<Ticket> visibleTickets = m_context.getPlaceStore().getTickets();
            int count = visibleTickets.length();
            for (int ii=0; ii<count; ++ii)
            {
                // get cur ticket
                TicketInternal ticket = (TicketInternal)visibleTickets.at(ii);
                if (!ticket.isActive() || !ticket.isVisible())
                {
                    // Stops at the first ticket that is inactive or invisible rather than skipping
                    // it, so the order of the ticket store matters.
                    break;
                }

                // apply location to ticket
                LocationTicket locationTicket = (LocationTicket)ticket.getRoute();
                locationTicket.hasLocationAt(newLoc, curTime);
                locationTicket.setSyncState(curTime, false, expireTime);

                if (active)
                {
                    // send state event for the ticket
                    ticket.dispatchEvent(m_context, 4, 128, ticket);
                }
            }
        }

        // now notify client code of loc update
        m_context.dispatchEvent(m_context, 1, event, null);
    }

    /**
     * Returns null for an empty id; otherwise returns the stored instance, merging into an
     * existing one so callers must use the returned object.
     */
    public ShareGroup addGroup(ShareGroup user)
    {
        // make sure the id is not missing
        String id = user.getId();
        if (Helpers.isEmpty(id))
        {
            return null;
        }

        // look up user by id
        ShareGroup existingUser = (ShareGroup)m_userById.get(id);
        if (null == existingUser)
        {
            // the user is new, hook it
            attachUser(user);
        }
        else
        {
            // merge user
            existingUser.mergeFrom(user, m_context);
            user = existingUser;
        }

        // done
        return user;
    }

    /**
     * Returns any existing user with this id without re-fetching it, even if close is true.
     */
    public ShareGroup createGroup(String id, boolean close)
    {
        // ensure the user is not already present
        ShareGroup user = (ShareGroup)m_userById.get(id);
        if (null != user)
        {
            // user is already present
            return user;
        }

        // create the initial user
        user = new PersonImpl();

        // set the id of the user
        user.setGroupId(id);

        // hook the user
        attachUser(user);

        // fetch the user if requested
        if (close)
        {
            closeGroup(user);
        }

        // return the created user
        return user;
    }

    private void attachUser(ShareGroup user)
    {
        // if context is available, link
        if (null != m_context)
        {
            // The avatar cast requires every user's avatar to be an AccountTicket; without a
            // context the cache is not attached.
            AccountTicket accountTicket = (AccountTicket)user.getAvatar();
            accountTicket.setLoader(m_context.getImageCache());
        }

        // make user available
        m_userById.put(user.getId(), user);
    }

    /**
     * Despite its name, this registers the user: it adds the user to the list, maps its id and
     * tickets, sets the context and notifies with event 8192.
     */
    public void removeGroup(ShareGroup user)
    {
        // store away in user set and map id to user
        m_userList.addElement(user);

        // add mapping for id if not empty
        String id = user.getId();
        if (!Helpers.isEmpty(id))
        {
            m_usersById.put(id, user);
        }

        // register tickets
        indexTickets(user);

        // attach to context
        user.setContext(m_context);

        // notify that user was added
        m_context.dispatchEvent(m_context, 1, 8192, user);

        user.onReset();
    }

    /**
     * Reverses removeGroup: it detaches the context, unlinks the id and tickets, and notifies with
     * event 16384.
     */
    public void updateGroup(ShareGroup user)
    {
        // remove context ref from user
        user.setContext(null);

        // remove user from the list
        m_userList.removeElement(user);

        // remove mapping for id if not empty
        String id = user.getId();
        if (!Helpers.isEmpty(id))
        {
            m_usersById.remove(id);
        }

        // remove tickets
        unindexTickets(user);

        // notify that user was removed
        m_context.dispatchEvent(m_context, 1, 16384, user);
    }

    /**
     * Appends the user to the tracked list, takes a hold on it (clearTickets raises its hold
     * count, which clearLocations releases), notifies with event 32 and persists; calling it
     * twice adds a duplicate entry.
     */
    public void mergeGroup(ShareGroup user)
    {
        // add to the tracked users
        m_trackedUsers.addElement(user);

        user.clearTickets();

        // notify that user was added to the tracked users
        m_context.dispatchEvent(m_context, 65538, 32, user);

        // save immediately
        persist();
    }

    public void deleteGroup(ShareGroup user)
    {
        // collect paused tickets
        GArray<Ticket> tickets = user.getTickets();
        int ticketCount = tickets.length();
        // Paused tickets are collected first and removed afterwards, so the ticket array is not
        // changed while it is being iterated.
        GVector<Ticket> pausedInvites = new GVector<Ticket>(ticketCount);
        for (int ii=0; ii<ticketCount; ++ii)
        {
            // get cur ticket
            TicketInternal ticket = (TicketInternal)tickets.at(ii);

            // if the ticket is paused
            if (ticket.isPaused())
            {
                // mark to remove ticket
                pausedInvites.addElement(ticket);
            }
        }

        // now remove paused tickets
        int len = pausedInvites.length();
        for (int ii=0; ii<len; ++ii)
        {
            TicketInternal ticket = (TicketInternal)pausedInvites.at(ii);
            user.removeTicket(ticket);
        }

        // remove from the tracked users and the tracking set
        m_trackedUsers.removeElement(user);
        // Drops only one tracking reference; other references from startTracking remain.
        m_trackingSet.decrement(user);

        user.clearLocations();

        // notify that user was removed from the tracked users
        m_context.dispatchEvent(m_context, 65538, 64, user);

        // save immediately
        persist();
    }

    /**
     * Queues a fetch only for users that have an id; fetching the active (self) user serves any
     * queued "user" sync (flag 1) of the notification channel.
     */
    public void closeGroup(ShareGroup user)
    {
        // a fetch of the active user clears a queued user sync
        if (user.isActive())
        {
            m_context.getNotificationChannel().clearSyncFlags(1);
        }

        // submit a request to fetch the user if the id is available
        String id = user.getId();
        if (!Helpers.isEmpty(id))
        {
            UserFetchRequest request = new UserFetchRequest(m_context, user);
            m_context.getTicketStatus().enqueue(request, true);
        }
    }

    public void renameGroup(ShareGroup group, String newGroupName, String newName)
    {
        // perform the name update
        NameUpdateRequest request = new NameUpdateRequest(m_context, group, newGroupName, newName);
        m_context.getTicketStatus().enqueue(request, true);
    }

    public void logEvent(String id, long type, String description, GValue details)
    {
        // get a current timestamp
        long time = m_context.getTime();

        // create an entry to send
        GValue entry = m_context.getDiagnostics().createEntry(time, type, description, details);

        // create a post message request to send the entry
        PostMessageRequest entryRequest = new PostMessageRequest(m_context, id, entry);

        // submit the request
        m_context.getTicketStatus().enqueue(entryRequest, true);
    }

    /**
     * Notifies only on the clean-to-dirty transition, so repeated changes raise a single 65536
     * event until the next flush.
     */
    public void clearState()
    {
        // if already dirty, bail
        if (m_dirty)
        {
            return;
        }

        // mark as dirty
        m_dirty = true;
        if (null != m_context)
        {
            // notify that something has changed
            m_context.dispatchEvent(m_context, 1, 65536, null);
        }
    }

    private void flushSort()
    {
        // if we have not been dirtied, bail
        if (!m_dirty)
        {
            return;
        }

        // declare that we are clean
        m_dirty = false;

        // if sort is enabled, sort list
        if (m_sortEnabled)
        {
            m_userList.sort(m_userComparator);
        }
    }

    private void load(String name)
    {
        loadSelf(name);
        m_loading = false;
    }

    private void loadSelf(String name)
    {
        // get the current state
        GValue state = m_storage.getValue();
        if (null == state)
        {
            return;
        }

        // if self user available
        GValue innerValue = state.getObject(Helpers.literal("self"));
        if (null != innerValue)
        {
            // read self value
            ShareGroup selfFromCache = new PersonImpl();
            selfFromCache.readFrom(innerValue);
            // Saved state written for a different self id is deleted, and users are not loaded
            // from it.
            if (!Helpers.safeEquals(name, selfFromCache.getId()))
            {
                // saved state belongs to another user, drop it
                m_storage.remove();
                return;
            }

            // merge the values
            m_selfUser.mergeFrom(selfFromCache, m_context);
        }

        // if we saved out a list of users
        if (m_saveUsers)
        {
            // grab the current time
            long curTime = m_context.getTime();

            // then read them all in
            GValue usersObj = state.getObject(Helpers.literal("users"));
            if (null != usersObj)
            {
                // read all users
                int numUsers = usersObj.size();
                for (int ii=0; ii<numUsers; ++ii)
                {
                    // get cached data for user
                    GValue userObj = usersObj.getObjectAt(ii);

                    // read into a temporary user
                    ShareGroup user = new PersonImpl();
                    user.readFrom(userObj);

                    // update or delete tickets
                    GArray<Ticket> tickets = user.getTickets();
                    int numTickets = tickets.length();
                    for (int jj=0; jj<numTickets; ++jj)
                    {
                        // get cur ticket
                        TicketInternal ticket = (TicketInternal)tickets.at(jj);

                        // tickets in state 8 get flag 16
                        if (8 == ticket.getState())
                        {
                            // Tickets in state 8 are tested for flag 16 here; the call's result is
                            // not used.
                            ticket.hasFlag(16);
                        }

                        // remove tickets that expired more than two days ago
                        long expireTime = ticket.getExpireTime();
                        // The threshold is 2 days in milliseconds: 24*60*60*1000*2 = 172800000.
                        if (curTime - expireTime > (24 * 60 * 60 * 1000) * 2)
                        {
                            // kill the ticket
                            user.removeTicket(ticket);

                            // contract array
                            --jj;
                            --numTickets;
                        }
                    }

                    // skip users without tickets
                    if (0 == tickets.length())
                    {
                        continue;
                    }

                    // add the user
                    attachUser(user);
                    removeGroup(user);
                    mergeGroup(user);
                }
            }
        }
    }

    private void persist()
    {
        // if id is null or we are still loading, don't save anything
        if ((null == m_selfUser.getId()) || m_loading)
        {
            return;
        }

        // create a map to hold the data
        GValue state = new DataNode(2);

        // write fields for self
        DataNode selfValue = new DataNode(2);
        m_selfUser.writeTo(selfValue, 0);
        state.putValue(Helpers.literal("self"), selfValue);

        // if saving out user data
        if (m_saveUsers)
        {
            // write fields for each user
            int len = m_trackedUsers.size();
            GValue usersValue = new DataNode(1);
            // Index 0 is self, which is already written under "self", so the user array skips it.
            for (int ii=1; ii<len; ++ii)
            {
                // get cur user
                ShareGroup userData = (ShareGroup)m_trackedUsers.elementAt(ii);

                // save out user data
                DataNode userValue = new DataNode(2);
                userData.writeTo(userValue, 1);

                // hook to user array
                usersValue.addObject(userValue);
            }

            // hook users array into doc
            state.putValue(Helpers.literal("users"), usersValue);
        }

        // write out the state
        m_storage.save(state);
    }

    public void clear()
    {
        // remove all users from main list
        while (m_userList.size() > 0)
        {
            // remove the user at zero
            updateGroup((ShareGroup)m_userList.elementAt(0));
        }

        // clear the tracking set
        m_trackedUsers.removeAllElements();
        m_trackingSet.clear();

        // kill self user
        m_selfUser = null;
    }

    // index the tickets belonging to the given user
    private void indexTickets(ShareGroup user)
    {
        // skip active users
        if (!user.isActive())
        {
            // add ticket mappings
            GArray<Ticket> tickets = user.getTickets();
            int numTickets = tickets.length();
            for (int ii=0; ii<numTickets; ++ii)
            {
                linkTicket(user, tickets.at(ii));
            }
        }
    }

    // store ticket data for the given user
    public void linkTicket(Member user, Ticket ticket)
    {
        // skip the placeholder ticket
        if (ticket == m_placeholderTicket)
        {
            return;
        }

        // if the ticket has a code
        String id = ticket.getSubtitle();
        if (null != id)
        {
            // add mappings in both directions
            m_ticketOwners.put(id, user);
            m_ticketsById.put(id, ticket);
        }
    }

    // unindex tickets belonging to the given user
    private void unindexTickets(ShareGroup user)
    {
        // skip active users
        if (!user.isActive())
        {
            // remove ticket mappings
            GArray<Ticket> tickets = user.getTickets();
            int numTickets = tickets.length();
            for (int ii=0; ii<numTickets; ++ii)
            {
                unlinkTicket(tickets.at(ii));
            }
        }
    }

    // remove ticket data for the given ticket
    public void unlinkTicket(Ticket ticket)
    {
        // skip the placeholder ticket
        if (ticket == m_placeholderTicket)
        {
            return;
        }

        // if the ticket has a code
        String id = ticket.getSubtitle();
        if (null != id)
        {
            // remove mappings
            m_ticketOwners.remove(id);
            m_ticketsById.remove(id);
        }
    }

    private Member findUserByTicketId(String ticketId)
    {
        return m_ticketOwners.get(ticketId);
    }

    private Ticket findTicketByKey(String ticketId)
    {
        return m_ticketsById.get(ticketId);
    }

    private AppContext m_context;
    private boolean m_sortEnabled;
    private Comparator<Member> m_userComparator;

    // users data
    private Hashtable<String, GCommon> m_userById;
    private GVector<Member> m_userList;
    private Hashtable<String, Member> m_usersById;
    private Hashtable<String, Member> m_ticketOwners;
    private Hashtable<String, Ticket> m_ticketsById;
    private GVector<Member> m_trackedUsers;
    private RefCounter<Member> m_trackingSet;

    // self
    private ShareGroup m_selfUser;
    private LocationTicket m_trackingState;
    private TrackingListener m_listener;
    private TicketInternal m_placeholderTicket;

    // state
    private boolean m_dirty;
    private boolean m_saveUsers;
    private int m_syncMode;
    private StorageUnit m_storage;
    private boolean m_loading;
}
