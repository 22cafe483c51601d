package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.hal.BitmapDrawable2;

/**
 * Keeps the user's own avatar in sync: hashes, uploads or stores it, and reports the result.
 */
public interface HandoffListener
    extends Notifier
{
    /**
     * @param session The application context.
     */
    public void start(AppContext session);

    /**
     * Stop the handler.
     */
    public void stop();

    public void resolveTicket();

    /**
     * The request and submit methods return whether the request was taken.
     */
    public boolean requestUrl(BitmapDrawable2 image);

    public boolean handleUrl(BitmapDrawable2 html, String data);

    public boolean submitRequest(BitmapDrawable2 html, String data);

    public boolean isBusy();

    public boolean needsRefresh();

    public void finish(boolean saveImage, boolean shareImage);

    public void handleResponse(String title, BitmapDrawable2 picture, String behavior);
}
