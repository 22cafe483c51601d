/*
 * Thin wrapper over an Android Intent: every setter and getter forwards to the one Intent made in
 * the constructor, which subclasses reach through getIntent(). The wrapper keeps no state of its
 * own besides that Intent.
 */
package com.briroto.android.hal;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class IntentWrapper2 implements IntentWrapper
{
    public IntentWrapper2()
    {
        m_intent = new Intent();
    }

    protected Intent getIntent()
    {
        return m_intent;
    }

    @Override
    public void setAction(String action)
    {
        m_intent.setAction(action);
    }

    @Override
    public String getAction()
    {
        return m_intent.getAction();
    }

    /**
     * Uri.parse turns the string into a Uri, and getData returns it as a string through
     * getDataString.
     */
    @Override
    public void setData(String data)
    {
        m_intent.setData(Uri.parse(data));
    }

    @Override
    public String getData()
    {
        return m_intent.getDataString();
    }

    /**
     * Intent.setType clears any data set earlier, and setData clears the type, so the later of the
     * two calls wins.
     */
    @Override
    public void setType(String type)
    {
        m_intent.setType(type);
    }

    @Override
    public String getType()
    {
        return m_intent.getType();
    }

    @Override
    public void setPackage(String pkg)
    {
        m_intent.setPackage(pkg);
    }

    @Override
    public String getPackage()
    {
        return m_intent.getPackage();
    }

    /**
     * The component needs a package, so setPackage must come first; with no package set, the call
     * is ignored and no component is set.
     */
    @Override
    public void setClassName(String name)
    {
        String pkg = m_intent.getPackage();
        if (!Helpers.isEmpty(pkg))
        {
            m_intent.setClassName(pkg, name);
        }
    }

    @Override
    public String getClassName()
    {
        ComponentName name = m_intent.getComponent();
        // Returns null if no component has been set.
        return name != null ? name.getClassName() : null;
    }

    @Override
    public void setFlags(int flags)
    {
        m_intent.setFlags(flags);
    }

    @Override
    public int getFlags()
    {
        return m_intent.getFlags();
    }

    /**
     * Each put method stores an extra under the key, and a repeated key replaces the earlier
     * value.
     */
    @Override
    public void putString(String key, String value)
    {
        m_intent.putExtra(key, value);
    }

    @Override
    public void putInt(String key, int value)
    {
        m_intent.putExtra(key, value);
    }

    @Override
    public void putLong(String key, long value)
    {
        m_intent.putExtra(key, value);
    }

    @Override
    public void putFloat(String key, float value)
    {
        m_intent.putExtra(key, value);
    }

    @Override
    public void putDouble(String key, double value)
    {
        m_intent.putExtra(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value)
    {
        m_intent.putExtra(key, value);
    }

    private Intent m_intent;
}
