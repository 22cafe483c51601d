/*
 * Wraps a console message object, such as those built by ConsoleMessages, in a
 * Console.messageAdded event. The outer object carries method, and params holds the given message
 * under the key message.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class ConsoleEvents
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods


    public static GValue messageAddedEvent(GValue message)
    {
        GValue root = GFactory.createIntValue(2);
        root.put(Helpers.key("method"), Helpers.key("Console.messageAdded"));

        GValue params = GFactory.createIntValue(2);
        params.putValue(Helpers.key("message"), message);
        root.putValue(Helpers.key("params"), params);

        return root;
    }
}
