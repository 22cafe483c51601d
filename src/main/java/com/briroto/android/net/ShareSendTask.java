/*
 * Creates one invite on the server, then finishes delivery either server-side or on the device.
 * The protected fields (target, ticket, session, listener, taskId, the event numbers and text) are
 * not set in this class and must hold values before prepare runs. prepare snapshots the entry and
 * decides sendToServer, and appendPath builds the query from that snapshot. handleResponse copies
 * the returned code, url, text and time onto the entry. It then either adopts the server's state
 * or sets state 3 and delivers by type, reporting each outcome through listener events.
 */
package com.briroto.android.net;

import com.briroto.android.api.AccountStore;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/* package */ class ShareSendTask extends BaseRequest
{
    ////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////

    public ShareSendTask()
    {
        response = new ShareResponse();
        // The parser fills this same ShareResponse that handleResponse reads; cancel replaces both
        // together so they stay one object.
        this.parser = response;
    }

    ////////////////////////////////////////////////////////////////////////
    //  Operations
    ////////////////////////////////////////////////////////////////////////

    public void appendServicePath(StringBuilder sb)
    {
    }

    /**
     * Empty hook that appendPath calls after every other parameter; appendServicePath is the
     * matching hook for the path before the query string.
     */
    public void appendExtraParams(StringBuilder sb)
    {
    }

    /**
     * Must run before appendPath: it sets state 1 and decides sendToServer, and appendPath
     * reads the fields captured here.
     */
    public void prepare()
    {
        target.setState(1);
        shareType = target.getType();
        // Server delivery starts true only for the types isValidType accepts (account, email,
        // group, evernote); the switch below can override this for sms, facebook, twitter and
        // evernote.
        sendToServer = ShareTarget.isValidType(shareType);
        switch (shareType)
        {
            case 3: // sms
            {
                // The flags and pending count together choose SMS routing: flags 1 goes to the
                // server unless the count is 1, flags 2 only when the count is 3, and flags 3
                // always. With any other flags value, SMS stays client-side, since isValidType
                // rejects type 3. Example: flags 2 with count 1 gives client.
                int sms_count = session.getPendingCount();
                switch (session.getFlags())
                {
                    case 1:
                        sendToServer = (1 != sms_count);
                        break;

                    case 2:
                        sendToServer = (3 == sms_count);
                        break;

                    case 3:
                        sendToServer = true;
                        break;
                }
                break;
            }

            case 5: // facebook
            {
                AccountStore accounts = session.getAccountStore();
                // When linked accounts exist, the server sends unless the facebook account-state
                // value is present and true. When none exist, it sends only if a stored token is
                // non-empty, and that token is kept for appendPath.
                if (accounts.getAccounts().length() > 0)
                {
                    GValue account = accounts.getAccountValue(Briroto.facebookAccountType(), Briroto.getAccountStateKey());
                    sendToServer = ((null == account) || (false == account.getBoolean()));
                }
                else
                {
                    // The cast needs getSocialAccounts to return a ShareInfo, otherwise a
                    // ClassCastException ends prepare.
                    ShareInfo sii = (ShareInfo)session.getSocialAccounts();
                    facebookData = sii.getFacebookToken();
                    sendToServer = (false == Helpers.isEmpty(facebookData));
                }
                break;
            }

            case 4: // twitter
            {
                AccountStore accounts = session.getAccountStore();
                if (accounts.getAccounts().length() > 0)
                {
                    GValue account = accounts.getAccountValue(Briroto.getTwitterAccountType(), Briroto.getAccountStateKey());
                    sendToServer = ((null == account) || (false == account.getBoolean()));
                }
                else
                {
                    ShareInfo sii = (ShareInfo)session.getSocialAccounts();
                    consumerKey = sii.getTwitterConsumerKey();
                    consumerSecret = sii.getTwitterConsumerSecret();
                    oauthToken = sii.getTwitterOAuthToken();
                    oauthTokenSecret = sii.getTwitterOAuthTokenSecret();
                    // All four twitter values must be non-empty for a server send; a single empty
                    // one routes the invite to the client.
                    sendToServer = (false == Helpers.isEmpty(consumerKey)) && (false == Helpers.isEmpty(consumerSecret)) && (false == Helpers.isEmpty(oauthToken)) && (false == Helpers.isEmpty(oauthTokenSecret));
                }
                break;
            }

            case 10: // evernote
            {
                AccountStore accounts = session.getAccountStore();
                if (accounts.getAccounts().length() > 0)
                {
                    GValue account = accounts.getAccountValue(Briroto.evernoteAccountType(), Briroto.getAccountStateKey());
                    // Evernote follows the same linked-account rule as facebook, and the result
                    // replaces the true that isValidType gave it.
                    sendToServer = ((null == account) || (false == account.getBoolean()));
                }
                else
                {
                    ShareInfo sii = (ShareInfo)session.getSocialAccounts();
                    evernoteData = sii.getEvernoteToken();
                    sendToServer = (false == Helpers.isEmpty(evernoteData));
                }
                break;
            }
        }

        // These are snapshots: appendPath sends these values, not the entry's current ones;
        // subtype comes from getTitle and botId from the entry's code via getSubtitle.
        subtype = target.getTitle();
        name = target.getName();
        address = target.getAddress();
        botId = target.getSubtitle();
        brand = target.getBrand();
        visible = target.isVisible();
        readOnly = target.isPending();

        if (readOnly)
        {
            // Read-only invites are never sent by the server
            sendToServer = false;
        }
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        // Append request path
        appendServicePath(sb);

        // Append locale info
        sb.append("?locale=");
        // Language and locale are appended as returned, without the urlEncode applied to the
        // invite fields below.
        sb.append(DeviceInfo.getLanguage());
        sb.append("&region=");
        sb.append(DeviceInfo.getLocaleName());

        // Append sharing info
        sb.append("&type=");
        // A type number getTypeName does not know is sent as "unknown".
        sb.append(ShareTarget.getTypeName(shareType));
        if (sendToServer)
        {
            switch (shareType)
            {
                case 5: // facebook
                    // facebookData is filled only when no linked accounts exist, so with linked
                    // accounts no data parameter is sent.
                    if (null != facebookData)
                    {
                        sb.append("&data=");
                        sb.append(Helpers.urlEncode(facebookData));
                    }
                    break;

                case 4: // twitter
                    // Append tokens necessary for sharing
                    if (null != oauthToken)
                    {
                        // The four twitter values are joined into one form-style string and
                        // encoded as a whole, so their own & and = travel inside the single data
                        // value rather than as separate query parameters.
                        StringBuilder twitterData = new StringBuilder(1024);
                        twitterData.append("consumer_key=");
                        twitterData.append(consumerKey);
                        twitterData.append("&consumer_secret=");
                        twitterData.append(consumerSecret);
                        twitterData.append("&oauth_token=");
                        twitterData.append(oauthToken);
                        twitterData.append("&oauth_token_secret=");
                        twitterData.append(oauthTokenSecret);
                        String data = Helpers.urlEncode(twitterData.toString());
                        sb.append("&data=");
                        sb.append(data);
                    }
                    break;

                case 10: // evernote
                    if (null != evernoteData)
                    {
                        sb.append("&data=");
                        sb.append(Helpers.urlEncode(evernoteData));
                    }
                    break;
            }
            // The send parameter mirrors sendToServer, telling the server whether it or the client
            // delivers the invite.
            sb.append("&send=server");
        }
        else
        {
            sb.append("&send=client");
        }

        // Append subtype
        if (false == Helpers.isEmpty(subtype))
        {
            sb.append("&subtype=");
            sb.append(Helpers.urlEncode(subtype));
        }

        // Append address and the remaining invite fields
        if (false == Helpers.isEmpty(address))
        {
            sb.append("&address=");
            sb.append(Helpers.urlEncode(address));
        }
        if (false == Helpers.isEmpty(botId))
        {
            sb.append("&bot=");
            sb.append(Helpers.urlEncode(botId));
        }
        if (false == Helpers.isEmpty(name))
        {
            sb.append("&name=");
            sb.append(Helpers.urlEncode(name));
        }
        // Only true adds the parameter; a false visibility sends nothing.
        if (visible)
        {
            sb.append("&visible=all");
        }
        // text is this task's own field, not taken from the entry in prepare, so it is sent only
        // if assigned beforehand.
        if (false == Helpers.isEmpty(text))
        {
            sb.append("&text=");
            sb.append(Helpers.urlEncode(text));
        }
        if (false == Helpers.isEmpty(brand))
        {
            sb.append("&brand=");
            sb.append(Helpers.urlEncode(brand));
        }
        appendExtraParams(sb);
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        boolean success;

        // Success needs label "ok" and both an id and a url; label and, on failure, code are
        // compared without null checks, so the reply must set them.
        if (response.label.equals("ok") && (null != response.code2) && (null != response.url))
        {
            target.setCode(response.code2);
            target.setUrl(response.url);
            target.setText(response.text);
            target.setCreatedTime(response.created);
            if (sendToServer)
            {
                // For server delivery the entry takes the parsed status, which is 4 when the reply
                // carries none.
                target.setState(response.status);
                if (null != listener)
                {
                    listener.dispatchEvent(session, taskId, successEvent, listener);
                }
            }
            else if (readOnly)
            {
                // A pending (read-only) invite is created but not delivered; it stays at state 3
                // and is reported with failEvent.
                target.setState(3);
                if (null != listener)
                {
                    listener.dispatchEvent(session, taskId, failEvent, listener);
                }
            }
            else
            {
                // State 3 is the state beginSend and setSent require, so each delivery branch
                // below can move the entry on from here.
                target.setState(3);
                switch (shareType)
                {
                    // Account invites get no further state change and no event.
                    case 1: // account
                        break;

                    case 3: // sms
                    {
                        int sms_count = session.getPendingCount();
                        // Only a pending count of 1 sends natively. beginSend moves state 3 to 2,
                        // and SendListener later calls onSendResult, which acts only in state 2.
                        // If request returns false, setSent(false) sets state 8 at once. A count
                        // of 2 reports failEvent; any other count reports nothing.
                        if (1 == sms_count)
                        {
                            // Send natively; the listener reports the outcome
                            target.beginSend();
                            if (false == session.getServiceRequester().request(target.getAddress(), target.getText(), new SendListener(Helpers.wrap(this))))
                            {
                                target.setSent(false);
                                if (null != listener)
                                {
                                    listener.dispatchEvent(session, taskId, errorEvent, listener);
                                }
                            }
                        }
                        else if (2 == sms_count)
                        {
                            if (null != listener)
                            {
                                listener.dispatchEvent(session, taskId, failEvent, listener);
                            }
                        }

                        break;
                    }

                    case 4:  // twitter
                    case 5:  // facebook
                    case 8:  // share
                    case 6:  // link
                    case 10: // evernote
                    {
                        // These types stay at state 3 and are reported with failEvent.
                        if (null != listener)
                        {
                            listener.dispatchEvent(session, taskId, failEvent, listener);
                        }
                        break;
                    }

                    case 11: // app
                    {
                        // Hand the invite off to the app
                        HandoffProvider handoff = (HandoffProvider)session.getTicketRepository();
                        boolean system_success = handoff.prepareInvite(ticket, target);
                        int AppShareEvent = (system_success ? successEvent : errorEvent);
                        target.setSent(system_success);
                        if (null != listener)
                        {
                            listener.dispatchEvent(session, taskId, AppShareEvent, listener);
                        }
                        break;
                    }

                    case 9: // clipboard
                    {
                        // Copy the invite URL to the clipboard and count it as sent
                        HalFactory.getClipboard(session.getContext().getContext()).setText(target.getUrl());

                        // The clipboard write returns nothing to check, so success is fixed at
                        // true and errorEvent is never chosen on this branch.
                        success = true;
                        target.setSent(success);
                        if (null != listener)
                        {
                            listener.dispatchEvent(session, taskId, (success ? successEvent: errorEvent), listener);
                        }
                        break;
                    }
                }
            }
            // onSent runs after every successful reply, whichever delivery branch was taken.
            onSent();
            return true;
        }
        else
        {
            // The error code defaults to 1. "invalid_linked_account_token" gives 8 and
            // "not_linked" gives 7, and both of these also refresh the account store.
            int errorCode = 1;
            if (response.code.equals("invalid_linked_account_token"))
            {
                errorCode = 8;
                AccountStore accounts = session.getAccountStore();
                accounts.refresh();
            }
            else if (response.code.equals("not_linked"))
            {
                errorCode = 7;
                AccountStore accounts = session.getAccountStore();
                accounts.refresh();
            }

            target.setState(7);
            // The entry moves to state 7 and keeps the error as its owner, holding the reply's
            // error code and detail.
            target.setOwner(new ApiError(errorCode, response.code, response.token));
            if (null != listener)
            {
                listener.dispatchEvent(session, taskId, errorEvent, listener);
            }
            return false;
        }
    }

    @Override
    public void cancel()
    {
        // Start over with a fresh response
        response = new ShareResponse();
        this.parser = response;
    }

    public void onSent()
    {
        // Called after a successful response
    }

    ////////////////////////////////////////////////////////////////////////
    //  Section: SMS Listener Callback
    ////////////////////////////////////////////////////////////////////////

    public void onSendResult(boolean success)
    {
        // Results that arrive after the session has stopped are dropped.
        if (false == session.isStarted())
        {
            return;
        }

        // Only handle a result while the invite is still being sent
        if (2 != target.getState())
        {
            return;
        }

        // setSent records 4 or 8 and hands the entry to the ticket manager when it is bound to a
        // session.
        target.setSent(success);
        if (null != listener)
        {
            listener.dispatchEvent(session, taskId, (success ? successEvent : errorEvent), listener);
        }
    }

    /**
     * Each event is dispatched on the listener itself, with the session and taskId, passing the
     * listener as the final argument.
     */
    protected com.briroto.android.api.Listenable listener;
    protected TicketEntry target;
    protected TicketInternal ticket;
    protected AppContext session;
    protected int taskId;
    protected int successEvent;
    protected int errorEvent;
    protected String text;

    private ShareResponse response;
    protected int shareType;
    protected String subtype;
    private String name;
    protected String address;
    protected String botId;
    private String brand;
    private boolean visible;
    private boolean readOnly;
    /**
     * Sent when the reply succeeded but delivery was left undone: pending invites, the twitter,
     * facebook, share, link and evernote client branches, and SMS with a pending count of 2.
     */
    protected int failEvent;
    private String facebookData;
    /**
     * Decided in prepare and read by both appendPath and handleResponse; the forced false for
     * read-only entries runs last, so it overrides every type rule.
     */
    private boolean sendToServer;
    private String consumerKey;
    private String consumerSecret;
    private String oauthToken;
    private String oauthTokenSecret;
    private String evernoteData;
}
