/*
 * Connects the app to a remote DevTools front end over a websocket and acts as its debugging
 * agent. start opens a PersistedChannel to the given URL and registers this object with the
 * session, whose AppContext is kept as target; onOpen then sends a device registration and marks
 * the session connected. Incoming protocol requests reach onText, which answers DOM and Page
 * requests from the target's data and treats Runtime.evaluate console input as a small command
 * language. Session events reach dispatchEvent and go out as console messages, while stop
 * unregisters, closes the channel and reports closing and disconnection to the DevToolsListener
 * itself.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Session;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.DebugLogger;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.PersistedChannel;
import com.briroto.android.json.JsonUtils;
import com.briroto.android.websocket.WebSocketConnection;
import com.briroto.android.websocket.WebSocketListener;

class DebugSession implements DevToolsClient, WebSocketListener
{
    /**
     * Opened by start and cleared by stop; messages the agent pushes on its own, such as the
     * registration, log lines and event echoes, go out through it, while replies in onText use the
     * connection passed in.
     */
    private PersistedChannel channel;
    /**
     * Set only while started: start returns early when it is already set, and onText and
     * dispatchEvent ignore input while it is null.
     */
    private AppContext target;
    /**
     * Minimum level a message needs before logMessage forwards it; start resets it to 7 and the
     * console command logging=N changes it.
     */
    private int logLevel;
    /**
     * When true, dispatchEvent echoes every session event to the Console; start resets it to false
     * and the console command events=... changes it.
     */
    private boolean eventsEnabled;
    private DevToolsListener listener;
    /**
     * Becomes true only after onOpen has sent the registration, and is cleared by stop and
     * onClosed.
     */
    private boolean connected = false;

    public DebugSession()
    {
    }

    /**
     * A second call while started does nothing, so it cannot open a second channel; stop clears
     * target so start can run again.
     */
    public void start(Session session, String url, String filename)
    {
        if(null != target)
        {
            return;
        }

        // Each start restores these defaults, so settings changed through console commands do not
        // survive a stop and restart.
        logLevel = 7;
        eventsEnabled = false;

        channel = new PersistedChannel(session.getHandler());
        channel.connect(url, Helpers.wrapThis(this));

        // The cast requires the session to also be an AppContext; the same object is the event
        // source and the data source for device, DOM and Page replies.
        target = (AppContext)session;
        target.addListener(Helpers.wrapThis(this));
    }

    public void stop()
    {
        // Cleared before the early return, so isConnected reports false even when the session was
        // never started.
        connected = false;

        if(null == target)
        {
            return;
        }

        // Unregistering first stops further session events from being dispatched to this object.
        target.removeListener(Helpers.wrapThis(this));
        target = null;

        channel.close();
        channel = null;

        // The channel drops its listener when it closes, so the session tells its own listener
        onClose(null, 1000);
        onClosed(null);
    }

    public void setListener(DevToolsListener listener)
    {
        this.listener = listener;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setLogLevel(int level)
    {
        logLevel = level;
    }

    public void setEventsEnabled(boolean enabled)
    {
        eventsEnabled = enabled;
    }

    /**
     * A message is sent only when its level is at least logLevel; with logLevel 5, level 6 is sent
     * and level 3 is dropped. With isFirstLine set the console message is built with level 5, but
     * filtering still uses the caller's level.
     */
    public void logMessage(int level, String message, boolean isFirstLine)
    {
        if(level >= logLevel)
        {
            GValue entry = ConsoleEvents.messageAddedEvent(ConsoleMessages.consoleMessage(message, isFirstLine ? 5 : level));
            String json = JsonUtils.toJsonString(entry);

            channel.sendText(json);
        }
    }

    /**
     * The registration built from target is sent before connected is set and the listener is told,
     * so onConnected follows the registration.
     */
    @Override
    public void onOpen(WebSocketConnection wsc)
    {
        GValue context = GatewayMessages.registerDeviceRequest(DeviceInfo.deviceInfo(target));
        String json = JsonUtils.toJsonString(context);
        channel.sendText(json);
        connected = true;

        if(null != listener)
        {
            listener.onConnected();
        }
    }

    @Override
    public void onBinary(WebSocketConnection connection, byte[] data)
    {
    }

    /**
     * Dispatches one request by its Chrome DevTools Protocol method name: console evaluations,
     * DOM.getDocument, Page.getResourceTree and Page.getResourceContent each have a handler, and
     * any other method gets an empty reply carrying the request's id. Empty text, text that parses
     * to null, a missing method or a stopped session get no reply.
     */
    @Override
    public void onText(WebSocketConnection wsc, String text)
    {
        if(null == target || null == channel || Helpers.isEmpty(text))
        {
            return;
        }

        DebugLogger.log(false, Helpers.literal("------Debugger messageReceived-------"));

        DebugLogger.log(false, text);

        GValue message = JsonUtils.fromJsonString(text);

        if(null == message)
        {
            return;
        }

        String command = message.getString(Helpers.literal("method"));

        if(Helpers.isEmpty(command))
        {
            return;
        }

        // Only console-group evaluations are acted on; expressions from other object groups get no
        // reply.
        if(command.equals("Runtime.evaluate"))
        {
            GValue params = message.getObject(Helpers.literal("params"));
            String objectGroup = params.getString(Helpers.literal("objectGroup"));

            if(objectGroup.equals("console"))
            {
                String commandText = params.getString(Helpers.literal("expression"));

                // A position above zero needs a non-empty name before '='. For logging=5 the split
                // gives "logging" and "5" and the level becomes 5; events=yes enables events. The
                // value test is case-sensitive, so events=TRUE or events=on disables them, and
                // other names are ignored.
                if(commandText.indexOf('=') > 0)
                {
                    GVector commandTokens = Helpers.split(commandText, "=");

                    if(((String)commandTokens.at(0)).equalsIgnoreCase("logging"))
                    {
                        setLogLevel((int)Helpers.parseLong(((String)commandTokens.at(1))));
                    }
                    else if(((String)commandTokens.at(0)).equalsIgnoreCase("events"))
                    {
                        setEventsEnabled(((String)commandTokens.at(1)).equals("true") || ((String)commandTokens.at(1)).equals("1") || ((String)commandTokens.at(1)).equals("yes"));
                    }
                }
                else if(commandText.equalsIgnoreCase("refreshdom"))
                {
                    // Sends a document-updated event so the front end reloads the DOM it shows in
                    // the Elements tab.
                    GValue response = DomMessages.documentUpdatedEvent();
                    String responseJson = JsonUtils.toJsonString(response);
                    wsc.sendText(responseJson);
                }
                else if(commandText.equalsIgnoreCase("help"))
                {
                    // Level 100 is above the 0 to 7 range the help text gives, so this text always
                    // passes the logLevel filter.
                    logMessage(100, Helpers.literal("Commands:\n    events=(true|false)\n            Toggles event logging. ex: events=true\n    refreshdom\n            Causes the Elements tab to refresh its contents.\n    logging=(0 - 7)\n            Changes text logging level displayed in this Console. 0 displays all log levels, 7 displays none. ex: logging=5\n    help\n            Displays this text."), false);
                }
            }
        }
        else if(command.equals("DOM.getDocument"))
        {
            GValue response = DomMessages.documentResponse(message, target);
            String responseJson = JsonUtils.toJsonString(response);

            wsc.sendText(responseJson);
        }
        else if(command.equals("Page.getResourceTree"))
        {
            GValue result = PageDomain.getResourceTree(message, target);
            String responseJson = JsonUtils.toJsonString(result);
            DebugLogger.log(false, responseJson);
            wsc.sendText(responseJson);
        }
        else if(command.equals("Page.getResourceContent"))
        {
            GValue result = PageDomain.getResourceContent(message, target);
            String responseJson = JsonUtils.toJsonString(result);
            DebugLogger.log(false, responseJson);
            wsc.sendText(responseJson);
        }
        else
        {
            // Unhandled methods still get a reply with the request's id and a null error, so each
            // request id is answered.
            GValue result = GFactory.createIntValue(2);
            long id = message.getLong(Helpers.literal("id"));
            result.put(Helpers.literal("id"), id);
            result.putNull(Helpers.literal("error"));
            String json = JsonUtils.toJsonString(result);
            wsc.sendText(json);
        }
    }

    /**
     * Only forwards the closing notice; connected stays true until onClosed runs.
     */
    @Override
    public void onClose(WebSocketConnection wsc, int closeCode)
    {
        if(null != listener)
        {
            listener.onClosing();
        }
    }

    @Override
    public void onClosed(WebSocketConnection wsc)
    {
        connected = false;

        if(null != listener)
        {
            listener.onDisconnected();
        }
    }

    /**
     * Runs for every session event while started. For event type 1, each invite bit in detail is
     * checked on its own, so a detail with both bits set emits the added line and then the removed
     * line. Independently, when eventsEnabled is set every event, invite events included, is also
     * echoed as a debug console message.
     */
    @Override
    public void dispatchEvent(Session session, int eventType, int detail, Object extra)
    {
        if(null == target || null == channel)
        {
            return;
        }

        if(1 == eventType)
        {
            // 0x400000: invite added, 0x800000: invite removed
            if(0 != (0x400000 & detail))
            {
                sendItemAdded((Invite)extra);
            }

            if(0 != (0x800000 & detail))
            {
                sendItemRemoved((Invite)extra);
            }
        }

        if(eventsEnabled)
        {
            GValue entry = ConsoleEvents.messageAddedEvent(ConsoleMessages.debugMessage(eventType, detail, extra));
            String json = JsonUtils.toJsonString(entry);

            channel.sendText(json);
        }
    }


    /**
     * Send a message indicating that an Invite was added
     *
     * @param invite Invite that was added
     */
    private void sendItemAdded(Invite invite)
    {
        // Wraps the invite line in the same console message-added envelope that logMessage and
        // dispatchEvent use, so it appears in the Console tab.
        GValue entry = ConsoleEvents.messageAddedEvent(ConsoleMessages.sessionLogMessage(invite, true, target));
        String json = JsonUtils.toJsonString(entry);

        channel.sendText(json);
    }


    /**
     * Send a message indicating that an Invite was removed
     *
     * @param invite Invite that was removed
     */
    private void sendItemRemoved(Invite invite)
    {
        GValue entry = ConsoleEvents.messageAddedEvent(ConsoleMessages.requestLogMessage(invite, true, target));
        String json = JsonUtils.toJsonString(entry);

        channel.sendText(json);
    }
}
