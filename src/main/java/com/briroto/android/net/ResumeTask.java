/*
 * Runnable that clears its BrirotoSession's pending activation and applies an inactive state, but
 * only while that session is still started.
 */
package com.briroto.android.net;

class ResumeTask implements Runnable
{
    public ResumeTask(BrirotoSession owner)
    {
        m_owner = owner;
    }

    public void run()
    {
        if (!m_owner.started)
        {
            return;
        }
        m_owner.pendingActivation = null;
        m_owner.applyActive(false);
    }

    private BrirotoSession m_owner;
}
