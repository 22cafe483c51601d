package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

/**
 * The semaphore starts with 0 permits, so acquire waits until setTimeout releases permits.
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
    public void setTimeout(int timeout)
    {
        // The timeout value is used as the number of permits to release; a negative value throws.
        m_semaphore.release(timeout);
    }

    private Semaphore m_semaphore;
}
