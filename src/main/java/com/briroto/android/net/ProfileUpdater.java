package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.hal.Helpers;

/**
 * Fills in the user's nickname and avatar, but only those still empty, applying them once the
 * session has synced.
 */
class ProfileUpdater implements Notifier {
    public static boolean isProfileEmpty(com.briroto.android.api.Session session) {
        com.briroto.android.api.Member user = session.getGroupSet().getSelf();
        // Empty only when there is no nickname and the avatar has a null url.
        return (Helpers.isEmpty(user.getNickname()) && (null == user.getAvatar().getUrl()));
    }

    public static boolean isInitProfile(com.briroto.android.api.Session session) {
        return session.getConfig().getStore().hasKey(Helpers.staticString("g.initProf"));
    }

    public String nickname;
    public String photoUrl;
    public GDrawable drawable;

    /**
     * Assumes the user has an avatar; this throws if getAvatar returns null.
     */
    public boolean setProfile(com.briroto.android.api.Session session, String nickname, String photoUrl) {
        return setProfile(session, nickname, photoUrl, null);
    }

    public boolean setProfile(com.briroto.android.api.Session session, String nickname, String photoUrl, GDrawable drawable) {
        // Validate as much as possible
        if ((null == session) || !session.isStarted()) {
            return false;
        }

        // Stash values
        this.nickname = nickname;
        this.photoUrl = photoUrl;
        this.drawable = drawable;

        // Attempt to apply immediately or setup listener after sync is complete
        if (session.getHistoryManager().isSynced()) {
            applyProfile(session);
        } else {
            session.addListener(Helpers.wrap(this));
        }

        // Return result
        return true;
    }

    private void applyProfile(com.briroto.android.api.Session session) {
        // Retrieve session and try to assign the values
        com.briroto.android.api.Member user = session.getGroupSet().getSelf();

        // If a nickname is provided,
        if (!Helpers.isEmpty(nickname)) {
            // If we don't yet have a nickname, update our name value
            if (Helpers.isEmpty(user.getNickname())) {
                user.setNickname(nickname);
            }
        }

        // If a photo url or drawable is provided,
        if (null == user.getAvatar().getUrl()) {
            if (null != drawable) {
                user.setAvatar(drawable);
            } else if (!Helpers.isEmpty(photoUrl)) {
                // If we don't yet have an avatar, queue image load task to download the provided url
                if (0 == photoUrl.indexOf("http", 0)) {
                    AccountTicket ticket = ((AccountTicket)com.briroto.android.api.BrirotoFactory.createImage(null));
                    // 0 clears bit 0, so the memory cache is skipped and the image is always
                    // downloaded.
                    ticket.setMaxAttempts(0);
                    ticket.setLoader(((TicketContext)session).getImageCache());
                    ticket.setUrl(photoUrl);
                    ticket.addListener(Helpers.wrap(this));
                    ticket.load();
                } else {
                    drawable = GFactory.createDrawable(photoUrl, 0);
                    user.setAvatar(drawable);
                }
            }
        }
    }

    private void applyDrawable(com.briroto.android.api.Session session, GDrawable drawable) {
        com.briroto.android.api.Member user = session.getGroupSet().getSelf();
        // The check is repeated because an avatar may have been set while the download was
        // running.
        if (null == user.getAvatar().getUrl()) {
            user.setAvatar(drawable);
        }
    }

    public void dispatchEvent(com.briroto.android.api.Session session, int eventType, int eventCode, Object extra) {
        // Make sure the session is live and finish initial processing
        if (!session.isStarted()) {
            return;
        }

        if (1 == eventType) {
            // Session has been updated - assuming successful, we can proceed with setting values
            if (0 != (eventCode & 0x80)) {
                applyProfile(session);
                session.removeListener(Helpers.wrap(this));
            }
        } else if (7 == eventType) {
            com.briroto.android.api.ImageSource source = (com.briroto.android.api.ImageSource)extra;
            // State 1 keeps listening; state 2 applies the drawable; any other state gives up, and
            // either way the listener is removed.
            switch (source.getState()) {
                case 1: {
                    // Still loading
                    break;
                }
                case 2: {
                    // Got it - push to user
                    applyDrawable(session, source.getDrawable());
                    source.removeListener(Helpers.wrap(this));
                    break;
                }
                default: {
                    // Couldn't load it
                    source.removeListener(Helpers.wrap(this));
                    return;
                }
            }
        }
    }
}
