package com.briroto.android.net;

import com.briroto.android.core.GArray;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Tagged;

/**
 * Describes one share target: identity, launch details, URL template and parameters.
 */
public interface ShareTargetInfo
    extends Tagged
{
    //-------------------------------------
    // Identifier

    void setId(String name);

    //-------------------------------------
    // Name

    void setName(String name);

    //-------------------------------------
    // Image

    void setImage(ImageSource image);

    //-------------------------------------
    // Package Name

    void setPackageName(String packageName);

    String getPackageName();

    //-------------------------------------
    // URL Prefix

    void setUrlPrefix(String prefix);

    String getUrlPrefix();

    //-------------------------------------
    // URL Store

    void setStoreUrl(String url);

    String getStoreUrl();

    //-------------------------------------
    // MIME Type

    void setMimeType(String type);

    String getMimeType();

    //-------------------------------------
    // Class Name

    void setClassName(String className);

    String getClassName();

    //-------------------------------------
    // Action Type

    void setActionType(String type);

    String getActionType();

    //-------------------------------------
    // Handler Type

    void setHandlerType(String type);

    String getHandlerType();

    //-------------------------------------
    // Component

    void setComponent(String component);

    String getComponent();

    //-------------------------------------
    // Flags

    void setFlags(int flags);

    int getFlags();

    //-------------------------------------
    // Template

    void setTemplate(String template);

    String getTemplate();

    //-------------------------------------
    // Fallback

    void setFallback(String fallback);

    String getFallback();

    //-------------------------------------
    // Parameters

    void setParam(int index, String name, String value);

    GArray<PropertyItem> getParams();
}
