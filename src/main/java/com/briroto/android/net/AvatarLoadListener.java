/*
 * Applies a remotely loaded image as the signed-in member's avatar once loading ends.
 * BrirotoLiteImpl.setAvatar attaches one of these to each remote image load. dispatchEvent ignores
 * events while the session is not started. In state 1 it keeps listening. In state 2 it copies the
 * drawable to the self member. In state 2 or any other state it detaches itself.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.hal.Helpers;

class AvatarLoadListener implements Notifier
{
    /************
     * INTERNAL *
     ************/

    AvatarLoadListener(BrirotoLiteImpl owner)
    {
        m_owner = owner;
    }

    /*********************
     * NOTIFIER *
     *********************/

    @Override
    public void dispatchEvent(Session session, int eventType, int flags, Object cookie)
    {
        // The session must be an AppContext; any other Session makes this cast throw.
        AppContext briroto = (AppContext) session;
        if (!briroto.isStarted())
        {
            return;
        }
    
        // Only events with the lowest flag bit set are handled: flags 3 gives 1 & 3 = 1 and goes
        // on, while flags 2 gives 0 and is ignored.
        if (0 != (1 & flags))
        {
            ImageSource imageSource = (ImageSource) cookie;
            switch (imageSource.getState())
            {
                case 1:
                    break;
                case 2:
                    session.getGroupSet().getSelf().setAvatar(imageSource.getDrawable());
                    imageSource.removeListener(Helpers.wrapThis(this));
                    break;
                default:
                    imageSource.removeListener(Helpers.wrapThis(this));
                    break;
            }
        }
    }

    /**********
     * PRIVATE *
     ***********/
    
    @SuppressWarnings("unused")
    final BrirotoLiteImpl m_owner;
}
