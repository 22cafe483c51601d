/*
 * Blockable backed by a ReentrantLock: block() locks, and unblock() unlocks and must be called by
 * the thread holding the lock.
 */
package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

class LockWrapper implements Blockable
{
    public LockWrapper()
    {
        m_lock = new ReentrantLock();
    }

    @Override
    public void block()
    {
        m_lock.lock();
    }

    @Override
    public void unblock()
    {
        m_lock.unlock();
    }

    private ReentrantLock m_lock;
}
