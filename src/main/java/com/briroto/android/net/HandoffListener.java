package com.briroto.android.net;

import com.briroto.android.api.Notifier;
import com.briroto.android.hal.BitmapDrawable2;

/**
 * Carries out share actions such as clipboard, email, SMS and saving images.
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

    public void cleanup();

    /**
     * Each setClipboard and send method returns whether it succeeded.
     */
    public boolean setClipboardImage(BitmapDrawable2 image);

    public boolean setClipboardHtml(BitmapDrawable2 html, String data);

    public boolean setClipboardText(BitmapDrawable2 html, String data);

    public boolean sendEmail();

    public boolean sendSms();

    public void saveImage(boolean saveImage, boolean shareImage);

    public void share(String title, BitmapDrawable2 picture, String behavior);
}
