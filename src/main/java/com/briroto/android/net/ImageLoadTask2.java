package com.briroto.android.net;

import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.DeviceInfo;

/**
 * Computes the SHA-1 hex of the bitmap bytes in the background. When there are no bytes, the hash
 * stays null and handleUrl() finishes without action.
 */
class ImageLoadTask2 extends AsyncTask
{
    public ImageLoadTask2(ShareController parent, AppContext session, BitmapDrawable2 request)
    {
        m_session = session;
        m_data = request;
    }

    @Override
    public boolean isBackground()
    {
        return true;
    }

    @Override
    public void execute()
    {
        // Hash the attached data, if any.
        if (null != m_data.getData() || (m_data.isLoaded() && null != m_data.getData()))
        {
            m_url = DeviceInfo.sha1Hex(m_data.getData(), m_data.getLength());
        }
    }

    @Override
    public void onComplete()
    {
        // Do nothing once the session has been stopped.
        if (!m_session.isStarted())
        {
            return;
        }

        // Hand the result back to the owning controller.
        m_session.getShareController().handleUrl(m_data, m_url);
    }

    private AppContext m_session;
    private BitmapDrawable2 m_data;
    private String m_url;
};
