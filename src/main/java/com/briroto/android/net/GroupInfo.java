/*
 * Holds a group's id, name and icon URL behind the Identified interface. It compares two groups
 * field by field and copies the three values to and from a GValue under the keys "id", "name" and
 * "icon".
 */
package com.briroto.android.net;

import com.briroto.android.api.Identified;
import com.briroto.android.api.ImageSource;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class GroupInfo implements Identified
{
    /**
     * Creates the icon holder up front because writeTo and readFrom call into m_icon without
     * checking it for null.
     */
    public GroupInfo()
    {
        m_icon = new ImageRequest();
    }

    public GroupInfo(String id, String name, String url)
    {
        m_id = id;
        m_name = name;
        m_icon = new ImageRequest(url, null);
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public ImageSource getIcon()
    {
        return m_icon;
    }

    public boolean isEqual(GCommon that)
    {
        // A null argument casts to null and returns false below; any argument that is not a
        // GroupInfo throws ClassCastException here.
        GroupInfo other = (GroupInfo)that;
        if (null == other)
        {
            return false;
        }

        if (!Helpers.safeEquals(m_id, other.m_id))
        {
            return false;
        }

        if (!Helpers.safeEquals(m_name, other.m_name))
        {
            return false;
        }

        // Icons match when both are null, or when both exist and Helpers.safeEquals accepts their
        // URLs.
        if (null == m_icon)
        {
            if (null != other.m_icon)
            {
                return false;
            }
        }
        else
        {
            if (null == other.m_icon)
            {
                return false;
            }
            if (!Helpers.safeEquals(m_icon.getUrl(), other.m_icon.getUrl()))
            {
                return false;
            }
        }

        return true;
    }

    public void writeTo(GValue target, int category)
    {
        // Empty values are skipped, so a group with only an id writes just the "id" key.
        if (!Helpers.isEmpty(m_id))
        {
            target.put(Helpers.literal("id"), m_id);
        }
        if (!Helpers.isEmpty(m_name))
        {
            target.put(Helpers.literal("name"), m_name);
        }
        String icon = m_icon.getUrl();
        if (!Helpers.isEmpty(icon))
        {
            target.put(Helpers.literal("icon"), icon);
        }
    }

    public void readFrom(GValue source)
    {
        // Each field takes whatever source returns for its key, replacing the earlier value.
        m_id = source.getString(Helpers.literal("id"));
        m_name = source.getString(Helpers.literal("name"));
        m_icon.setUrl(source.getString(Helpers.literal("icon")));
    }

    private String m_id;
    private String m_name;
    private AccountTicket m_icon;
}
