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

    void setIcon(ImageSource image);

    //-------------------------------------
    // Package Name

    void setPackageName(String packageName);

    String getPackageName();

    //-------------------------------------
    // URI Prefix

    void setUriPrefix(String prefix);

    String getUriPrefix();

    //-------------------------------------
    // URL Store

    void setStoreUrl(String url);

    String getStoreUrl();

    //-------------------------------------
    // MIME Type

    void setMimeType(String type);

    String getMimeType();

    //-------------------------------------
    // Activity Class

    void setActivityClass(String className);

    String getActivityClass();

    //-------------------------------------
    // Intent Action

    void setIntentAction(String type);

    String getIntentAction();

    //-------------------------------------
    // Launch Type

    void setType(String type);

    String getType();

    //-------------------------------------
    // Target Package

    void setTargetPackage(String component);

    String getTargetPackage();

    //-------------------------------------
    // Flags

    void setFlags(int flags);

    int getFlags();

    //-------------------------------------
    // URI Template

    void setUriTemplate(String template);

    String getUriTemplate();

    //-------------------------------------
    // Fallback Template

    void setFallbackTemplate(String fallback);

    String getFallbackTemplate();

    //-------------------------------------
    // Extras

    void addExtra(int type, String name, String value);

    GArray<PropertyItem> getExtras();
}
