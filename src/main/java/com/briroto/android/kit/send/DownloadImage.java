/*
 * Waits for one image fetch and passes the result to the send controller's image loader. The
 * constructor sets the loader slot to state 3, subscribes to a new icon and starts the fetch
 * through the app context's image cache. dispatchEvent then receives the icon's state changes and
 * finishes the download, clearing the controller's pendingImage before it acts.
 */
package com.briroto.android.kit.send;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.ObjectFactory;

class DownloadImage implements Notifier
{
    private int slotIndex = 0;
    private ImageSource image;
    final SendController controller;

    //  DownloadImage ctor
    private DownloadImage(SendController controller, String url, int slotIndex)
    {
        this.controller = controller;
        image = ObjectFactory.createIcon(null);
        this.slotIndex = slotIndex;
        controller.imageLoader.setState(3, slotIndex);

        //  Listen for icon state changes.
        image.addListener(this);
        //  Kickoff icon fetch. Will callback with updated icon when fetch completes.
        AppContext appContext = controller.getBriroto();
        appContext.getImageCache().fetchImage(image, url);
    }

    
    @Override
    public void dispatchEvent(Session session, int type1, int type2, Object data)
    {
        DiagLog.log(3, "DownloadImage.eventsOccurred - " + EventDescriber.describe(session, type1, type2, data));
        try {
            // Acts only on type 7 with bit 1 of type2 set, and only while the controller still
            // holds a pending download. destroy() clears that field, so events that arrive later
            // are dropped.
            if((7 == type1) && (null != controller.pendingImage) && (0 != (1 & type2))) {
                ImageSource icon = Helpers.cast(data, ImageSource.class);
                if(null != icon && (3 == icon.getState())) {
                    controller.pendingImage = null;
                } else {
                    //  Hand the downloaded drawable to the image loader
                    controller.pendingImage = null;
                    // The drawable comes from the image this object created, not from the event
                    // data. A null drawable leaves the slot in the state set at construction.
                    GDrawable drawable = image.getDrawable();
                    if(null != drawable) {
                        controller.imageLoader.setImage(drawable, slotIndex);
                    }
                }
            }
        } catch (Exception ex) {
            DiagLog.logThrowable(ex, false);
        }
    }
}
