package com.briroto.android.net;

import com.briroto.android.hal.Clock;

class DispatchTask2 implements Runnable
{
    public DispatchTask2(ThrottledDispatcher dispatcher)
    {
        m_dispatcher = dispatcher;
    }

    @Override
    public void run()
    {
        // Flush any ready entries, then schedule the next run.
        m_dispatcher.flushReady(Clock.getTime());
        m_dispatcher.rescheduleDispatch();
    }

    private ThrottledDispatcher m_dispatcher;
};
