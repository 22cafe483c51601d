/*
 * Fills the fields of a frame resource object for the Page domain, each setter storing one string
 * under its protocol key, and createResource combines them into a default resource.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

class ResourceFields
{
    static public void setId(GValue resource, String value)
    {
        resource.put(Helpers.literal("id"), value);
    }

    static public void setLoaderId(GValue resource, String value)
    {
        resource.put(Helpers.literal("loaderId"), value);
    }

    static public void setMimeType(GValue resource, String value)
    {
        resource.put(Helpers.literal("mimeType"), value);
    }

    static public void setUrl(GValue resource, String value)
    {
        resource.put(Helpers.literal("url"), value);
    }

    static public void setParentId(GValue resource, String value)
    {
        resource.put(Helpers.literal("parentId"), value);
    }

    static public void setName(GValue resource, String value)
    {
        resource.put(Helpers.literal("name"), value);
    }

    static public void setSecurityOrigin(GValue resource, String value)
    {
        resource.put(Helpers.literal("securityOrigin"), value);
    }

    static public GValue createResource(String name)
    {
        GValue resource = GFactory.createIntValue(2);
        // The id is a string made from the new object's hash code, and the name serves as both
        // name and url; loaderId is "0", the MIME type empty and the security origin fixed.
        // Callers may overwrite any field, as FrameTree does with the root's id and url.
        setId(resource, Helpers.toString(resource.hashCode()));
        setName(resource, name);
        setUrl(resource, name);
        setLoaderId(resource, Helpers.literal("0"));
        setMimeType(resource, Helpers.emptyString());
        setSecurityOrigin(resource, Helpers.literal("com.example.clientapi.rdbg"));

        return resource;
    }
}
