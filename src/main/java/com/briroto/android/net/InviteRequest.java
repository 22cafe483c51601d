package com.briroto.android.net;

import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;

/* package */ class InviteRequest extends BaseRequest {
    protected AppContext appContext;
    protected String inviteCode;
    private Listenable listener;
    protected int requestType;
    protected int successType;
    protected int failType;
    private int flags;
    private Invite2 inviteInfo;
    protected boolean useDefaultLimit;
    private boolean propertiesOnly;
    private boolean addToGroup;
    protected long nextPage;
    private boolean fullTrail;
    protected InviteDecodeResponse response;

    public InviteRequest(AppContext c, String inviteCode, Listenable l, int f, Invite2 inviteInfo) {
        appContext = c;
        this.inviteCode = inviteCode;
        listener = l;
        // Request, success and fail type values are passed unchanged to the listener in
        // eventsOccurred.
        requestType = 2;
        successType = 1;
        failType = 2;
        flags = f;
        this.inviteInfo = inviteInfo;
        useDefaultLimit = true;
        propertiesOnly = (0 != (flags & 1));
        addToGroup = (0 != (flags & 2));
        nextPage = 0L;
        fullTrail = appContext.getConfig().hasFullTrail();
        response = new InviteDecodeResponse();
        // The response object is also the parser, so parsed fields land directly in it.
        parser = response;
    }

    /**
     * Tracks the separator: '?' before the first query parameter, '&' after one has been written.
     */
    public boolean appendPath(StringBuilder e) {
        e.append("invites/");
        e.append(inviteCode);

        char o = '?';
        // A properties-only request takes neither the limit nor the paging parameter.
        if (propertiesOnly) {
            e.append("/properties");
        } else {
            if (!useDefaultLimit) {
                e.append(o);
                e.append("limit=0");
                o = '&';
            }
            if (0L != nextPage) {
                e.append(o);
                e.append("next=");
                e.append(nextPage);
                o = '&';
            }
        }
        // The full_trail parameter is added only when the config reports no full trail.
        if (!fullTrail) {
            e.append(o);
            e.append("full_trail=true");
            o = '&';
        }
        // Returns true only when at least one query parameter was written, e.g.
        // "invites/AB12?limit=0&next=5" gives true.
        return ('&' == o);
    }

    @Override
    public boolean needsAgentHeader() {
        return true;
    }

    public boolean handleResponse() {
        // Only one invite kind is handled, checked in the order ticket, group, then request.
        if (response.label.equals("ok")) {
            boolean opSuccess = false;
            if (null != response.ticketInvite) {
                opSuccess = handleTicketInvite();
            } else if (null != response.groupInvite) {
                opSuccess = handleGroupInvite();
            } else if (null != response.ticketRequest) {
                opSuccess = handleTicketRequest();
            }
            // The success event fires on any "ok" result, even if the handler returned false; a
            // successType of 0 silences it.
            if (null != listener && 0 != successType) {
                listener.dispatchEvent(appContext, requestType, successType, inviteCode);
            }
            return opSuccess;
        }

        // an unusable invite code fails the request
        if (response.code.equals("invite_code")) {
            return completeFailed();
        }
        // Other failures return true without calling the fail listener.
        return true;
    }

    /**
     * Swaps in a fresh response, so parsed results are dropped and handleResponse sees an empty
     * one.
     */
    public void cancel() {
        response = new InviteDecodeResponse();
        parser = response;
    }

    /**
     * Valid only after a ticket invite was parsed; otherwise ticketInvite is null.
     */
    public Ticket getTicket() {
        return response.ticketInvite.m_ticket;
    }

    /**
     * Handles a ticket invite
     * @return  always true
     */
    protected boolean handleTicketInvite() {
        // Do everything that's necessary to handle the ticket invite..
        ContactStore contactStore = appContext.getContactStore();
        ShareGroup group = response.ticketInvite.m_member;
        TicketInternal ticket = response.ticketInvite.m_ticket;
        LocationTicket ticketLocation = (LocationTicket) ticket.getRoute();
        // The group's location is seeded with the last pending sample, and only when the ticket
        // has one.
        if (ticketLocation.length() > 0) {
            group.addLocationItem(ticketLocation.getPendingLocations().getLast());
        }

        ticket.setPhoneNumber(inviteCode);
        ticket.setStartTime(appContext.getTime());

        ShareGroup addedGroup;
        // Must run before the TicketRef is built, because the ref holds the group the store
        // returns.
        addedGroup = contactStore.addGroup(group);

        if (null == addedGroup) {
            // Our attempt to add a group failed
            return(true);
        }

        // prepare the ticket ref
        TicketRef ref = new TicketRef(addedGroup, ticket, inviteInfo);

        if (propertiesOnly) {
            // A properties-only lookup uses an expire time of 0 and announces the ticket through
            // an event instead of storing it.
            ticket.setExpireTime(0L);

            // nothing to announce if the group already holds a ticket for this code
            if (null != addedGroup.getTicket(inviteCode)) {
                return true;
            }
            appContext.dispatchEvent(appContext, 1, 4194304, ref);
        } else {
            contactStore.getTicketFor(ref);

            if (addToGroup) {
                contactStore.startTracking(addedGroup);
            }
        }

        // tell the user a ticket was received
        appContext.dispatchEvent(appContext, 131074, 0x80, ref);
        return true;
    }

    /**
     * Handles a group invite
     * @return  false if the invite failed, true otherwise
     */
    protected boolean handleGroupInvite() {
        // An empty group name fails the request through the fail listener.
        GroupParser groupInvite = response.groupInvite;
        if (Helpers.isEmpty(groupInvite.m_groupName)) {
            return(completeFailed());
        }

        InviteManager inviteManager = appContext.getInviteManager();

        // have we been invited to this group?
        if (null != inviteManager.findInvite(groupInvite.m_groupName)) {
            // we have already been invited to this group so ignore this request
            return true;
        }

        // see if we already belong to this group
        if (null != inviteManager.findGroup(groupInvite.m_groupName)) {
            // we already belong to this group so ignore this request
            return true;
        }

        // create a new group invite
        TicketInvite groupInvite2 = new Group(false);
        groupInvite2.setShareUrl(inviteCode);

        // store the invite in the inviteManagers tree
        inviteManager.addInvite(groupInvite2);

        // set the group id and name (the name until the group's info arrives)
        groupInvite2.setId(groupInvite.m_groupName);
        groupInvite2.setName(groupInvite.m_groupName);

        String groupId = groupInvite.m_member.getId();
        if (!Helpers.isEmpty(groupId)) {
            MessageSettings inviterMember = new GroupMember();
            inviterMember.setMemberId(groupId);
            groupInvite2.addMember(inviterMember);
        }

        // The state is set after the invite is stored and named, so listeners are told only once
        // it is complete.
        groupInvite2.setState(3);

        // notify listeners of the new invite
        inviteManager.dispatchEvent(appContext, 9, 2, groupInvite2);
        return(true);
    }

    protected boolean handleTicketRequest() {
        // Do everything that's necessary to handle the ticket request..
        ContactStore contactStore = appContext.getContactStore();
        ShareGroup group = response.ticketRequest.m_member;
        TicketInternal ticket = response.ticketRequest.m_ticket;
        ticket.setAccessCode(inviteCode);

        // No null check here, unlike handleTicketInvite, so the ref may hold a null group.
        ShareGroup addedGroup = contactStore.addGroup(group);
        TicketRef ref = new TicketRef(addedGroup, ticket, inviteInfo);

        appContext.dispatchEvent(appContext, 1, 8388608, ref);
        // tell the user a location request was received
        appContext.dispatchEvent(appContext, 131074, 0x40, ref);
        return true;
    }

    /**
     * Always returns false, so callers can return its result directly.
     */
    protected boolean completeFailed() {
        if (null != listener) {
            listener.dispatchEvent(appContext, requestType, failType, inviteCode);
        }
        return(false);
    }
}
