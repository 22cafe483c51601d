/*
 * Keeps sign-in credentials for three networks (a Facebook token, four Twitter keys and an
 * Evernote token) in one nested value that StorageUnit saves as JSON. start opens the "social_v2"
 * file for the platform, loads it and makes sure each network has its own child node. The setters
 * and clearers then change a child node and save the whole accounts value. Before start and after
 * stop the child references are null, so setters do nothing and getters return null.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class SocialAccounts implements ShareInfo
{
    private StorageUnit storage = new StorageUnit();
    private GValue accounts;
    private GValue facebookStore;
    private GValue twitterStore;
    private GValue evernoteStore;
    private AppContext platform;

    public SocialAccounts()
    {
    }

    /**
     * Creates an empty accounts node when storage returned nothing, then fetches or adds a child
     * node for each network. New nodes are not saved here; they are written on the next save.
     */
    private void ensureStores()
    {
        if (accounts == null)
        {
            accounts = new DataNode(2);
        }
        facebookStore = accounts.getObject(Helpers.textOf("facebook"));
        twitterStore = accounts.getObject(Helpers.textOf("twitter"));
        evernoteStore = accounts.getObject(Helpers.textOf("evernote"));
        if (facebookStore == null)
        {
            facebookStore = new DataNode(2);
            accounts.putValue(Helpers.textOf("facebook"), facebookStore);
        }
        if (twitterStore == null)
        {
            twitterStore = new DataNode(2);
            accounts.putValue(Helpers.textOf("twitter"), twitterStore);
        }
        if (evernoteStore == null)
        {
            evernoteStore = new DataNode(2);
            accounts.putValue(Helpers.textOf("evernote"), evernoteStore);
        }
    }

    /**
     * Blank tokens are ignored instead of stored; use clearFacebookToken to remove a token.
     */
    public void setFacebookToken(String token)
    {
        if (facebookStore == null || Helpers.isBlank(token))
        {
            return;
        }
        facebookStore.put(Helpers.textOf("token"), token);
        storage.save(accounts);
    }

    public void clearFacebookToken()
    {
        if (facebookStore == null)
        {
            return;
        }
        facebookStore.remove(Helpers.textOf("token"));
        storage.save(accounts);
    }

    public boolean hasFacebookToken()
    {
        return (facebookStore != null && facebookStore.getString(Helpers.textOf("token")) != null);
    }

    public void setTwitterKeys(String consumerKey, String consumerSecret, String oauthToken, String oauthTokenSecret)
    {
        // All four values must be non-blank. If any of them is blank nothing is written, so this
        // method never stores a partial set.
        if (twitterStore == null || Helpers.isBlank(consumerKey) || Helpers.isBlank(consumerSecret) || Helpers.isBlank(oauthToken) || Helpers.isBlank(oauthTokenSecret))
        {
            return;
        }
        twitterStore.put(Helpers.textOf("ck"), consumerKey);
        twitterStore.put(Helpers.textOf("cs"), consumerSecret);
        twitterStore.put(Helpers.textOf("ot"), oauthToken);
        twitterStore.put(Helpers.textOf("ots"), oauthTokenSecret);
        storage.save(accounts);
    }

    public void clearTwitterKeys()
    {
        if (twitterStore == null)
        {
            return;
        }
        twitterStore.remove(Helpers.textOf("ck"));
        twitterStore.remove(Helpers.textOf("cs"));
        twitterStore.remove(Helpers.textOf("ot"));
        twitterStore.remove(Helpers.textOf("ots"));
        storage.save(accounts);
    }

    /**
     * True only when all four keys are present, matching the all-or-nothing rule of
     * setTwitterKeys.
     */
    public boolean hasTwitterKeys()
    {
        return (twitterStore != null &&
                twitterStore.getString(Helpers.textOf("ck")) != null &&
                twitterStore.getString(Helpers.textOf("cs")) != null &&
                twitterStore.getString(Helpers.textOf("ot")) != null &&
                twitterStore.getString(Helpers.textOf("ots")) != null);
    }

    public void setEvernoteToken(String token)
    {
        if (evernoteStore == null || Helpers.isBlank(token))
        {
            return;
        }
        evernoteStore.put(Helpers.textOf("token"), token);
        storage.save(accounts);
    }

    public void clearEvernoteToken()
    {
        if (evernoteStore == null)
        {
            return;
        }
        evernoteStore.remove(Helpers.textOf("token"));
        storage.save(accounts);
    }

    public boolean hasEvernoteToken()
    {
        return (evernoteStore != null && evernoteStore.getString(Helpers.textOf("token")) != null);
    }

    /**
     * Must run before any setter. It opens the file named from the platform prefix and "social_v2"
     * with no subfolder, loads its value and builds the per-network nodes.
     */
    public void start(AppContext platform)
    {
        this.platform = platform;
        storage.open(this.platform, null, Helpers.textOf("social_v2"));
        accounts = storage.getValue();
        ensureStores();
    }

    /**
     * Saves first, then drops every reference. Afterwards getters return null, and setters and
     * clearers return at once until start is called again.
     */
    public void stop()
    {
        // Release.
        storage.save(accounts);
        storage.stop();
        facebookStore = null;
        twitterStore = null;
        evernoteStore = null;
        accounts = null;
        platform = null;
    }

    /**
     * Going inactive writes the current accounts to storage; becoming active does nothing.
     */
    public void setActive(boolean active)
    {
        if (!active)
        {
            storage.save(accounts);
        }
    }

    public String getFacebookToken()
    {
        return ((facebookStore == null) ? null : facebookStore.getString(Helpers.textOf("token")));
    }

    public String getTwitterConsumerKey()
    {
        return ((twitterStore == null) ? null : twitterStore.getString(Helpers.textOf("ck")));
    }

    public String getTwitterConsumerSecret()
    {
        return ((twitterStore == null) ? null : twitterStore.getString(Helpers.textOf("cs")));
    }

    public String getTwitterOAuthToken()
    {
        return ((twitterStore == null) ? null : twitterStore.getString(Helpers.textOf("ot")));
    }

    public String getTwitterOAuthTokenSecret()
    {
        return ((twitterStore == null) ? null : twitterStore.getString(Helpers.textOf("ots")));
    }

    public String getEvernoteToken()
    {
        return ((evernoteStore == null) ? null : evernoteStore.getString(Helpers.textOf("token")));
    }

    /**
     * Maps network code 5 to Facebook, 4 to Twitter and 10 to Evernote. It returns 1 when that
     * network's credentials are present and 2 when they are not; any other code returns 0. For
     * example, code 4 with only the consumer key stored gives 2.
     */
    public int getAuthState(int network)
    {
        boolean authorized = false;
        switch (network)
        {
            case 5:
                authorized = hasFacebookToken();
                break;
            case 4:
                authorized = hasTwitterKeys();
                break;
            case 10:
                authorized = hasEvernoteToken();
                break;
            default:
                return 0;
        }
        return (authorized ? 1 : 2);
    }
}
