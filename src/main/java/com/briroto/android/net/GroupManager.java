package com.briroto.android.net;

import com.briroto.android.api.Group;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Internal class GroupManager.  Tracks the pending and joined groups.
 */
/* package */ class GroupManager implements InviteManager
{
    /**
     * Tracks the pending list, the joined list with the default group at index 0, and per-group
     * reference counts.
     */
    public GroupManager()
    {
        // Initialize.
        m_pending = new GVector<Group>();
        m_groups = new GVector<Group>();
        m_ids = new RefCounter<Group>();
        m_storage = new StorageUnit();
        m_listeners = new CommonSink(Helpers.key("GroupManager"));
        m_groups_synced = false;
        m_events_synced = false;
    }

    /**
     * Sync is complete only after both the group list and the events are marked synced.
     */
    public boolean isSynced()
    {
        // Both syncs must be done.
        return (m_groups_synced && m_events_synced);
    }

    public boolean hasValidId(String id)
    {
        // Check for a valid id.
        return (0 == validateId(id));
    }

    public int validateId(String id)
    {
        // Validate with address validator.
        return ShareTarget.validateAddress(id);
    }

    public Group getGroup(String id)
    {
        // Pass through with public group enabled.
        return getOrCreateGroup(id, true);
    }

    /**
     * Returns null until start has set a context, or when the id cannot be normalized.
     */
    public Group getOrCreateGroup(String id, boolean is_public)
    {
        // Make sure context is valid.
        if (null == m_context)
        {
            // Not started.
            return null;
        }

        // Always normalize provided id.
        String normalized_id = ShareTarget.normalizeAddress(id, true);
        // Lookup below is case-insensitive, so ids differing only by case resolve to the same
        // group.
        if (null == normalized_id)
        {
            // No id.
            return null;
        }

        // Search for existing group.
        TicketInvite group = (TicketInvite)findGroup(normalized_id);
        if (null != group)
        {
            // Found existing group, return.
            return group;
        }

        // Create new invite group.
        group = new com.briroto.android.net.Group(true);
        group.setId(normalized_id);
        group.setName(normalized_id);
        group.setState(2);

        // Add to list of groups, make sure user hears about new group.
        insertGroup(group, is_public);

        // Queue up an info request.
        queueInfoRequest(group);

        // Done.
        return group;
    }

    /**
     * Requires a ready context because the local account id is needed for the first member.
     */
    public Group createGroup(String name)
    {
        // Make sure the context is valid.
        if ((null == m_context) ||
            !m_context.isStarted())
        {
            // Can't start a new group.
            return null;
        }

        // Create new group.
        TicketInvite group = new com.briroto.android.net.Group(false);
        group.setName(name);
        group.setState(2);

        // Add to list of groups.
        addGroup(group);

        // Create new local member and add to group.
        MessageSettings member = new GroupMember();
        // The creator is added as the first member before the create request is queued.
        member.setMemberId(m_context.getContactStore().getSelf().getId());
        group.addMember(member);

        // Kick off the first request.
        queueEventsFetch(group);

        // Done.
        return group;
    }

    public GArray<Group> getPendingGroups()
    {
        // Done.
        return m_pending;
    }

    public GArray<Group> getGroups()
    {
        // Done.
        return m_groups;
    }

    /**
     * Attempts to locate a group based on its id.
     *
     * @param id
     *            The id of the group to search for
     * @return group, or null if not found
     */
    public Group findGroup(String id)
    {
        // If the id is empty, bail.
        if (Helpers.isEmpty(id))
        {
            // Nothing to look for.
            return null;
        }

        // Loop over and look for the address.
        Group group;
        String id_compare;
        int size = m_groups.size();
        for (int i = 0; i < size; ++i)
        {
            // Grab the target entry.
            group = m_groups.elementAt(i);

            // If ids match, leave.
            id_compare = group.getId();
            if (!Helpers.isEmpty(id_compare) &&
                 id.equalsIgnoreCase(id_compare))
            {
                // Found it.
                return group;
            }
        }

        // Didn't find one.
        return null;
    }

    public boolean hasReadyGroups()
    {
        // Loop over entries.
        return hasReadyEntry(m_groups.elements());
    }

    /**
     * Accepts only a pending group in state 3; it is either dropped when the id is already joined,
     * or moved to the joined list and a join is queued.
     */
    public boolean deleteGroup(Group group)
    {
        // If context isn't ready, skip.
        if ((null == m_context) ||
            !m_context.isStarted())
        {
            // Not ready for use.
            return false;
        }

        // Check for valid group and group id.
        if ((null == group) ||
            Helpers.isEmpty(group.getId()) ||
            (3 != group.getState()) ||
            !m_pending.contains(group))
        {
            // Bail.
            return false;
        }

        // Store off.
        TicketInvite internal = (TicketInvite)group;

        // Is this group currently in the list of groups?
        Group existing = findGroup(internal.getId());
        // A group with the same id is already joined, so this pending one is removed instead of
        // joined twice.
        if (null != existing)
        {
            // Remove the group.
            removeGroup(internal);

            // Set the state.
            internal.setState(1);

            // Fire event.
            dispatchEvent(m_context, 10, 262144, internal);

            // No join.
            return false;
        }

        // Remove from the pending groups and add to the groups.
        m_pending.removeElement(internal);
        // The pending entry is removed before adding so the group is never in both lists.
        addGroup(internal);

        // Tell the user how many group invitations wait.
        m_context.dispatchEvent(m_context, 131074, 2, (long) m_pending.size());

        // Queue up a join request.
        queueJoin(internal);

        // Join pending.
        return true;
    }

    /**
     * Accepts only a pending group in state 3; it is set to state 1 and removed.
     */
    public boolean restoreGroup(Group group)
    {
        // If context isn't ready, skip.
        if ((null == m_context) ||
            !m_context.isStarted())
        {
            // Not ready for use.
            return false;
        }

        // Check for valid group id.
        if ((null == group) ||
            Helpers.isEmpty(group.getId()) ||
            (3 != group.getState()) ||
            !m_pending.contains(group))
        {
            // Bail.
            return false;
        }

        // Store off.
        TicketInvite internal = (TicketInvite)group;

        // Set state.
        internal.setState(1);

        // Remove group.
        removeGroup(internal);

        // Done.
        return true;
    }

    /**
     * Returns an enumeration over all of the retained groups.
     *
     * @return enumeration of groups
     */
    public Enumeration<Group> elements()
    {
        // Fetch default holder.
        return m_ids.keys();
    }

    /**
     * Increments the reference count for the indicated group.
     *
     * @param group
     *            Group to increment the reference count for
     * @return new reference counter on the specified group
     */
    public int retainGroup(Group group)
    {
        // If context is invalid, no allow.
        if (null == m_context)
        {
            // Not ready.
            return 0;
        }

        // Increment the count.
        int count = m_ids.increment(group);

        // Pass the new count to the group.
        ((TicketInvite)group).onTicketsLoaded(count);

        // If a new group was added, make sure to schedule a
        // resync in the future.
        if ((1 == count) && (group != m_default_group) && (null != m_scheduler))
        {
            // Kick off the request queue.
            m_scheduler.onTick(5 * 1000);
        }

        // Done.
        return count;
    }

    /**
     * Decrements the reference count for the indicated group.
     *
     * @param group
     *            Group to decrement the reference count for
     * @return new reference counter on the specified group
     */
    public int releaseGroup(Group group)
    {
        // If context is invalid, no allow.
        if (null == m_context)
        {
            // Not ready.
            return 0;
        }

        // Decrement the count.
        int count = m_ids.decrement(group);

        // Pass the new count to the group.
        ((TicketInvite)group).onTicketsUpdated(count);

        // Done.
        return count;
    }

    /**
     * Adds one reference to every joined group, including the default group.
     */
    public void refreshAll()
    {
        // Retain each group held once more.
        int size = m_groups.size();
        for (int i = 0; i < size; ++i)
        {
            retainGroup(m_groups.elementAt(i));
        }
    }

    public void releaseAll(boolean expire)
    {
        // If expiring, force count to zero.
        Group group;
        int size = m_groups.size();
        for (int i = 0; i < size; ++i)
        {
            // Grab active group.
            group = m_groups.elementAt(i);

            // Are we expiring?
            if (expire)
            {
                // Release until no references remain.
                while (releaseGroup(group) > 0) { }
            }
            else
            {
                // Release once.
                releaseGroup(group);
            }
        }
    }

    public boolean hasPendingData()
    {
        // Loop through holders.
        return hasReadyEntry(m_ids.keys());
    }

    /**
     * A group counts as ready when it is in state 4 and has an id.
     */
    private boolean hasReadyEntry(Enumeration<Group> enumerator)
    {
        // Loop through remaining holders.
        Group group;
        while (enumerator.hasMoreElements())
        {
            // Grab the group.
            group = enumerator.nextElement();

            // If it is valid, bail.
            if ((4 == group.getState()) &&
                (null != group.getId()))
            {
                // Valid group found.
                return true;
            }
        }

        // Nothing found.
        return false;
    }

    public boolean isRetained(Group group)
    {
        // Have information.
        return (0 != m_ids.getCount(group));
    }

    /**
     * The default group is inserted before loading, so it stays at index 0; markGroupsSynced and
     * save skip that index.
     */
    public void start(AppContext ctx)
    {
        // Store off context.
        m_context = ctx;
        m_scheduler = m_context.getTicketStatus();

        // Open storage.
        m_storage.open(m_context, null, Helpers.key("groups_v2"));

        // Create default group.
        m_default_group = new TicketGroup();

        // Add to list.
        insertGroup(m_default_group, false);

        // Load existing groups.
        loadGroups();

        // If we need to sync with the remote stack, do so now.
        if (needsSync())
        {
            // Kick off syncing process.
            syncRemote();
        }
        else
        {
            // Mark the groups as synced locally.
            markGroupsSynced(true);
        }
    }

    /**
     * Groups are removed before storage stops, and clear passes save false so nothing is written
     * during shutdown.
     */
    public void stop()
    {
        // Clear out all entries.
        clearGroups();

        // Stop the storage unit.
        m_storage.stop();

        // Clear listeners.
        m_listeners.clearListeners();

        // Release members.
        m_scheduler = null;
        m_context = null;
    }

    /**
     * Returns false when the context is not ready, so start marks groups synced locally.
     */
    private boolean needsSync()
    {
        // A sync is needed when the session is either syncing or has pending work.
        if (m_context.isStarted())
        {
            // Grab the session.
            TicketSession session = m_context.getTicketSession();
            return (session.isSyncing() || session.hasPendingWork());
        }

        // No sync needed.
        return false;
    }

    /**
     * Uses the same file name as start opens, so the two must keep the same key.
     */
    public static void deleteStorage(FileStore store, String session_id)
    {
        // Build filename.
        String name = StorageUnit.buildFileName(session_id, Helpers.key("groups_v2"));

        // Delete groups storage file.
        store.deleteFile(name);
    }

    /**
     * Adds a group to the pending group list.
     *
     * @param group
     *            The group to add
     */
    public void addInvite(TicketInvite group)
    {
        // Add to the list of pending groups.
        m_pending.addElement(group);

        // Set session for the specific group.
        group.setSession(m_context);

        // Tell the user how many group invitations wait.
        m_context.dispatchEvent(m_context, 131074, 2, (long) m_pending.size());
    }

    /**
     * Attempts to locate a pending group based on its id.
     *
     * @param id
     *            The id of the pending group to search for
     * @return pending group, or null if not found
     */
    public Group findInvite(String id)
    {
        // If the id is empty, bail.
        if (Helpers.isEmpty(id))
        {
            // Nothing to look for.
            return null;
        }

        // Loop over and look for the id.
        Group group;
        String group_id;
        int size = m_pending.size();
        for (int i = 0; i < size; ++i)
        {
            // Grab the group.
            group = m_pending.elementAt(i);

            // If the ids match, leave.
            group_id = group.getId();
            if (!Helpers.isEmpty(group_id) &&
                 id.equals(group_id))
            {
                // Found a match, leave.
                return group;
            }
        }

        // Nothing found.
        return null;
    }

    public void addGroup(TicketInvite group)
    {
        // Add group to manager, keep track of state.
        insertGroup(group, true);
    }

    /**
     * Callers must have started the manager, since m_context is dereferenced below.
     */
    public void insertGroup(TicketInvite group, boolean send_by_default)
    {
        // Insert into list.
        m_groups.addElement(group);

        // Set session for the specific group.
        group.setSession(m_context);

        // Kick off a store event if requested.
        if (send_by_default)
        {
            // save rewrites the whole list, not just this group.
            save();
        }

        // If this wasn't our default group, check if we're synced.
        if (group != m_default_group)
        {
            // We added a group, check if we're synced.
            checkSynced();
        }

        // Mark the session dirty for a private group.
        if (!group.isPublic() &&
            !m_context.getTicketSession().hasPendingWork())
        {
            // Mark the session as dirty.
            m_context.getTicketSession().markDirty(true);
        }

        // Inform listeners.
        dispatchEvent(m_context, 9, 4, group);
    }

    public void removeGroup(TicketInvite group)
    {
        removeGroupEntry(group, true);
    }

    /**
     * The reference count is decremented even when the group was not in the list.
     */
    public void removeGroupEntry(TicketInvite group, boolean save)
    {
        // Remove from pending list.
        m_pending.removeElement(group);

        // Tell the user how many group invitations wait (none to tell once stopped).
        if (null != m_context)
        {
            m_context.dispatchEvent(m_context, 131074, 2, (long) m_pending.size());
        }

        // Remove the entry from the list.
        boolean removed = m_groups.removeElement(group);

        // Expire the group if still in.
        m_ids.decrement(group);

        // Take care of other bookkeeping.
        if (removed)
        {
            // Should we try and save?
            if (save)
            {
                // Kick off a store event.
                save();
            }

            // Clear session for the specific group.
            group.setSession((AppContext)null);

            // We removed a group, check if we're synced.
            checkSynced();

            // Inform listeners.
            dispatchEvent(m_context, 9, 8, group);
        }
    }

    public void clearGroups()
    {
        // First clear out all ref counted groups.
        m_ids.clear();

        // Clear out the pending group list.
        m_pending.removeAllElements();

        // Remove all of the groups.
        while (m_groups.size() > 0)
        {
            // Remove the group.
            removeGroupEntry((TicketInvite)m_groups.elementAt(0), false);
        }
    }

    private void syncRemote()
    {
        // Create a new groups request.
        GroupsRequest task = new GroupsRequest(m_context);

        // Kick off the request.
        m_scheduler.enqueue(task, true);
    }

    private void queueEventsFetch(TicketInvite group)
    {
        // Create new group request.
        CreateGroupRequest request = new CreateGroupRequest(m_context, group);

        // Kick off the request.
        m_scheduler.enqueue(request, true);
    }

    private void queueJoin(TicketInvite group)
    {
        // Create join group request.
        GroupJoinRequest join_task = new GroupJoinRequest(m_context, group);

        // Kick off the request.
        m_scheduler.enqueue(join_task, true);
    }

    public void queueInfoRequest(TicketInvite group)
    {
        // Create group info request.
        GroupRequest join_task = new GroupRequest(m_context, group);

        // Kick off the request.
        m_scheduler.enqueue(join_task, true);
    }

    public void sendInvite(TicketInvite group, TicketEntry entry)
    {
        // Bind the session, whose settings and invite tracker the entry uses.
        entry.bindBriroto(m_context);

        // Create new invite task and pass along to network.
        GroupInviteRequest invite_task = new GroupInviteRequest(m_context, group, entry);

        // Kick off the request.
        m_scheduler.enqueue(invite_task, true);
    }

    public void queueEvents(TicketInvite group)
    {
        // Create event polling request.
        GroupEventsRequest task = new GroupEventsRequest(m_context, group);

        // Kick off the request.
        m_scheduler.enqueue(task, true);
    }

    public void queueLeave(TicketInvite group)
    {
        // Create leave group request.
        GroupLeaveRequest leave_task = new GroupLeaveRequest(m_context, group);

        // Kick off the request.
        m_scheduler.enqueue(leave_task, true);
    }

    public void checkSynced()
    {
        // Bounce straight through.
        markGroupsSynced(false);
    }

    /**
     * Once set, the groups synced flag is never cleared in this class, so later calls return at
     * once.
     */
    public void markGroupsSynced(boolean trigger_local_only)
    {
        // Already synced with remote stack?
        if (m_groups_synced)
        {
            // Nothing to do.
            return;
        }

        // Make sure that each group has been synced.
        Group group;
        int size = m_groups.size();
        // Starts at 1 to skip the default group at index 0.
        for (int i = 1; i < size; ++i)
        {
            // Grab the group.
            group = m_groups.elementAt(i);

            // Is this group not ready?
            if (4 != group.getState())
            {
                // We're not done, not synced.
                return;
            }
        }

        // Everything finished, update state.
        m_groups_synced = true;

        // Local-only notification?
        if (trigger_local_only)
        {
            // Trigger local only.
            dispatch(9, 32, null);
        }
        else
        {
            // Mark the events as synced.
            markEventsSynced();

            // Dispatch all sync events.
            dispatchEvent(m_context, 9, 32, null);
        }
    }

    public void markEventsSynced()
    {
        // Update state.
        m_events_synced = true;
    }

    /**
     * Queued on the context's task list so listeners are told on a later pass, not inside the
     * current call.
     */
    private void dispatch(int type, int mask, GCommon object)
    {
        // Create new event entry to send.
        EventDispatch event = new EventDispatch(Helpers.identity(this), type, mask, object);

        // Copy to the task list.
        GroupSyncTask task = new GroupSyncTask(m_context, Helpers.identity(this), event);

        // Queue to hal.
        m_context.getHandler().post(task);
    }

    /**
     * Saved groups are recreated through getOrCreateGroup so each one gets a fresh info request.
     */
    private void loadGroups()
    {
        // Grab data node.
        GValue data_node = m_storage.getValue();
        if (null == data_node)
        {
            // Nothing to load.
            return;
        }

        // Parse groups list.
        GValue group_list = data_node.getObject(Helpers.key("groups"));
        if (null != group_list)
        {
            // Needed vars.
            TicketInvite group;
            int size = group_list.size();

            // Loop through values.
            for (int i = 0; i < size; ++i)
            {
                // Create new group.
                group = new com.briroto.android.net.Group(true);

                // Deserialize.
                group.readFrom(group_list.getObjectAt(i));

                // Add to list of groups by doing a lookup.
                if (group.isPublic())
                {
                    // Passes false so loading does not trigger a save for each restored group.
                    getOrCreateGroup(group.getId(), false);
                }
            }
        }
    }

    private void save()
    {
        // Needed vars.
        GValue data_node = new DataNode(2);
        TicketInvite group;

        // Create storage item for all groups.
        int size = m_groups.length();
        // The list is written whenever size is above zero, even if only the default group exists
        // and the list ends up empty.
        if (size > 0)
        {
            // Create new group list.
            GValue group_list = new DataNode(1);

            // Loop through values.
            for (int i = 1; i < size; ++i)
            {
                // Grab source group.
                group = (TicketInvite)m_groups.elementAt(i);

                // Only save non-private groups.
                if (group.isPublic())
                {
                    // Create group node.
                    DataNode group_node = new DataNode(2);

                    // Serialize in to node.
                    group.writeTo(group_node, 0);

                    // Place into list.
                    group_list.addObject(group_node);
                }
            }

            // Place into group.
            data_node.putValue(Helpers.key("groups"), group_list);
        }

        // Write into storage file.
        m_storage.save(data_node);
    }

    public boolean addListener(Notifier listener)
    {
        // Pass along to listener sink.
        return m_listeners.addListener(listener);
    }

    public boolean removeListener(Notifier listener)
    {
        // Pass along to listener sink.
        return m_listeners.removeListener(listener);
    }

    public GArray<Notifier> getListeners()
    {
        // Done.
        return m_listeners.getListeners();
    }

    public void dispatchEvent(Session session, int type, int mask, Object object)
    {
        // Pass along to listener sink.
        m_listeners.dispatchEvent(Helpers.identity(this), session, type, mask, object);
    }

    public boolean hasValue(long key)
    {
        // Pass along to listener sink.
        return m_listeners.hasValue(key);
    }

    public void setValue(long key, Object value)
    {
        // Pass along to listener sink.
        m_listeners.setValue(key, value);
    }

    public Object getValue(long key)
    {
        // Pass along to listener sink.
        return m_listeners.getValue(key);
    }

    public void removeValue(long key)
    {
        // Pass along to listener sink.
        m_listeners.removeValue(key);
    }

    public Enumeration<Long> getKeys()
    {
        // Pass along to listener sink.
        return m_listeners.getKeys();
    }

    public void copyValuesFrom(Listenable listenable)
    {
        // Add all listeners and data from passed in item.
        m_listeners.copyValuesFrom(listenable);
    }

    private AppContext m_context;
    private TicketStatus m_scheduler;
    private GVector<Group> m_pending;
    private GVector<Group> m_groups;
    private RefCounter<Group> m_ids;
    private StorageUnit m_storage;
    private CommonSink m_listeners;
    private boolean m_groups_synced;
    private boolean m_events_synced;
    private TicketInvite m_default_group;
}
