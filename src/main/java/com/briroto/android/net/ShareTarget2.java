/*
 * A plain data holder describing one share destination: an id, name and icon, plus either a URI
 * launch recipe (prefix, store URL, URI template) or an activity launch recipe (package, target
 * package, activity class, intent action, MIME type, flags, extras). ShareTargetFactory fills
 * every field through the setters, and nothing here checks which recipe is present. Whether the
 * target counts as invited depends only on the fallback template. Because writeTo and readFrom are
 * empty, an instance carries no state across a save and restore.
 */
package com.briroto.android.net;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Invite2;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class ShareTarget2 implements ShareTargetInfo
{
    public ShareTarget2()
    {
    }

    //--------------------------------------------------------------------------------------------
    // Action methods.
    //--------------------------------------------------------------------------------------------

    public Invite2 getInvite()
    {
        // A new invite is built on each call from the current id and name, with 11 passed through
        // unchanged and a null last argument, so setId and setName must run first or the invite
        // carries nulls.
        return BrirotoFactory.createInvite(11, m_id, m_name, null);
    }

    public boolean isInvited()
    {
        // Only the fallback template decides this: a null or empty template gives false, and any
        // other text gives true, whatever the other fields hold.
        return !Helpers.isEmpty(m_fallbackTemplate);
    }

    //--------------------------------------------------------------------------------------------
    // GCommon implementation.
    //--------------------------------------------------------------------------------------------

    public boolean isEqual(GCommon object)
    {
        // Equality is object identity, so two targets built with the same id and name, such as
        // those from two factory calls, are never equal.
        return this == object;
    }

    //--------------------------------------------------------------------------------------------
    // Tagged implementation.
    //--------------------------------------------------------------------------------------------

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public ImageSource getIcon()
    {
        return m_icon;
    }

    public void setId(String value)
    {
        m_id = value;
    }

    public void setName(String value)
    {
        m_name = value;
    }

    public void setIcon(ImageSource icon)
    {
        m_icon = icon;
    }

    public String getPackageName()
    {
        return m_packageName;
    }

    public void setPackageName(String value)
    {
        m_packageName = value;
    }

    public void setUriPrefix(String value)
    {
        m_uriPrefix = value;
    }

    public String getUriPrefix()
    {
        return m_uriPrefix;
    }

    public void setStoreUrl(String value)
    {
        m_storeUrl = value;
    }

    public String getStoreUrl()
    {
        return m_storeUrl;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }

    public void setTargetPackage(String value)
    {
        m_targetPackage = value;
    }

    public String getTargetPackage()
    {
        return m_targetPackage;
    }

    public void setIntentAction(String action)
    {
        m_intentAction = action;
    }

    public String getIntentAction()
    {
        return m_intentAction;
    }

    public void setMimeType(String mimeType)
    {
        m_mimeType = mimeType;
    }

    public String getMimeType()
    {
        return m_mimeType;
    }

    public void setActivityClass(String activityClass)
    {
        m_activityClass = activityClass;
    }

    public String getActivityClass()
    {
        return m_activityClass;
    }

    public void setFlags(int flags)
    {
        m_flags = flags;
    }

    public int getFlags()
    {
        return m_flags;
    }

    public void setUriTemplate(String template)
    {
        m_uriTemplate = template;
    }

    public String getUriTemplate()
    {
        return m_uriTemplate;
    }

    public void setFallbackTemplate(String template)
    {
        m_fallbackTemplate = template;
    }

    public String getFallbackTemplate()
    {
        return m_fallbackTemplate;
    }

    public void addExtra(int type, String key, String value)
    {
        // Extras keep insertion order and are not checked for duplicate keys, so adding the same
        // key twice stores two entries.
        m_extras.addElement(new NamedValue(type, key, value));
    }

    public GArray<PropertyItem> getExtras()
    {
        // The backing vector itself is returned, so a caller that changes it changes this target's
        // extras.
        return m_extras;
    }

    //--------------------------------------------------------------------------------------------

    public void writeTo(GValue state, int flags) {}

    /**
     * Both persistence hooks do nothing, so a restored state yields no fields and targets must be
     * built again, for example by ShareTargetFactory.
     */
    public void readFrom(GValue state) {}

    //--------------------------------------------------------------------------------------------

    private int m_flags = 0;
    private String m_id;
    private String m_name;
    private ImageSource m_icon;
    private String m_packageName;
    private String m_type;
    private String m_uriPrefix;
    private String m_storeUrl;
    private String m_targetPackage;
    private String m_intentAction;
    private String m_mimeType;
    private String m_activityClass;
    /**
     * Created with the object, so addExtra never meets a null list and a target with no extras
     * reports an empty one.
     */
    private GVector<PropertyItem> m_extras = new GVector<PropertyItem>();
    /**
     * Stored as given, placeholders included; nothing in this class substitutes them.
     */
    private String m_uriTemplate;
    /**
     * The only field isInvited reads.
     */
    private String m_fallbackTemplate;
}
