package com.briroto.android.net;

import com.briroto.android.api.Group;
import com.briroto.android.core.GDataListener;
import com.briroto.android.hal.GVector;

/**
 * TicketInvite class.
 */
public interface TicketInvite extends Group, GDataListener
{
	public boolean isAccepted();
	/**
	 * The context is set separately and read back by getAppContext.
	 */
	public void setContext(final AppContext context);
	public AppContext getAppContext();
    public void setAppId(final String appId);
    public void setPhoneNumber(final String phoneNumber);
	public String getSubtitle();
	public void setState(int state);
	public void setName(final String organizerName);
	/**
	 * setExpiration and getExpiration use the same long time value.
	 */
	public void setExpiration(final long expireTime);
    public long getExpiration();
    public void addMessage(final MessageSettings message);
    public void removeMessage(final MessageSettings message);
    /**
     * Replaces the whole message list; addMessage and removeMessage change single items.
     */
    public void setMessages(final GVector<MessageSettings> messages);
    /**
     * Puts dest in place of src.
     */
    public void replaceMessage(final MessageSettings src, final MessageSettings dest);
    public void setMessageText(final MessageSettings message, final String text);
    public void clearMessages();
    public void setStatus(int status);
    public void setLevel(int level);
}
