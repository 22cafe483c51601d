/*
 * Implements EventThread with an Android HandlerThread whose Looper backs a HandlerExecutor. start
 * does nothing while a thread already exists. getEventQueue returns null before start, and
 * otherwise builds and caches the scheduler on its first call. cancel quits the looper and join
 * waits for the thread to end; both clear the thread and the scheduler, so a later start creates a
 * fresh pair.
 */
package com.briroto.android.hal;

import android.os.Handler;
import android.os.HandlerThread;

import com.briroto.android.core.GScheduler;

public class HandlerEventThread implements EventThread 
{
    @Override
    public void start() 
    {
        // Check if there is already a thread running
        if (null != m_thread)
            return;

        try
        {
            // Create a new message queue for the thread
            m_thread = new HandlerThread("EventThread", 5);
            m_thread.start();
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void join() 
    {
        // Check if there is a thread running
        if (null == m_thread)
            return;

        try
        {
            // Wait for the thread to die
            m_thread.join();
        }
        catch (Throwable t)
        {
        }

        // Clear out thread information
        m_thread = null;
        m_handler = null;
    }

    @Override
    public void cancel() 
    {
        // Check if there is a thread running
        if (null == m_thread)
            return;

        try
        {
            // quit stops the looper and discards messages still queued.
            m_thread.quit();
        }
        catch (Throwable t)
        {
        }

        // Clear out thread information
        m_thread = null;
        m_handler = null;
    }

    @Override
    public GScheduler getEventQueue() 
    {
        // Check if there is a thread running
        if (null == m_thread)
            return null;

        // Enclose in catch all
        if (null == m_handler)
        {
            try
            {
                // Capture queue from handler
                m_handler = new HandlerExecutor(new Handler(m_thread.getLooper()));
            }
            catch (Throwable t)
            {
            }
        }

        // Return queue object
        return m_handler;
    }

    // =========================================================================
    // Internal
    // =========================================================================

    private HandlerThread m_thread;
    private GScheduler    m_handler;
}
