/*
 * A TicketSync that always runs as a full sync and, on success or failure, reports to its
 * TicketInvite through syncCompleted with the settings instead of the base class's ending.
 */
package com.briroto.android.net;

//=============================================================================
class TicketSyncAction extends TicketSync
{
    //---------------------------------------------------------------------
    // Constructor

    public TicketSyncAction(AppContext ac, TicketInvite ti, MessageSettings settings, ShareGroup member, TicketInternal ti2)
    {
        super(ac, member, ti2, true);
        m_invite = ti;
        m_settings = settings;
    }


    //---------------------------------------------------------------------
    // TicketSync overrides

    @Override
    protected boolean onSuccess()
    {
        // completeFailed in TicketSync also calls complete, which this class overrides, so both
        // outcomes reach syncCompleted.
        return complete();
    }

    @Override
    protected boolean complete()
    {
        m_invite.syncCompleted(m_settings);
        return false;
    }


    //---------------------------------------------------------------------
    // Member variables
    
    protected TicketInvite m_invite;
    protected MessageSettings m_settings;    
}
