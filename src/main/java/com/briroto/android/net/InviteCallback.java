/*
 * Keeps a scheduler and a value so that, when a message id arrives, the stored callback is posted
 * to run later on that scheduler with the value. setCallback must come first; with no callback,
 * setMessageId posts nothing and returns false.
 */
package com.briroto.android.net;

import com.briroto.android.core.GScheduler;
import com.briroto.android.core.GValue;

/* package */ class InviteCallback implements HandoffRequestHandle
{
    ////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////

	public InviteCallback(GScheduler dispatcher, GValue result)
	{
		this.dispatcher = dispatcher;
		this.request = result;
	}

	public void setCallback(ShareCallback task)
	{
		this.task = task;
	}

	@Override
	public boolean setMessageId(String id)
	{
	    if (null == task)
	    {
	        return false;
	    }
		// The id argument is not passed on; only the value given to the constructor reaches the
		// callback.
		dispatcher.post(new CallbackRunnable(this.task, this.request));
		return true;
	}

    @Override
    public void cancel()
    {
    }

    private GValue request;
	private ShareCallback task;
	private GScheduler dispatcher;
}
