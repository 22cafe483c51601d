package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

/**
 * The semaphore starts with 0 permits, so acquire waits until release gives permits.
 */
class SemaphoreWrapper implements WakeLock
{
    public SemaphoreWrapper()
    {
        m_semaphore = new Semaphore(0);
    }

    @Override
    public void acquire()
    {
        try
        {
            m_semaphore.acquire();
        }
        catch (InterruptedException ex)
        {
        }
    }

    @Override
    public void release(int timeout)
    {
        // A negative count throws.
        m_semaphore.release(timeout);
    }

    private Semaphore m_semaphore;
}
