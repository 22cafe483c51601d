package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;

/**
 * Keeps recently used messages, newest first, loading them lazily and writing them on every
 * change.
 */
class RecentMessageStore implements TicketStorage
{
    public RecentMessageStore()
    {
        // Defaults
        store = new StorageUnit();
    }

    //------------------------
    // TicketStorage
    //------------------------
    public void init(PlatformContext platform, String prefix)
    {
        // Assign parameters
        this.platform = platform;
        this.key = prefix;

        // Open the message store
        store.openStore(this.platform, this.key, null, Helpers.createString("messages_v2"));
    }

    public void start(com.briroto.android.api.Session s)
    {
        // Nothing needed in this implementation
    }

    public void stop()
    {
        store.stop();
    }

    //-------------------------
    // RecentMessageStore
    //-------------------------
    public GArray<String> getRecentMessages()
    {
        // Already loaded?
        if (null == messages)
        {
            // Load messages
            loadMessages();
        }
        
        // Message list as-is
        return messages;
    }

    public void addMessage(String message)
    {
        // Valid message?
        if (Helpers.isEmpty(message))
        {
            // Ignore invalid message
            return;
        }

        // Already loaded?
        if (null == messages)
        {
            // Load messages
            loadMessages();
        }
        
        // Already exists?
        if (moveToFront(message))
        {
            // Already exists, moved to front
            return;
        }
        
        // Append entry and save
        messages.insertElementAt(message, 0);
        save();
    }

    public boolean containsMessage(String message)
    {
        // Valid message?
        if (Helpers.isEmpty(message))
        {
            // Ignore invalid message
            return false;
        }

        // Already loaded?
        if (null == messages)
        {
            // Load messages
            loadMessages();
        }

        // Check each message
        int count = messages.length();
        for (int i = 0; i < count; ++i)
        {
            // Same?
            String sentence = messages.elementAt(i);
            if (sentence.equals(message))
            {
                return true;
            }
        }

        // Nope not in collection
        return false;
    }

    public void removeMessage(int index)
    {
        // Already loaded?
        if (null == messages)
        {
            // Load messages
            loadMessages();
        }
        
        // Exists?
        if (index >= messages.length())
        {
            // Does not exists, Can't do anything
            return;
        }

        // Remove, persist, and done
        messages.removeElementAt(index);
        save();
    }

    /**
     * Loads the messages if needed. It saves only when the entry was not already first.
     */
    public boolean moveToFront(String message)
    {
        // Already loaded?
        if (null == messages)
        {
            // Load messages
            loadMessages();
        }

        // Find current index of the message
        boolean found = false;
        int count = messages.length();
        for (int i = 0; i < count; ++i)
        {
            // Same?
            String sentence = messages.elementAt(i);
            if (sentence.equals(message))
            {
                // Need to move the message to the front?
                if (0 != i)
                {
                    // Swap in and persist the update
                    messages.removeElementAt(i);
                    messages.insertElementAt(sentence, 0);
                    save();
                }

                // Found, done searching
                found = true;
                break;
            }
        }

        // Found and moved or not found completely
        return found;
    }
    
    private void loadMessages()
    {
        // Initialize message list
        messages = new GVector<>();
        
        // Already exists?
        GValue root = store.getValue();
        if (null == root)
        {
            // Empty
            return;
        }
        
        messages.removeAllElements();
        GValue list = root.getObject(Helpers.createString("msgs"));
        if (null != list)
        {
            int length = list.size();
            for (int i = 0; i < length; ++i)
            {
                // Get child node
                String name = list.getString(i);
                messages.addElement(name);
            }            
        }
    }
    
    public void save()
    {
        // Create root
        GValue root = new DataNode(2);
        
        // Messages to store
        int count = messages.length();
        // Only the first 128 entries are written, so older messages drop out on the next load.
        if (count > MAX_ITEMS)
        {
            // Cap at some number
            count = MAX_ITEMS;
        }
        GValue list = new DataNode(1);
        for (int i = 0; i < count; ++i)
        {
            // Append entry
            String value = messages.elementAt(i);
            list.addNull(value);            
        }
        root.putValue(Helpers.createString("msgs"), list);
        
        // Persist
        store.save(root);
    }

    // Constants
    private static final int MAX_ITEMS = 128;
    private PlatformContext platform;
    private String key;
    private StorageUnit store;
    private GVector<String> messages;
}
